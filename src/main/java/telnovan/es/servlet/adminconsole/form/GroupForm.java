/*
 * Carries the group form's fields for Struts: the group's name, its member users and whether the
 * page creates or edits.
 */
package telnovan.es.servlet.adminconsole.form;

import org.apache.struts.action.ActionForm;

/**
 * Form for creating or editing a group.
 */
public final class GroupForm extends ActionForm {

  /**
   * Reads "create" when the request sends no action parameter.
   */
  private String action = "create";
  private String groupName = null;
  /**
   * Empty rather than null, so a group posted with no members reads as a zero-length array.
   */
  private String[] userMembers = new String[0];

  public String getAction() {
    return (this.action);
  }

  public void setAction(String action) {
    this.action = action;
  }

  public String getGroupName() {
    return (this.groupName);
  }

  public void setGroupName(String groupName) {
    this.groupName = groupName;
  }

  public String[] getUserMembers() {
    return (this.userMembers);
  }

  public void setUserMembers(String[] userMembers) {
    this.userMembers = userMembers;
  }

}

/*
 * Carries the fields of the form that grants access to a resource: its url, the permissions to
 * give and the users and groups that get them. Struts fills each property from the request
 * parameter of the same name, and a repeated parameter fills an array with one element per value.
 */
package telnovan.es.servlet.adminconsole.form;

import org.apache.struts.action.ActionForm;

/**
 * Form for giving users and groups access to a resource. The arrays start empty, since their
 * lengths are read; the mappings keep the form in request scope, so each request starts anew.
 */
public final class ACLAccessCreateForm extends ActionForm {

  private String url = null;
  /**
   * Sending selectedUsers twice, for example, gives a two-element array here.
   */
  private String[] permissions = new String[0];
  private String[] selectedUsers = new String[0];
  private String[] selectedGroups = new String[0];

  public String getUrl() {
    return (this.url);
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String[] getPermissions() {
    return (this.permissions);
  }

  public void setPermissions(String[] permissions) {
    this.permissions = permissions;
  }

  public String[] getSelectedUsers() {
    return (this.selectedUsers);
  }

  public void setSelectedUsers(String[] selectedUsers) {
    this.selectedUsers = selectedUsers;
  }

  public String[] getSelectedGroups() {
    return (this.selectedGroups);
  }

  public void setSelectedGroups(String[] selectedGroups) {
    this.selectedGroups = selectedGroups;
  }

}

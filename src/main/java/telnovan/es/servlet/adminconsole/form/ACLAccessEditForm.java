/*
 * Carries the form that changes one access entry: url names the resource, name and type the user
 * or group (the tests send type "user"), and permissions the rights to keep. Sending permissions
 * as READ and then WRITE gives a two-element array; an unsent array stays empty rather than null.
 */
package telnovan.es.servlet.adminconsole.form;

import org.apache.struts.action.ActionForm;

/**
 * Form for the permissions of one user's or group's access to a resource.
 */
public final class ACLAccessEditForm extends ActionForm {

  private String name = null;
  private String[] permissions = new String[0];
  private String type = null;
  private String url = null;

  public String getName() {
    return (this.name);
  }

  public void setName(String name) {
    this.name = name;
  }

  public String[] getPermissions() {
    return (this.permissions);
  }

  public void setPermissions(String[] permissions) {
    this.permissions = permissions;
  }

  public String getType() {
    return (this.type);
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getUrl() {
    return (this.url);
  }

  public void setUrl(String url) {
    this.url = url;
  }

}

/*
 * Holds the single userName field, which Struts fills from the import form's parameter of that
 * name; it stays null until sent.
 */
package telnovan.es.servlet.adminconsole.form;

import org.apache.struts.action.ActionForm;

/**
 * Form naming the native user to import.
 */
public final class NativeUserForm extends ActionForm {

  private String userName = null;

  public String getUserName() {
    return (this.userName);
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

}

/*
 * Struts form bean for creating or editing a user. reset clears the fields before the request
 * fills them. validate then collects every failure: it requires a user name and a full name,
 * checks that the two password entries match for non-native users, and checks the e-mail shape
 * only when an address is given.
 */
package telnovan.es.servlet.adminconsole.form;

import telnovan.es.util.StringUtil;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public final class UserForm extends ActionForm {

  /**
   * validate never reads the action, so its value does not affect which checks run.
   */
  private String action = "create";
  private String fullName = null;
  private String password = null;
  private String password2 = null;
  private String eMailAddress = null;
  private String userName = null;
  private String isNative = null;

  public String getAction() {
    return (this.action);
  }

  public void setAction(String action) {
    this.action = action;
  }

  public String getFullName() {
    return (this.fullName);
  }

  public void setFullName(String fullName) {
    this.fullName = fullName;
  }

  public String getPassword() {
    return (this.password);
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getPassword2() {
    return (this.password2);
  }

  public void setPassword2(String password2) {
    this.password2 = password2;
  }

  public String getEMailAddress() {
    return (this.eMailAddress);
  }

  public void setEMailAddress(String eMailAddress) {
    this.eMailAddress = eMailAddress;
  }

  public String getUserName() {
    return (this.userName);
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getIsNative() {
    return (this.isNative);
  }

  public void setIsNative(String isNative) {
    this.isNative = isNative;
  }

  public void reset(ActionMapping mapping, HttpServletRequest request) {
    this.action = "Create";
    this.fullName = null;
    this.password = null;
    this.password2 = null;
    this.eMailAddress = null;
    this.userName = null;
    this.isNative = null;
  }

  public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {

    ActionErrors errors = new ActionErrors();

    if ( this.userName == null || this.userName.length() < 1 ) {
      errors.add("userName", new ActionError("errors.required", "User Name"));
    }

    // Boolean.valueOf treats null, or anything but a case-insensitive "true", as false, so the
    // passwords are compared unless isNative is "true". A null password skips the check, while
    // "abc" against a null or different password2 is reported.
    if ( Boolean.valueOf(this.isNative).booleanValue() == false ) {
      if ( this.password != null && this.password.equals(this.password2) == false ) {
        errors.add("password2", new ActionError("error.password.match"));
      }
    }

    // A null or empty address is allowed; only a non-empty one is checked.
    if ( this.eMailAddress != null && this.eMailAddress.length() >= 1 ) {

      int atIndex = this.eMailAddress.indexOf("@");

      // This is the same shape rule as for event recipients: "a@b" passes, while "@b", "a@" and
      // "ab" fail.
      if ( atIndex < 1 || atIndex >= this.eMailAddress.length() - 1 ) {
        errors.add("EMailAddress", new ActionError("error.email.format", StringUtil
            .formatForHtml(this.eMailAddress)));
      }

    }

    if ( this.fullName == null || this.fullName.length() < 1 ) {
      errors.add("fullName", new ActionError("errors.required", "Full Name"));
    }

    return errors;

  }

}

/*
 * Holds the HTTP port setting as three string properties, value, Disabled flag and description, in
 * the shape of a ConfigParameter.
 */
package telnovan.es.servlet.adminconsole.form;

import org.apache.struts.action.ActionForm;

/**
 * Form for the server settings: for each parameter its value, Disabled and Description, which
 * Config reaches by name.
 */
public final class ServerConfigForm extends ActionForm {

  /**
   * The settings name HttpPort through toInitLower gives this property's name, as does
   * "getHttpPort" through removePrefix and then toInitLower; all three stay null until the request
   * sends them.
   */
  private String httpPort = null;
  private String httpPortDisabled = null;
  private String httpPortDescription = null;

  public String getHttpPort() {
    return (this.httpPort);
  }

  public void setHttpPort(String httpPort) {
    this.httpPort = httpPort;
  }

  public String getHttpPortDisabled() {
    return (this.httpPortDisabled);
  }

  public void setHttpPortDisabled(String httpPortDisabled) {
    this.httpPortDisabled = httpPortDisabled;
  }

  public String getHttpPortDescription() {
    return (this.httpPortDescription);
  }

  public void setHttpPortDescription(String httpPortDescription) {
    this.httpPortDescription = httpPortDescription;
  }

}

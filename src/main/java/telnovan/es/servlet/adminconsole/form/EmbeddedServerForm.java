package telnovan.es.servlet.adminconsole.form;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.validator.ValidatorForm;

public final class EmbeddedServerForm extends ValidatorForm {
  private String workingDir = null;
  private String appServerBaseUrl = null;
  private String additionalJars[] = null;
  
  public String getWorkingDir() {
    return (this.workingDir);
  }
  public void setWorkingDir(String workingDir) {
    this.workingDir = workingDir;
  }
  public String[] getAdditionalJars(){
  	return additionalJars;
  }
  public void setAdditionalJars(String a[]){
  	additionalJars = a;
  }
	public String getAppServerBaseUrl() {
		return appServerBaseUrl;
	}

	public void setAppServerBaseUrl(String appServerBaseUrl) {
		this.appServerBaseUrl = appServerBaseUrl;
	}
  /**
   * For each submitted parameter X, looks for a bean property named XDisabled. If one exists and
   * no XDisabled parameter came in, its setter is given "false". The stored fields are cleared
   * only after this loop.
   */
  public void reset(ActionMapping mapping, HttpServletRequest request) {
    // get all fields submitted as parameters
    Enumeration parameterList = request.getParameterNames();
    PropertyDescriptor[] propertyDescriptors = null;
    
    // get all the properties of the current Action Form class
    try{
    	// If introspection fails, propertyDescriptors stays null and the loop below never runs.
    	propertyDescriptors = Introspector.getBeanInfo(this.getClass()).getPropertyDescriptors();
    }
    catch(Exception e){};
    // look through the fields submitted as parameters
    while ((null != propertyDescriptors) && parameterList.hasMoreElements()) {
      String key = (String) parameterList.nextElement();
      
      // properties named like <originalPropertyName>Disabled mark disabled fields; skip them as parameters
      if (key.endsWith("Disabled")) continue;
      for (int i=0; i < propertyDescriptors.length; i++) {
      	// Matching is exact and case-sensitive, e.g. parameter "workingDir" only pairs with
      	// property "workingDirDisabled".
      	if (propertyDescriptors[i].getName().equals(key+"Disabled")){
      		//Found a <originalPropertyName>Disabled property
      		if (null == request.getParameter(key+"Disabled")){
      			//If there is no <originalPropertyName>Disabled parameter that means the original property is disabled and
      			// we have to "fake" that we set this property under normal circumstances
      			Method writeMethod = propertyDescriptors[i].getWriteMethod();
      			try{
      				// The setter always receives the String "false". Whether it succeeds or
      				// throws, the scan stops at the first matching property.
      				writeMethod.invoke(this, "false");
      				break;
      			}
      			catch(Exception e){
      				break;
      			}
      		}
      	}
      }
    }
    this.workingDir = null;
    this.appServerBaseUrl = null;
    this.additionalJars = null;
  }
  public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {

    ActionErrors errors = new ActionErrors();

    // working directory cannot be empty
    if ( this.workingDir == null || this.workingDir.length() < 1 ) {
      errors.add("workingDir", new ActionError("errors.required", "workingDir"));
    }
    
    // appserver base url cannot be empty
    if ( this.appServerBaseUrl == null || this.appServerBaseUrl.length() < 1 ) {
      errors.add("appServerBaseUrl", new ActionError("errors.required", "appServerBaseUrl"));
    }
    else{
    	// make sure the url is valid
    	String baseUrl = this.appServerBaseUrl.trim();
    	try{
    			
    		// The URL object is built only to test parsing. A MalformedURLException is the sole
    		// failure signal.
    		new URL(baseUrl);
    	}
    	catch (MalformedURLException e){
    		errors.add("appServerBaseUrl", new ActionError("errors.custom", "appServerBaseUrl", " - This is not a valid URL"));
    	}
    }

    return errors;

  }
  
}

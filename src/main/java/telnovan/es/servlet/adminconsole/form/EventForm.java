/*
 * Struts form bean carrying one scheduled event's settings as strings from the submitted page:
 * identity, a schedule, start and stop dates, a target URL, and an action with its owner, subject,
 * message and recipients. Struts calls reset before filling the fields from the request, then
 * calls validate. validate runs every check and returns all failures together rather than stopping
 * at the first. The action value picks the rule set: "NONE" forbids any mail details, any other
 * value requires them, and "EMAILINCLUDE" also limits which URLs may be inlined.
 */
package telnovan.es.servlet.adminconsole.form;

import telnovan.es.util.ProjectUtil;
import telnovan.es.util.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public final class EventForm extends ActionForm {

  private String isChart = null;
  private String file = null;
  private String id = null;
  private String name = null;
  private String scheme = null;
  private String month = null;
  private String day = null;
  private String weekday = null;
  private String hour = null;
  private String minute = null;
  private String ampm = null;
  private String startDate = null;
  private String stopDate = null;
  private String action = null;
  private String url = null;
  private String owner = null;
  private String subject = null;
  private String message = null;
  private String renderImage = null;
  private String authorized = null;
  /**
   * The recipient arrays start, and are reset, as empty arrays rather than null, because validate
   * reads their length directly.
   */
  private String[] recipientUsers = new String[0];
  private String[] recipientGroups = new String[0];
  private String miscRecipients = null;

  public String getIsChart() {
    return (this.isChart);
  }
  
  public void setIsChart(String isChart) {
    this.isChart = isChart;
  }

  public String getFile() {
    return (this.file);
  }
  
  public void setFile(String file) {
    this.file = file;
  }

  public String getId() {
    return (this.id);
  }

  public String getName() {
    return (this.name);
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getScheme() {
    return (this.scheme);
  }

  public void setScheme(String scheme) {
    this.scheme = scheme;
  }

  public String getMonth() {
    return (this.month);
  }

  public void setMonth(String month) {
    this.month = month;
  }

  public String getDay() {
    return (this.day);
  }

  public void setDay(String day) {
    this.day = day;
  }

  public String getWeekday() {
    return (this.weekday);
  }

  public void setWeekday(String weekday) {
    this.weekday = weekday;
  }

  public String getHour() {
    return (this.hour);
  }

  public void setHour(String hour) {
    this.hour = hour;
  }

  public String getMinute() {
    return (this.minute);
  }

  public void setMinute(String minute) {
    this.minute = minute;
  }

  public String getAmpm() {
    return (this.ampm);
  }

  public void setAmpm(String ampm) {
    this.ampm = ampm;
  }

  public String getStartDate() {
    return (this.startDate);
  }

  public void setStartDate(String startDate) {
    this.startDate = startDate;
  }

  public String getStopDate() {
	    return (this.stopDate);
	  }

  public void setStopDate(String stopDate) {
	    this.stopDate = stopDate;
	  }
  
  public String getAction() {
    return (this.action);
  }

  public void setAction(String action) {
    this.action = action;
  }

  public String getUrl() {
    return (this.url);
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getOwner() {
    return (this.owner);
  }

  public void setOwner(String owner) {
    this.owner = owner;
  }

  public String getSubject() {
    return (this.subject);
  }

  public void setSubject(String subject) {
    this.subject = subject;
  }

  public String getMessage() {
    return (this.message);
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getRenderImage() {
    return (this.renderImage);
  }

  public void setRenderImage(String renderImage) {
    this.renderImage = renderImage;
  }

  public String getAuthorized() {
    return (this.authorized);
  }

  public void setAuthorized(String authorized) {
    this.authorized = authorized;
  }

  public String[] getRecipientUsers() {
    return (this.recipientUsers);
  }

  public void setRecipientUsers(String[] recipientUsers) {
    this.recipientUsers = recipientUsers;
  }

  public String[] getRecipientGroups() {
    return (this.recipientGroups);
  }

  public void setRecipientGroups(String[] recipientGroups) {
    this.recipientGroups = recipientGroups;
  }

  public String getMiscRecipients() {
    return (this.miscRecipients);
  }

  public void setMiscRecipients(String miscRecipients) {
    this.miscRecipients = miscRecipients;
  }

  /**
   * Clears every field so that values from an earlier submission do not survive into one that
   * omits them; the recipient arrays go back to empty, not null.
   */
  public void reset(ActionMapping mapping, HttpServletRequest request) {
    this.isChart = null;
    this.file = null;
    this.id = null;
    this.name = null;
    this.scheme = null;
    this.month = null;
    this.day = null;
    this.weekday = null;
    this.hour = null;
    this.minute = null;
    this.ampm = null;
    this.startDate = null;
    this.stopDate = null;
    this.action = null;
    this.url = null;
    this.owner = null;
    this.subject = null;
    this.message = null;
    this.renderImage = null;
    this.authorized = null;
    this.recipientUsers = new String[0];
    this.recipientGroups = new String[0];
    this.miscRecipients = null;
  }

  public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
    ActionErrors errors = new ActionErrors();

    if ( this.url == null || this.url.length() < 1 ) {
      errors.add("url", new ActionError("errors.required", "URL"));
    }
    else{
    	if (null != this.url){
	    	// indexOf(...) != 0 is true both when the character is absent and when it appears
	    	// later, so only the first character matters.
	    	if ((this.url.indexOf("/") != 0) && (this.url.indexOf("\\") != 0)){
	    		errors.add("url", new ActionError("error.url.format"));
	    	}
    	}
    }
    
    // One parser is shared by both date checks; its default lenient mode rolls over out-of-range
    // parts, so "13/01/2020" is accepted, and parse ignores any text after the year.
    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
    
    if ( this.stopDate == null || this.stopDate.length() < 1 ) {
        errors.add("stopDate", new ActionError("errors.required", "Stop Date"));
    }
    else {
    	try {
    		sdf.parse(this.stopDate);
    	}
    	catch (ParseException pex) {
    		errors.add("stopDate", new ActionError("errors.format","Stop Date","MM/dd/yyyy"));
    	}
    }
    // The start date gets the same required-and-parsable check as the stop date, but nothing
    // compares the two dates.
    if ( this.startDate == null || this.startDate.length() < 1 ) {
        errors.add("startDate", new ActionError("errors.required", "Start Date"));
    }
    else {
    	try {
    		sdf.parse(this.startDate);
    	}
    	catch (ParseException pex) {
    		errors.add("startDate", new ActionError("errors.format","Start Date","MM/dd/yyyy"));
    	}
    }
    
    // Name and scheme only have to be non-empty; their content is not checked.
    if ( this.name == null || this.name.length() < 1 ) {
        errors.add("name", new ActionError("errors.required", "Name"));
    }
    
    if ( this.scheme == null || this.scheme.length() < 1 ) {
      errors.add("scheme", new ActionError("errors.required", "Execute"));
    }
    
    // "NONE" means no mail is sent, so each mail field that has content is reported; a null action
    // does not equal "NONE" and falls to the other branch.
    if ( "NONE".equals(this.action) == true ) {
    	
      if ( this.owner != null && this.owner.length() >= 1 ) {
        errors.add("owner", new ActionError("errors.none.required", "Owner"));
      }

      if ( this.subject != null && this.subject.length() >= 1 ) {
        errors.add("subject", new ActionError("errors.none.required", "Subject"));
      }

      if ( this.message != null && this.message.length() >= 1 ) {
        errors.add("message", new ActionError("errors.none.required", "Message"));
      }

      // Recipients count as given if either list is non-empty or the free-text list holds more
      // than whitespace.
      if ( this.recipientUsers.length != 0 || this.recipientGroups.length != 0 || 
          (null != this.miscRecipients && !this.miscRecipients.trim().equals("")) ) {
        errors.add("recipients", new ActionError("errors.none.required", "Recipients"));
      }

    }
    else {
    	
      // Owner and subject are required here, but the message is not checked.
      if ( this.owner == null || this.owner.length() < 1 ) {
        errors.add("owner", new ActionError("errors.notnone.required", "Owner"));
      }

      if ( this.subject == null || this.subject.length() < 1 ) {
        errors.add("subject", new ActionError("errors.notnone.required", "Subject"));
      }

      if ( this.recipientUsers.length == 0 && this.recipientGroups.length == 0 && 
  	     (null == this.miscRecipients || this.miscRecipients.trim().equals("")) ) {
        errors.add("recipients", new ActionError("error.recipients.notnone.required"));
      }
      
      // Each comma-separated entry in the free-text list is checked on its own and is not trimmed;
      // a blank list skips this loop.
      if ((null != this.miscRecipients) && !this.miscRecipients.trim().equals("")) {
        
        StringTokenizer tokenizer = new StringTokenizer(this.miscRecipients, ",");

        while (tokenizer.hasMoreTokens() == true) {
          
          String tmpRecipient = tokenizer.nextToken();
          int atIndex = tmpRecipient.indexOf("@");
          
          // The "@" must be neither first nor last: "a@b" passes, while "@b", "a@" and "ab" fail,
          // since a missing "@" gives -1. Spaces around an entry stay part of it, so " a@b" still
          // passes.
          if (atIndex < 1 || atIndex >= tmpRecipient.length() - 1 ) {
            // Each bad entry adds its own message, with the entry passed through
            // StringUtil.formatForHtml.
            errors.add("MiscRecipients", new ActionError("error.email.format", StringUtil
                .formatForHtml(tmpRecipient)));
          }
          
        }
      
      }
      
    }
    //only check for valid inlines when sending email and inlining
    if("EMAILINCLUDE".equals(this.action) == true && null != this.url) {
    	// The file type is judged on the path alone: "/r/Chart.PNG?x=1" is cut at the "?" to
    	// "/r/Chart.PNG", then lowercased to "/r/chart.png" before ProjectUtil.getFileType sees
    	// it.
    	String validationAgainst = this.url;
                    	    	
    	int paramIndex =  this.url.indexOf("?");
		if( paramIndex > -1){
		    	validationAgainst = validationAgainst.substring(0,paramIndex);
		}
		
		validationAgainst = validationAgainst.toLowerCase();
		int type = ProjectUtil.getFileType(validationAgainst);
		// A URL whose type code is one of the listed values yields an inline error; every other
		// code passes.
		if (type == 6 || type == 1 
		        	|| type == 10 || type == 11
		            || type == 8 || type == 0) {
		 	 //these file types cannot be inlined into the email
			 	 errors.add("url", new ActionError("error.email.invalidinline"));
		}
     }
    
    // An empty ActionErrors means the form passed.
    return errors;
  }

}

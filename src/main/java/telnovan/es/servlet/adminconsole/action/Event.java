/*
 * Handles the admin console's Struts requests for scheduled events. execute picks a handler from
 * the mapping's parameter, and each handler reads or writes records in an InternalEventDatabase.
 * editEvent loads a record into an EventForm, turning the stored 24-hour time and day encoding
 * back into form fields, and puts the user, group, hour and minute lists into the session.
 * saveEvent validates the posted form, rebuilds the record with the same encoding and inserts or
 * updates it, then clears those session lists. The list, confirm and edit handlers each save a
 * transaction token, and saveEvent and deleteEvent check it before changing the database.
 */
package telnovan.es.servlet.adminconsole.action;

import telnovan.es.db.Database;
import telnovan.es.db.DatabaseException;
import telnovan.es.db.EMailEventRecord;
import telnovan.es.db.EMailRecipientRecord;
import telnovan.es.db.EventRecord;
import telnovan.es.db.InternalDatabase;
import telnovan.es.db.InternalEventDatabase;
import telnovan.es.db.InternalGroupDatabase;
import telnovan.es.db.InternalUserDatabase;
import telnovan.es.db.ServerDatabase;
import telnovan.es.db.URLEventRecord;
import telnovan.es.db.URLEventRecord2;
import telnovan.es.db.URLEventRecord3;
import telnovan.es.servlet.adminconsole.form.EventForm;
import telnovan.es.util.StringUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import netcharts.util.NFDebug;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Implementation of Action class which handles Struts requests for
 * creating / editing / deleting Scheduled Events. Event information
 * is saved into the event Database. This class simply modifies
 * Database records.
 *
 */
public final class Event extends Action {
	/**
	 * Used as the format for the Start and Stop date selectors.
	 */
	public static final String DATE_FORMAT = "MM/dd/yyyy";

	/**
	 * Used as the format for the hour and minute field selectors.
	 */
	public static final String TIME_FORMAT = "00";

	/**
	 * Matches the Event Form value for a no-op Event Action.
	 */
	public static final String ACTION_NONE = "NONE";

	/**
	 * Matches the Event Form value for an Attachment Action.
	 */
	public static final String ACTION_ATTACH = "EMAILATTACHMENT";

	/**
	 * Matches the Event Form value for a Link (no image) Action.
	 */
	public static final String ACTION_LINK = "EMAILLINK";

	/**
	 * Matches the Event Form value for a Mime (inline image) Action.
	 */
	public static final String ACTION_INCLUDE = "EMAILINCLUDE";

	/**
	 * Matches the Event Form value for a Daily Scheduling Scheme.
	 */
	public static final String SCHEME_DAILY = "DAILY";

	/**
	 * Matches the Event Form value for a Weekly Scheduling Scheme.
	 */
	public static final String SCHEME_WEEKLY = "WEEKLY";

	/**
	 * Matches the Event Form value for a Monthly Scheduling Scheme.
	 */
	public static final String SCHEME_MONTHLY = "MONTHLY";


    /**
     * General Action constructor.
     */
    public Event() {

	super();

    }

    /**
     * General method which handles virtually all requests for this Struts
     * Action class. Requests are routed based on the 'parameter' property
     * in the Struts configuration file.
     *
     * @mapping Struts configuration m_mapping.
     * @form    Struts Action form.
     * @request Servlet request information.
     * @response Servlet response information.
     * @return Struts ActionForward, or null if the parameter is not recognized.
     */
    public ActionForward execute(ActionMapping mapping,
				 ActionForm form,
				 HttpServletRequest request,
				 HttpServletResponse response)
	throws Exception {

	// Stays null when the parameter matches none of the names below, so an unrecognised mapping
	// returns no forward.
	ActionForward forward = null;

	// The command comes from the mapping's configured parameter, not from the request, so each
	// action path in the Struts configuration is bound to one handler.
	String command = mapping.getParameter();

	if ( "list".equals(command) )
	{

	    forward = listEvent(mapping, form, request, response);

	}
	else
	if ( "delete".equals(command) )
	{

	    forward = deleteEvent(mapping, form, request, response);

	}
	else
	if ( "deleteConfirm".equals(command) )
	{

	    forward = deleteConfirmEvent(mapping, form, request, response);

	}
	else
	if ( "edit".equals(command) )
	{

	    forward = editEvent(mapping, form, request, response);

	}
	else
	if ( "save".equals(command) )
	{

	    forward = saveEvent(mapping, form, request, response);

	}
	else
	if ( "success".equals(command) )
	{

	    // The success command forwards directly without touching the database.
	    forward = mapping.findForward("success");

	}

	return(forward);

    }

    /**
     * The list method prepares information to be displayed
     * to the user via JSP. The List of current Scheduled
     * Events is obtained and passed to the JSP page.
     *
     * @mapping Struts configuration m_mapping.
     * @form    Struts Action form.
     * @request Servlet request information.
     * @response Servlet response information.
     * @return Struts ActionForward under which flow control is
     * passed to JSP.
     */
    protected ActionForward listEvent(ActionMapping mapping,
				    ActionForm form,
				    HttpServletRequest request,
				    HttpServletResponse response)
	throws Exception {

	String uri = request.getParameter("file");

	if (null == uri)
	    uri = (String)request.getAttribute("file");

	// get the database
	InternalDatabase db = new InternalEventDatabase();

	// Stays null if loading fails; the error is only printed, and the page then gets a null events
	// attribute.
	Vector events = null;
	String eventFilter = "";

	try {
	    // load all records
	    events = db.selectAllRecords();
	}
	catch ( Exception e )
	{
	    System.err.println("EVENT: listEvent() - Error loading Event Database");
	}

	if (null != events)
	{

	    // walk a copy so removing from the list skips nothing
	    Enumeration i = new Vector(events).elements();

	    while (i.hasMoreElements())
	    {

		EventRecord current = (EventRecord)i.nextElement();

		// Only records whose data is non-null and not an EMailEventRecord are kept; records with
		// null data and e-mail event records are dropped from the list.
		if (null != current.m_data &&
		    !(current.m_data instanceof EMailEventRecord))
		{
		    // leave it in the list

		}
		else
		{
		    // remove the record from the list
		    events.remove(current);

		}

	    }

	}

	request.setAttribute("events", events);

	request.setAttribute("file", eventFilter);

	// The token saved here is what deleteEvent and saveEvent later check before changing the
	// database.
	saveToken(request);

	return (mapping.findForward("success"));
    }

    /**
     * deleteConfirm method prepares information to be displayed
     * to the user via JSP. It simply passes along information
     * about the event to be deleted, on the query string.
     *
     * @mapping Struts configuration m_mapping.
     * @form    Struts Action form.
     * @request Servlet request information.
     * @response Servlet response information.
     * @return Struts ActionForward under which flow control is
     * passed to JSP.
     */
    protected ActionForward deleteConfirmEvent(ActionMapping mapping,
				    ActionForm form,
				    HttpServletRequest request,
				    HttpServletResponse response)
	throws Exception {

	String file = request.getParameter("file");
	String id = request.getParameter("id");

	request.setAttribute("file", file);
	request.setAttribute("id", id);

	ActionErrors errors = new ActionErrors();

	// check for empty or invalid parameters
	if (null != file)
	{
	    // do more later
	}
	else
	if (null != id)
	{
	    // do more later
	}
	else {
	    // An error is raised only when both file and id are missing; with only file present the
	    // lookup below is skipped, and no url or name attribute is set.
	    errors.add("eventdeleteConfirm", new ActionError("error.eventdeleteConfirm.notspecified"));
	}

	if (!errors.empty()) {
	    // Save our error messages and return to the input form if possible
	    saveErrors(request, errors);
	    return (new ActionForward(mapping.getInput()));
	}

	// get the database
	InternalDatabase db = new InternalEventDatabase();

	// Stays null when no id was passed, which leaves the confirm page without url details.
	EventRecord delete = null;

	// get the record using the PK
	if (null != id)
	    delete = (EventRecord) db.select(id);

	// get the data using the PK
	if (null != delete)
	{

	    if (null != delete.m_data)
	    {
		// All three URL record types provide getUrl, but only URLEventRecord3 also has a name, so
		// only that branch sets the name attribute; any other data type adds nothing.
		if (delete.m_data instanceof URLEventRecord)
		{

		    request.setAttribute("url", ((URLEventRecord)delete.m_data).getUrl());

		}
		else
		if (delete.m_data instanceof URLEventRecord2)
		{

		    request.setAttribute("url", ((URLEventRecord2)delete.m_data).getUrl());

		}
		else
		if (delete.m_data instanceof URLEventRecord3)
		{

		    request.setAttribute("url", ((URLEventRecord3)delete.m_data).getUrl());
		    request.setAttribute("name", ((URLEventRecord3)delete.m_data).getName());

		}
	    }

	}

	// Saving a fresh token here lets the delete request sent from the confirm page pass the token
	// check in deleteEvent.
	saveToken(request);

	return (mapping.findForward("success"));
    }

    /**
     * The delete method deletes an Event from the Database.
     * User will be able to choose a record to delete from
     * data passed along on the Query String.
     *
     * @mapping Struts configuration m_mapping.
     * @form    Struts Action form.
     * @request Servlet request information.
     * @response Servlet response information.
     * @return Struts ActionForward under which flow control is
     * passed to JSP.
     */
    protected ActionForward deleteEvent(ActionMapping mapping,
				    ActionForm form,
				    HttpServletRequest request,
				    HttpServletResponse response)
	throws Exception {

	String id = request.getParameter("id");

	ActionErrors errors = new ActionErrors();

	// check for empty or invalid parameters
	if (null != id)
	{
	    // do more later
	}
	else {
	    errors.add("eventdelete", new ActionError("error.eventdelete.notspecified"));
	}

	// only the confirm page's link, which carries the transaction token, deletes
	if (!isTokenValid(request, true)) {
	    // isTokenValid with true clears the token as it checks it, so sending the same confirm
	    // link a second time lands here instead of deleting again.
	    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.transaction.token"));
	}

	// outta here
	if (!errors.isEmpty())
	{
	    // Save our error messages and return to the input form if possible
	    saveErrors(request, errors);
	    return (new ActionForward(mapping.getInput()));
	}

	try {
	    // delete the record
			InternalDatabase db = new InternalEventDatabase();
	    // The record is removed by its primary key, the same id the confirm page was given.
	    db.delete(id);

	} catch (Exception e) {
	    NFDebug.print(4L, "Error deleting task: "+e.getStackTrace());
	    // The message quotes the url request parameter, escaped for HTML with StringUtil, rather
	    // than the id that was used for the delete.
	    errors.add("eventdelete", new ActionError("error.eventdelete.errordeleting", StringUtil.formatForHtml(request.getParameter("url"))));

	    // Report any errors we have discovered back to the original form
	    saveErrors(request, errors);
	    return (new ActionForward(mapping.getInput()));

	}

	return (mapping.findForward("success"));
    }

    /**
     * The edit method prepares information for editing an Event.
     * User will be able to choose a record to edit from
     * data passed along on the Query String.
     *
     * @mapping Struts configuration m_mapping.
     * @form    Struts Action form.
     * @request Servlet request information.
     * @response Servlet response information.
     * @return Struts ActionForward under which flow control is
     * passed to JSP.
     */
    protected ActionForward editEvent(ActionMapping mapping,
				    ActionForm form,
				    HttpServletRequest request,
				    HttpServletResponse response)
	throws Exception {

	// will need to get the session for several attributes
	HttpSession session = request.getSession();

	// get the database
	InternalDatabase db = new InternalEventDatabase();

	String file = request.getParameter("file");
	String id = request.getParameter("id");

	// used for hours and minutes
	DecimalFormat df = new DecimalFormat(TIME_FORMAT);

	// When Struts supplied no form bean, a new EventForm is created and stored under the mapping's
	// attribute in request or session scope, so the JSP finds it where the mapping says.
	if (form == null) {
	    form = new EventForm();
	    if ("request".equals(mapping.getScope()))
		request.setAttribute(mapping.getAttribute(), form);
	    else
		session.setAttribute(mapping.getAttribute(), form);
	}

	EventForm eventForm = (EventForm) form;
	eventForm.setFile(file);

	// edit stays null when no id is given or select returns null; then only the file and chart
	// flag are set on the form, while the selection lists below are still prepared.
	EventRecord edit = null;
	URLEventRecord3 editData = null;

	// get the record using the PK
	if (null != id)
	    edit = (EventRecord) db.select(id);

	// get the data using the PK
	if (null != edit)
	{

	    // URLEventRecord and URLEventRecord2 data is wrapped in a new URLEventRecord3 so the form
	    // is filled from a single type; any other data is cast straight to URLEventRecord3.
	    if (edit.m_data instanceof URLEventRecord)
	    {

		editData = new URLEventRecord3((URLEventRecord)edit.m_data);

	    }
	    else
	    if (edit.m_data instanceof URLEventRecord2)
	    {

		editData = new URLEventRecord3((URLEventRecord2)edit.m_data);

	    }
	    else
	    {

		editData = (URLEventRecord3)edit.m_data;

	    }

	    // saveEvent parses dates with the same MM/dd/yyyy pattern, so they round-trip through the
	    // form.
	    SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);

	    eventForm.setId(edit.getId());
	    eventForm.setMonth(edit.getMonth().toString());
	    eventForm.setDay(edit.getDay().toString());
	    eventForm.setWeekday(edit.getWeekday().toString());

	    // set am / pm
	    if (edit.getHour().intValue() == 0)
	    {

		// The stored hour runs from 0 to 23 and the form uses a 12-hour clock: 0 becomes 12 AM, 1
		// to 11 stay AM, 12 is 12 PM, and 13 to 23 lose 12 and become PM, so 15 becomes 03 PM;
		// saveEvent applies the reverse.
		eventForm.setHour("12");
		eventForm.setAmpm("AM");

	    }
	    else
	    if (edit.getHour().intValue() < 12)
	    {

		eventForm.setHour(df.format(edit.getHour()));
		eventForm.setAmpm("AM");

	    }
	    else
	    {

		if (edit.getHour().intValue() != 12)
		{
		    // df pads to two digits, so an hour of 21 gives 09.
		    eventForm.setHour(df.format(edit.getHour().intValue()-12));
		}
		else
		{
		    eventForm.setHour("12");
		}

		eventForm.setAmpm("PM");

	    }

	    eventForm.setMinute(df.format(edit.getMinute().intValue()));
	    eventForm.setStartDate(sdf.format(edit.getStartDate().getTime()));
	    eventForm.setStopDate(sdf.format(edit.getStopDate().getTime()));

	    // reverse engineer the scheme
	    if (edit.getDay().intValue() == -99)
	    {

		// The scheme is read back from the day value that saveEvent stores: -99 is written for
		// weekly, -1 for daily, and a real day of the month means monthly.
		eventForm.setScheme(SCHEME_WEEKLY);

	    }
	    else
	    if (edit.getDay().intValue() == -1)
	    {

		eventForm.setScheme(SCHEME_DAILY);

	    }
	    else
	    if (edit.getDay().intValue() == -1 ||
		edit.getDay().intValue() == -99)
	    {

		// do nothing (yet)

	    }
	    else
	    {

		eventForm.setScheme(SCHEME_MONTHLY);

	    }

	    // editData is null only when the record's data itself is null, and then the mail and
	    // recipient fields on the form are left unchanged.
	    if (null != editData)
	    {

		// set the fields in the form bean
		eventForm.setUrl(editData.getUrl());
		eventForm.setName(editData.getName());
		eventForm.setOwner(editData.getOwner());
		eventForm.setSubject(editData.getSubject());
		eventForm.setMessage(editData.getMessage());
		eventForm.setRenderImage(editData.getRenderImage().toString());
		eventForm.setAuthorized(editData.getAuthorized().toString());
		eventForm.setRecipientUsers(editData.getRecipientUsers());
		eventForm.setRecipientGroups(editData.getRecipientGroups());

		// need to build the string for the other recipients
		StringBuffer otherRecipients = new StringBuffer();
		String delim = "";
		Vector otherEmailRecords = editData.m_miscRecipients.selectAllRecords();
		for (int ii = 0; ii < otherEmailRecords.size(); ii++)
		{

		    EMailRecipientRecord current = (EMailRecipientRecord)otherEmailRecords.elementAt(ii);

		    otherRecipients.append(delim).append(current.getPrimaryKey());

		    // put a comma between names
		    delim = ",";

		}

		eventForm.setMiscRecipients(otherRecipients.toString());

		// The action is inferred from the stored flags: image rendering means an attachment,
		// inline when getInlineAttachment is true; no users, groups or other recipients means no
		// mail; otherwise a link. This is the inverse of how saveEvent sets renderImage and the
		// inline flag.
		if (editData.getRenderImage()){
				eventForm.setAction(editData.getInlineAttachment().booleanValue() ? ACTION_INCLUDE : ACTION_ATTACH);
		}
		else
		if (editData.m_recipientUsers.size() < 1 &&
		    editData.m_recipientGroups.size() < 1 &&
		    editData.m_miscRecipients.size() < 1)
		{

		    eventForm.setAction(ACTION_NONE);

		}
		else
		{

		    eventForm.setAction(ACTION_LINK);

		}
	    }
	}

	// A file ending in .cdx or .cdl, in any letter case, flags the form as a chart.
	if (null != file &&
	    (file.toLowerCase().endsWith(".cdx") ||
	     file.toLowerCase().endsWith(".cdl")))
	{

	    eventForm.setIsChart("true");

	}
	else
	{

	    eventForm.setIsChart("false");

	}

	// The lists go into the session rather than the request, so they are still there when a failed
	// save redisplays the form; saveEvent removes them only after a successful save.
	InternalDatabase users = new InternalUserDatabase();
	Vector userRecords = users.selectAllRecords();

	// remove scheduler and anonymous from the list
	userRecords.remove(users.select(ServerDatabase.getSchedulerUserName()));
	userRecords.remove(users.select(ServerDatabase.getAnonymousUserName()));

	session.setAttribute("users", userRecords);

	InternalDatabase groups = new InternalGroupDatabase();
	session.setAttribute("groups", groups.selectAllRecords());

	// set up the hours
	Vector hours = new Vector<String>();

	// The values 1 to 12 become the strings 01 to 12, matching the two-digit hour set on the form
	// above.
	for (int ii = 1; ii < 13; ii++)
	{

	    hours.add(df.format(ii));

	}

	session.setAttribute("hours", hours);

	// set up the minutes
	Vector minutes = new Vector<String>();

	// Minutes 00 to 59 are padded the same way, and saveEvent parses the chosen one back with
	// Integer.parseInt.
	for (int ii = 0; ii < 60; ii++)
	{

	    minutes.add(df.format(ii));

	}

	session.setAttribute("minutes", minutes);

	// saveEvent checks the token saved here and rejects a post whose token does not match.
	saveToken(request);

	return (mapping.findForward("success"));
    }

    /**
     * The save method saves an Event into the Database. If
     * saving a new record a new PK value is composed of a long
     * integer time value plus the URL without its query string.
     *
     * @mapping Struts configuration m_mapping.
     * @form    Struts Action form.
     * @request Servlet request information.
     * @response Servlet response information.
     * @return Struts ActionForward under which flow control is
     * passed to JSP.
     */
    protected ActionForward saveEvent(ActionMapping mapping,
				    ActionForm form,
				    HttpServletRequest request,
				    HttpServletResponse response)
	throws Exception {

	// will need to get the session for several attributes
	HttpSession session = request.getSession();

	ActionErrors errors = new ActionErrors();

	// get the database
	InternalDatabase db = new InternalEventDatabase();

	// flag for adding or updating
	boolean doInsert = false;

	// set the field on the form
	EventForm eventForm = (EventForm)form;

	// A cancelled submit forwards to success before any token or validation check, so nothing is
	// saved.
	if (isCancelled(request)) {
	    return (mapping.findForward("success"));
	}

	// check for doublepost
	if (!isTokenValid(request)) {
	    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.transaction.token"));
	    // After a token failure the token is reset, and the request returns to the input form
	    // below without any changes.
	    resetToken(request);
	}

	// Validate the request parameters specified by the user
	if (form == null) {
	    // A null form passes the cast above, so this check is what reports a missing form bean;
	    // the early return below comes before eventForm is first used.
	    errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.internal.formobject"));
	}

	// stop processing if errors already exist
	if (!errors.empty())
	{
	    // Save our error messages and return
	    saveErrors(request, errors);
	    return (new ActionForward(mapping.getInput()));
	}

	// no existing data, so make sure it is valid
	String eventName = eventForm.getName();

	// A missing or empty id marks a new record. It gets a generated id below and is inserted later
	// rather than updated.
	if (null == eventForm.getId() || "".equals(eventForm.getId())) {
			// record is new so validate
			doInsert = true;

	    // get the time in milliseconds since 1970
	    Date d = new Date();

			// start from the full Url
	    String uri = eventForm.getUrl();

	    // strip off the query string
	    int queryIndex = 0;
	    // Everything from the first question mark on is dropped, so the same page with different
	    // query strings gives the same id suffix.
	    if ((queryIndex = eventForm.getUrl().indexOf("?")) > -1)
	    {

		uri = eventForm.getUrl().substring(0, queryIndex);

	    }

	    // The new id is the current time in milliseconds followed by the URL path with backslashes
	    // turned into forward slashes; for example, the URL reports\a.cdx?x=1 saved at time 1000
	    // gives 1000reports/a.cdx.
	    eventForm.setId(Long.toString(d.getTime()) + uri.replace('\\','/'));

			try {
				// The name is looked up here as a primary key; a DatabaseException from select is
				// taken to mean there is no such key, so the name counts as unused.
				if (eventName!=null && eventName.length()!=0 && db.select(eventName)!=null) {
					errors.add("name", new ActionError("error.eventName.unique"));
				}
			}
			catch (DatabaseException de) {
				// no record found, so it is unique
			}

		}

	// Every save, new or existing, must have a name.
	if (eventName==null || eventName.length()==0) {
	    errors.add("name", new ActionError("error.eventName.required"));
	}
	else
	{
		// A name may contain only ASCII letters, digits, dot, underscore, space and hyphen, and
		// the plus sign requires at least one character.
		if (!eventName.matches("[0-9a-zA-Z._ \\-]+")){
			errors.add("name", new ActionError("error.eventName.format"));
		}

	// The scan sits inside the else branch, so it runs only for a non-empty name. A
	// URLEventRecord3 with the same name is accepted only when its id equals the id being saved.
	if (null != eventForm.getId())
	{

	    Vector events = null;

	    try {
		// load all records
		events = db.selectAllRecords();
	    }
	    catch ( Exception e )
	    {
		// A load failure is only printed, and the duplicate-name scan is then skipped.
		System.err.println("EVENT: listEvent() - Error loading Event Database");
	    }

	    if (null != events)
	    {

		Enumeration i = events.elements();

		while (i.hasMoreElements())
		{

		    EventRecord current = (EventRecord)i.nextElement();

		    if (null != current.m_data &&
			current.m_data instanceof URLEventRecord3)
		    {
			if (((URLEventRecord3)current.m_data).getName().equals(eventForm.getName()))
			{
			    if (!current.getId().equals(eventForm.getId()))
			    {

					// the same name on another record is not allowed
					errors.add("name", new ActionError("error.eventName.unique"));

			    }
			}
		    }

		}

	    }

	}
	}

	// needed for getting date values
	/* MM/dd/yyyy */
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
	// Both dates are parsed with a default, lenient SimpleDateFormat; text it cannot parse throws
	// ParseException out of execute instead of adding a form error.
	Date start = sdf.parse(eventForm.getStartDate());

			GregorianCalendar gcStart = new GregorianCalendar();
			gcStart.setTime(start);

			// The stop date is moved to 23:59 on its day, while the start date stays at midnight,
			// so a schedule that starts and stops on the same day passes the check below.
			Date end = sdf.parse(eventForm.getStopDate());

			// set 23:59 for the end date
	end.setHours(23);
	end.setMinutes(59);

			GregorianCalendar gcStop = new GregorianCalendar();
			gcStop.setTime(end);

			// make sure it ends after it begins
			if ( gcStop.before(gcStart) )
			{

				errors.add("startDate", new ActionError("error.startDate.beforestop"));

			}

	// The form's 12-hour value is turned back into 0 to 23: 12 AM becomes 0, 1 to 11 PM gain 12
	// (so 3 PM becomes 15), and 12 PM stays 12.
	int hour = Integer.parseInt(eventForm.getHour());

	// get 24 hr clock time
	if ("AM".equals(eventForm.getAmpm()) && hour == 12)
	{

	    hour = 0;

	}
	else
	if ("PM".equals(eventForm.getAmpm()) && hour < 12)
	{

	    hour += 12;

	}

	// set up database records for users, groups and other e-mail recipients
	Database recipientUserRecords = new Database();

	// Each selected user and group name becomes an EMailRecipientRecord in its own Database, and
	// URLEventRecord3 keeps those Databases as its recipient lists.
	if (0 < eventForm.getRecipientUsers().length)
	{

	    String[] u = eventForm.getRecipientUsers();

	    for (int ii = 0; ii < u.length; ii++)
	    {

		recipientUserRecords.insert(new EMailRecipientRecord(u[ii]));

	    }

	}

	Database recipientGroupRecords = new Database();

	if (0 < eventForm.getRecipientGroups().length)
	{

	    String[] g = eventForm.getRecipientGroups();

	    for (int ii = 0; ii < g.length; ii++)
	    {

		recipientGroupRecords.insert(new EMailRecipientRecord(g[ii]));

	    }

	}

	Database otherRecipientRecords = new Database();
	// StringTokenizer skips empty pieces, so a,,b gives two recipients; it does not trim, so a
	// space after a comma stays part of the next name.
	StringTokenizer st = new StringTokenizer(eventForm.getMiscRecipients(), ",");

	while (st.hasMoreTokens())
	{

	    otherRecipientRecords.insert(new EMailRecipientRecord(st.nextToken()));

	}

	// renderImage is true for the attachment and inline actions, the authorized flag is always
	// true, and the last argument marks inline inclusion; editEvent reads these back to choose the
	// action.
	URLEventRecord3 newUrlData = new URLEventRecord3(eventForm.getName(),
													 eventForm.getUrl().replace('\\','/'),
													 eventForm.getOwner(),
													 eventForm.getSubject(),
													 eventForm.getMessage(),
													 ACTION_ATTACH.equals(eventForm.getAction()) || ACTION_INCLUDE.equals(eventForm.getAction()),
													 true,
													 recipientUserRecords,
													 recipientGroupRecords,
													 otherRecipientRecords,
													 ACTION_INCLUDE.equals(eventForm.getAction()));

			String key = "";
			int month;
			int day;
			int weekday;

	// The schedule is encoded in month, day and weekday, with -1 and -99 as markers. Daily stores
	// day -1; weekly stores day -99 and the start date's weekday; monthly stores the start date's
	// day of month. Month is -1 in all three, and editEvent decodes the scheme from day alone.
	if (SCHEME_DAILY.equals(eventForm.getScheme()))
	{

				// daily
	    key = "MDHM";
				month = -1;
				day = -1;
				weekday = -99;

	}
	else
	if (SCHEME_WEEKLY.equals(eventForm.getScheme()))
	{

				// weekly
	    key = "MWHM";
				month = -1;
				day = -99;
				// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
				weekday = gcStart.get(Calendar.DAY_OF_WEEK);

	}
	else
	// default to monthly
	{

				key = "MDHM";
				month = -1;
				day = gcStart.get(Calendar.DAY_OF_MONTH);
				weekday = -99;

	}

	// The record is built even when errors exist, but it is stored only after the check below; the
	// type string URL3 goes with the URLEventRecord3 data.
	EventRecord newEventData = new EventRecord(eventForm.getId(),
						     key,
						     month,
						     day,
						     weekday,
						     hour,
						     Integer.parseInt(eventForm.getMinute()),
						     gcStart,
						     gcStop,
						     "URL3",
						     newUrlData);

	// Report any errors we have discovered back to the
	// original form
	//
	if (!errors.empty()) {

	    saveErrors(request, errors);
	    // A new token is saved along with the errors, so the redisplayed form can be posted again.
	    saveToken(request);
	    return (new ActionForward(mapping.getInput()));
	}

	if (doInsert)
	{

	    db.insert(newEventData);

	}
	else
	{

	    // An edited record whose id fails isValid is inserted under that id instead of updated.
	    if ( db.isValid(newEventData.getPrimaryKey()) )
	    {

		db.update(newEventData);

	    }
	    else
	    {

		db.insert(newEventData);

	    }

	}

	// cleanup
	// Remove the obsolete form bean
	if ( mapping.getAttribute() != null )
	{

	    // The form bean is removed from the scope it was stored in, so the next edit starts from a
	    // fresh bean.
	    if ( "request".equals(mapping.getScope()) )
		request.removeAttribute(mapping.getAttribute());
	    else
		session.removeAttribute(mapping.getAttribute());

	}

	// editEvent put these lists into the session; they are removed only here, after a successful
	// save.
	session.removeAttribute("hours");
	session.removeAttribute("minutes");
	session.removeAttribute("groups");
	session.removeAttribute("users");

	return (mapping.findForward("success"));
    }
}

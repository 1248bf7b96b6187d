/*
 * Struts action for the admin console's user pages, choosing list, edit, save or delete from the
 * mapping's parameter. listUser and editUser store a transaction token that saveUser and
 * deleteUser require. editUser fills both password fields with the literal "SECUREDPASSWORD", and
 * on an edit saveUser treats that literal as keeping the stored password; native users always keep
 * theirs. Saving the admin account with a newly generated password forwards to "relog" instead of
 * "success".
 */
package telnovan.es.servlet.adminconsole.action;

import telnovan.es.db.DatabaseException;
import telnovan.es.db.InternalDatabase;
import telnovan.es.db.InternalUserDatabase;
import telnovan.es.db.ServerDatabase;
import telnovan.es.db.UserRecord;
import telnovan.es.db.UserRecordComparator;
import telnovan.es.servlet.adminconsole.form.UserForm;
import telnovan.es.util.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import netcharts.graphics.NFParseStream;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class User
        extends Action {

    // Methods


    /**
     * Process the specified HTTP request, and create the corresponding HTTP
     * response (or forward to another web component that will create it). Return an
     * <code>ActionForward</code> instance describing where and how control should be
     * forwarded, or <code>null</code> if the response has already been completed.
     *
     * @param mapping  The ActionMapping used to select this instance
     * @param form     The ActionForm bean for this request (if any)
     * @param request  The HTTP request we are processing
     * @param response The HTTP response we are creating
     * @throws Exception if an exception occurs
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws Exception
    {
        // An unknown mapping parameter leaves this null, so no forward is returned.
        ActionForward forward = null;
        String mappingParameter = mapping.getParameter();
        if ("delete".equals(mappingParameter)) {
            forward = deleteUser(mapping, form, request, response);
        }
        else if ( "save".equals(mappingParameter) ) {
            forward = saveUser(mapping, form, request, response);
        }
        else if ( "list".equals(mappingParameter) ) {
            forward = listUser(mapping, form, request, response);
        }
        else if ( "edit".equals(mappingParameter) ) {
            forward = editUser(mapping, form, request, response);
        }
        return forward;
    }

    /**
     * @param mapping  The ActionMapping used to select this instance
     * @param form     The ActionForm bean for this request (if any)
     * @param request  The HTTP request we are processing
     * @param response The HTTP response we are creating
     * @throws Exception if an exception occurs
     */
    protected ActionForward deleteUser(ActionMapping mapping, ActionForm form,
                                       HttpServletRequest request,
                                       HttpServletResponse response)
    throws Exception{
        InternalDatabase db = new InternalUserDatabase();
        ActionErrors errors = new ActionErrors();
        String user = request.getParameter("user");
        // Only the list page's link, which carries the transaction token, deletes.
        if (!isTokenValid(request, true)) {
            // Passing true clears the token as it is checked, so each listed page allows one
            // delete attempt; errors here do not save a new token.
            errors.add(ActionErrors.GLOBAL_ERROR,
                new ActionError("error.transaction.token"));
        }
        // Make sure we have a user.
        if (null == user) {
            errors.add("user",
                new ActionError("error.userdelete.notspecified"));
        }
        // Make sure we aren't deleting the Administrator, developer admin
        // or the Scheduler
        else if (
            ( ServerDatabase.getAdminUserName().equals(user) ) ||
            ( ServerDatabase.getSchedulerUserName().equals(user) ) ||
            ( ServerDatabase.getDevAdminUserName().equals(user) ))
            {
            // The protected-account test runs only when a user name was given, so a null name
            // gives just the not-specified error; the name is escaped with formatForHtml before
            // going into the message.
            errors.add("user",
                new ActionError("error.userdelete.system",
                    StringUtil.formatForHtml(user)));
        }
        // Go to the input screen if needed.
        if (!errors.empty()) {
            this.saveErrors(request, errors);
            return (new ActionForward(mapping.getInput()));
        }
        db.delete(user);
        return (mapping.findForward("success"));
    }

    /**
     * @param mapping  The ActionMapping used to select this instance
     * @param form     The ActionForm bean for this request (if any)
     * @param request  The HTTP request we are processing
     * @param response The HTTP response we are creating
     * @throws Exception if an exception occurs
     */
    protected ActionForward saveUser(ActionMapping mapping, ActionForm form,
                                     HttpServletRequest request,
                                     HttpServletResponse response)
    throws Exception {

        HttpSession session = request.getSession();
        InternalDatabase db = new InternalUserDatabase();
        ActionErrors errors = new ActionErrors();

        UserForm userform = (UserForm) form;

        String action = request.getParameter("action");
        // A missing action means create. Every other value takes the update path, and only "edit"
        // enables the native-user and kept-password handling.
        if (action == null)
            action = "create";

        // Check for cancellation
        if (isCancelled(request)) {
            // Cancellation returns before the token is read, leaving both token and database
            // untouched.
            return (mapping.findForward("success"));
        }

        // Validate the request parameters specified by the user
        if (!isTokenValid(request))
        {
            // An invalid token only records an error. The reset that follows runs regardless, and
            // the error return below saves a fresh token so the form can be resubmitted.
            errors.add(ActionErrors.GLOBAL_ERROR,
                       new ActionError("error.transaction.token"));
        }

        // Reset the transaction token.
        this.resetToken(request);

        String username = userform.getUserName();
        // Make sure that we don't already have a user with this name.
        try {
            // Uniqueness is tested only on create; a DatabaseException from the lookup adds no
            // error.
            if ("create".equals(action) &&
                (db.select(username) != null) )
            {
                errors.add("username",
                    new ActionError("error.userName.unique"));
            }
        }
        catch (DatabaseException dbe) {}

        // Validate the fields of a new or non-native user.
        if (!"edit".equals(action) || !Boolean.valueOf(userform.getIsNative()).booleanValue()) {
            // This block runs for every create and for edits of non-native users, so editing a
            // native user skips the password, name and e-mail checks entirely.
            String password = userform.getPassword();
            String password2 = userform.getPassword2();
            // Each password field is required on its own, and the mismatch check needs only both
            // to be non-null: an empty first field with "abc" in the second yields both a required
            // error and a mismatch error.
            if ( (null == password ) || (password.length() < 1) ) {
                errors.add("password",
                           new ActionError("error.password.required"));
            }
            if ( (null == password2) || (password2.length() < 1) ) {
                errors.add("password2",
                           new ActionError("error.password2.required"));
            }
            // make sure the two passwords match
            if ( (null != password && null != password2) &&
                !password.equals(password2)) {
                errors.add("password",
                           new ActionError("error.password.match"));
            }

            // check username
            if (username == null || username.length() == 0) {
                errors.add("username",
                           new ActionError("error.userName.required"));
            }
            else if (!username.matches("[a-zA-Z0-9]*$")) {
                // matches() tests the whole string, so the user name must consist only of letters
                // and digits; the empty name was already caught above.
                errors.add("username",
                           new ActionError("error.userName.format"));
            }

            // check full name
            String fullName = userform.getFullName();
            if (fullName == null ||
                fullName.length() == 0) {
                errors.add("fullName",
                           new ActionError("error.fullName.required"));
            }
            else if (!fullName.matches("[0-9a-zA-Z._ \\-]+") ) {
                // A full name may contain only letters, digits, '.', '_', space and '-', and must
                // have at least one character.
                errors.add("fullName",
                           new ActionError("error.fullName.format"));
            }
            
            // check if email is valid
            if (userform.getEMailAddress() != null && userform.getEMailAddress().length() > 0 && !userform.getEMailAddress().matches("^[\\w!#$%&’*+/=?`{|}~^-]+(?:\\.[\\w!#$%&’*+/=?`{|}~^-]+)*@(?:[a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,6}$") ) {
					// The e-mail is checked only when non-empty. It needs a local part of word
					// characters and listed symbols in dot-separated runs, then '@', one or more
					// labels each followed by a dot, and a final run of 2 to 6 letters.
					errors.add("EMailAddress",
                           new ActionError("error.userEmail.format"));
				}

        }

        // Report any errors we have discovered back to the original form.
        if (!errors.empty()) {
            saveErrors(request,errors);
            this.saveToken(request);
            return (new ActionForward(mapping.getInput()));
        }

        // keep the stored password, if necessary
        String password = null;
        // On edit, a native user always keeps the stored password, and a non-native user keeps it
        // when the field still holds the literal editUser put there. Otherwise password stays null
        // and a new key is generated below.
        if ("edit".equals(action)) {
            if (Boolean.valueOf(userform.getIsNative()).booleanValue())
            // this is a native user. Keep the stored password
            {
                UserRecord rec = (UserRecord) db.select(userform.getUserName());
                password = rec.getPassword();
            }
            else if (userform.getPassword().equals("SECUREDPASSWORD")) {
                // restore the original password
                UserRecord rec = (UserRecord) db.select(userform.getUserName());
                password = rec.getPassword();
            }
        }

        // save the native user status
        boolean isNativeUser = false;
        if ("edit".equals(action)) {
            // Native status is taken from the form only on edit, so a newly created user is never
            // native here.
            isNativeUser = Boolean.valueOf(userform.getIsNative()).booleanValue();
        }
        
        // With password null, genKeyString builds the stored value from the user name and the
        // typed password; otherwise the stored value read above is written back.
        UserRecord record = new UserRecord(
            userform.getUserName(),
            userform.getFullName(),
            userform.getEMailAddress(),
            isNativeUser,
            password == null ? NFParseStream.genKeyString(userform.getUserName(),
                userform.getPassword()) : password
        );

        // Create inserts a new record; every other action updates the record with this user name.
        if ("create".equals(action))
            db.insert(record);
        else
            db.update(record);

        // The form bean is removed from the request or session scope the mapping names, so it does
        // not outlive this save.
        if (mapping.getAttribute() != null) {
            if ("request".equals(mapping.getScope())) {
                request.removeAttribute(mapping.getAttribute());
            }
            else {
                session.removeAttribute(mapping.getAttribute());
            }
        }
        // Only a newly generated key for the admin forces a fresh login: editing the admin with
        // the fields left at "SECUREDPASSWORD" keeps the stored password and returns success.
        if ( null == password && ServerDatabase.getAdminUserName().equals(userform.getUserName()) )
        // the admin account got a new password, so log in again
        {
            return (mapping.findForward("relog"));
        }
        return (mapping.findForward("success"));
    }


    /**
     * @param mapping  The ActionMapping used to select this instance
     * @param form     The ActionForm bean for this request (if any)
     * @param request  The HTTP request we are processing
     * @param response The HTTP response we are creating
     * @throws Exception if an exception occurs
     */
    protected ActionForward listUser(ActionMapping mapping,
                                     ActionForm form,
                                       HttpServletRequest request,
                                       HttpServletResponse response)
            throws Exception {
        InternalDatabase db = new InternalUserDatabase();
        Vector v = db.selectAllRecords();
        // The scheduler and anonymous accounts are removed by equals on their records; the admin
        // stays in the list.
        v.remove(db.select(ServerDatabase.getSchedulerUserName()));
        v.remove(db.select(ServerDatabase.getAnonymousUserName()));
        // Determine the sort method the user has selected
        String sortBy = request.getParameter("sort");
        // "fname" sorts by full name; a missing or any other value sorts by user name.
        if (sortBy == null){
            sortBy = "uname";
        }
        // Sort the list by the indicated properties and save to request scope
        UserRecordComparator which = null;
        if (sortBy.equals("uname")) {
            which = new UserRecordComparator(UserRecordComparator.USER_NAME);
        }
        else if ( sortBy.equals("fname") ) {
            which = new UserRecordComparator(UserRecordComparator.FULL_NAME);
        }
        else {
            which = new UserRecordComparator(UserRecordComparator.USER_NAME);
        }
        Collections.sort(v, which);
        request.setAttribute("users", v);
        // deleteUser checks this token, so delete links work only from a freshly listed page.
        this.saveToken(request);
        return (mapping.findForward("success"));
    }

    /**
     * @param mapping  The ActionMapping used to select this instance
     * @param form     The ActionForm bean for this request (if any)
     * @param request  The HTTP request we are processing
     * @param response The HTTP response we are creating
     * @throws Exception if an exception occurs
     */
    protected ActionForward
            editUser(ActionMapping mapping, ActionForm form,
                     HttpServletRequest request,
                     HttpServletResponse response)
            throws Exception {
        HttpSession session = request.getSession();
        InternalDatabase db = new InternalUserDatabase();
        String user = request.getParameter("user");
        String action = request.getParameter("action");
        if (action == null)
            action = "create";

        // Obtain the user
        UserRecord userRec = null;
        if (!"create".equals(action)) {
            // Only a non-create action loads a record; a create leaves the form's current values
            // in place.
            userRec = (UserRecord)db.select(user);
        }

        // reference form bean
        if (form == null) {
            // Create the form bean.
            form = new UserForm();
            // A new form is stored under the mapping's attribute name in request or session scope,
            // the same place saveUser removes it from.
            if ("request".equals(mapping.getScope()))
                request.setAttribute(mapping.getAttribute(), form);
            else
                session.setAttribute(mapping.getAttribute(), form);
        }

        // Copy the contents to data bean if we have one
        UserForm userform = (UserForm) form;
        if ( userRec != null ) {
            try {
                // After the copy, both password fields are overwritten with the literal, so the
                // stored password value does not reach the form and saveUser can recognise an
                // untouched field.
                PropertyUtils.copyProperties(userform, userRec);
                userform.setAction(action);
                userform.setPassword("SECUREDPASSWORD");
                userform.setPassword2("SECUREDPASSWORD");
            }
            catch (InvocationTargetException e) {
                // A failure inside a getter or setter arrives wrapped; it is unwrapped so the
                // ServletException carries the underlying cause.
                Throwable t = e.getTargetException();
                if (t == null) {
                    t = e;
                }
                throw new ServletException("userform.populate", t);
            }
            catch (Throwable t) {
                throw new ServletException("userform.populate", t);
            }
        }
        // saveUser validates this token, so a save must be submitted from the page built here.
        this.saveToken(request);
        return (mapping.findForward("success"));
    }
}

/*
 * Struts action for the admin console's group pages, choosing list, edit, save or delete from the
 * mapping's parameter. listGroup and editGroup each store a transaction token, and saveGroup and
 * deleteGroup require that token, so a save or delete only succeeds after one of those pages has
 * been shown. editGroup takes the admin and developer-admin accounts out of the group it displays
 * and caches the selectable users in the session under "users". saveGroup always puts the admin
 * back, adds the developer admin to the developer group, and drops that cache. Groups are stored
 * through InternalGroupDatabase and keyed by group name.
 */
package telnovan.es.servlet.adminconsole.action;

import telnovan.es.db.Database;
import telnovan.es.db.DatabaseException;
import telnovan.es.db.GroupMemberRecord;
import telnovan.es.db.GroupRecord;
import telnovan.es.db.GroupRecordComparator;
import telnovan.es.db.InternalDatabase;
import telnovan.es.db.InternalGroupDatabase;
import telnovan.es.db.InternalUserDatabase;
import telnovan.es.db.ServerDatabase;
import telnovan.es.servlet.adminconsole.form.GroupForm;
import telnovan.es.util.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class Group extends Action {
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
    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
            throws Exception {
        // A mapping parameter other than the four known names leaves this null, so the returned
        // forward is null and Struts performs no forward.
        ActionForward forward = null;
        String mappingParameter = mapping.getParameter();
        if ("delete".equals(mappingParameter)) {
            forward = deleteGroup(mapping, form, request, response);
        } else if ("save".equals(mappingParameter)) {
            forward = saveGroup(mapping, form, request, response);
        } else if ("list".equals(mappingParameter)) {
            forward = listGroup(mapping, form, request, response);
        } else if ("edit".equals(mappingParameter)) {
            forward = editGroup(mapping, form, request, response);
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
    protected ActionForward deleteGroup(ActionMapping mapping,
                                        ActionForm form,
                                        HttpServletRequest request,
                                        HttpServletResponse response)
            throws Exception {
        InternalDatabase db = new InternalGroupDatabase();
        ActionErrors errors = new ActionErrors();
        String group = request.getParameter("group");
        // Only the list page's link, which carries the transaction token, deletes.
        if (!isTokenValid(request, true)) {
            // Passing true makes isTokenValid also clear the token, so a second delete from the
            // same page fails until listGroup stores a new one; the error path below does not save
            // a fresh token.
            errors.add(ActionErrors.GLOBAL_ERROR,
                    new ActionError("error.transaction.token"));
        }
        // Make sure we have a group.
        if (null == group) {
            errors.add("group",
                    new ActionError("error.groupdelete.notspecified"));
        }
        // Make sure we aren't deleting the special group.
        if (ServerDatabase.getDeveloperGroupName().equals(group)) {
            // A null group cannot match here because equals(null) is false, so a missing name
            // reports only the not-specified error.
            errors.add("group",
                    new ActionError("error.groupdelete.system"));
        }
        // Go to the input screen if needed.
        if (!errors.empty()) {
            this.saveErrors(request, errors);
            return (new ActionForward(mapping.getInput()));
        }
        // This is reached only with no errors, so group is non-null and is not the developer
        // group.
        db.delete(group);
        return (mapping.findForward("success"));
    }

    /**
     * @param mapping  The ActionMapping used to select this instance
     * @param form     The ActionForm bean for this request (if any)
     * @param request  The HTTP request we are processing
     * @param response The HTTP response we are creating
     * @throws Exception if an exception occurs
     */
    protected ActionForward saveGroup(ActionMapping mapping,
                                      ActionForm form,
                                      HttpServletRequest request,
                                      HttpServletResponse response)
            throws Exception {
        HttpSession session = request.getSession();
        InternalDatabase db = new InternalGroupDatabase();
        ActionErrors errors = new ActionErrors();
        GroupForm groupForm = (GroupForm) form;
        String action = request.getParameter("action");
        // A missing action parameter means a new group; any other value, such as "edit", takes the
        // update branch further down.
        if (action == null) {
            action = "create";
        }
        // Check for cancellation
        if (isCancelled(request)) {
            // Cancellation is tested before the token, so a cancelled form returns success without
            // touching the token or the database.
            return (mapping.findForward("success"));
        }
        // Validate the request parameters specified by the user
        if (!isTokenValid(request)) {
            // An invalid token only records an error. The reset that follows runs either way, so
            // each token is single use, and the error return below saves a new one so the
            // redisplayed form can be submitted again.
            errors.add(ActionErrors.GLOBAL_ERROR,
                    new ActionError("error.transaction.token"));
        }
        // Reset the transaction token.
        this.resetToken(request);
        Database grpmembers = null;
        String groupname = groupForm.getGroupName();
        // Make sure that we don't already have a group with this name.
        try {
            // Uniqueness is checked only when creating; a DatabaseException from the lookup is
            // caught without adding an error, so the save continues if nothing else failed.
            if ("create".equals(action) &&
                    db.select(groupname) != null) {
                // The name is escaped with formatForHtml before it is placed into the error
                // message shown with the form.
                errors.add("groupname",
                        new ActionError("error.groupName.unique",
                                StringUtil.formatForHtml(groupForm.getGroupName())));
            }
        }
        catch (DatabaseException dbe) {
        }
        // Report any errors we have discovered back to the original form.
        if (!errors.empty()) {
            saveErrors(request, errors);
            this.saveToken(request);
            return (new ActionForward(mapping.getInput()));
        }
        // The record passed to insert or update carries only the members gathered here: the fixed
        // accounts first, then the form's selections in form order.
        grpmembers = new Database();
        // add admin to group
        grpmembers.insert(new GroupMemberRecord(ServerDatabase.
                getAdminUserName()));
        // editGroup removes the admin and developer admin before display, so they never come from
        // the form and are restored here instead; the developer admin is added only to the
        // developer group.
        if (ServerDatabase.getDeveloperGroupName().equals(groupForm.
                getGroupName())) {
            grpmembers.insert(new GroupMemberRecord(ServerDatabase.
                    getDevAdminUserName()));
        }
        // add other members
        if (0 < groupForm.getUserMembers().length) {
            String[] members = groupForm.getUserMembers();
            for (int i = 0; i < members.length; i++) {
                grpmembers.insert(new GroupMemberRecord(members[i]));
            }
        }
        GroupRecord newGroupRec = new GroupRecord(groupForm.getGroupName(),
                grpmembers);
        // Any action other than "create" updates the record with this group name.
        if ("create".equals(action)) {
            db.insert(newGroupRec);
        } else {
            db.update(newGroupRec);
        }
        // The form bean is removed from the request or session scope the mapping names, so it does
        // not outlive this save.
        if (mapping.getAttribute() != null) {
            if ("request".equals(mapping.getScope())) {
                request.removeAttribute(mapping.getAttribute());
            } else {
                session.removeAttribute(mapping.getAttribute());
            }
        }
        // Remove the cached user list
        session.removeAttribute("users");
        return (mapping.findForward("success"));
    }

    /**
     * @param mapping  The ActionMapping used to select this instance
     * @param form     The ActionForm bean for this request (if any)
     * @param request  The HTTP request we are processing
     * @param response The HTTP response we are creating
     * @throws Exception if an exception occurs
     */
    protected ActionForward listGroup(ActionMapping mapping,
                                      ActionForm form,
                                      HttpServletRequest request,
                                      HttpServletResponse response)
            throws Exception {
        InternalDatabase db = new InternalGroupDatabase();
        // Obtain the groups and sort them
        Vector groups = db.selectAllRecords();
        // The groups are sorted by GroupRecordComparator before the Vector is exposed to the page
        // as "groups".
        Collections.sort(groups, new GroupRecordComparator());
        request.setAttribute("groups", groups);
        // This token is the one deleteGroup checks, so delete links work only from a freshly
        // listed page.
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
    protected ActionForward editGroup(ActionMapping mapping,
                                      ActionForm form,
                                      HttpServletRequest request,
                                      HttpServletResponse response)
            throws Exception {
        HttpSession session = request.getSession();
        InternalDatabase db = new InternalGroupDatabase();
        String group = request.getParameter("group");
        String action = request.getParameter("action");
        if (action == null) {
            // Without an action parameter the page is a blank create form and no record is read.
            action = "create";
        }
        // Obtain the group
        GroupRecord groupRec = null;
        if (!"create".equals(action)) {
            // For any other action the named group is loaded, and the admin and developer admin
            // are removed from its members so they are not offered for editing; saveGroup adds
            // them back on save.
            groupRec = (GroupRecord) db.select(group);
            try {
                groupRec.m_userMembers.delete(ServerDatabase.
                        getAdminUserName());
            }
            catch (DatabaseException dbe) {
                // A DatabaseException from either removal is only printed to standard output, so a
                // failed removal still lets the page load.
                System.out.println(dbe.getMessage());
            }
            try {
                groupRec.m_userMembers.delete(ServerDatabase.
                        getDevAdminUserName());
            }
            catch (DatabaseException dbe) {
                System.out.println(dbe.getMessage());
            }
        }
        // When no form bean was supplied, one is created and stored under the mapping's attribute
        // name in request or session scope. This is the same place saveGroup later removes it
        // from.
        if (form == null) {
            // Create the form bean.
            form = new GroupForm();
            if ("request".equals(mapping.getScope())) {
                request.setAttribute(mapping.getAttribute(), form);
            } else {
                session.setAttribute(mapping.getAttribute(), form);
            }
        }
        // Copy the contents to the group form bean
        GroupForm groupForm = (GroupForm) form;
        if (groupRec != null) {
            try {
                // copyProperties fills the form from the record's matching bean properties. A
                // failure inside a getter or setter arrives as InvocationTargetException and is
                // unwrapped, so the ServletException carries the underlying cause.
                PropertyUtils.copyProperties(groupForm, groupRec);
                groupForm.setAction(action);
            }
            catch (InvocationTargetException e) {
                Throwable t = e.getTargetException();
                if (t == null) {
                    t = e;
                }
                throw new ServletException("groupform.populate", t);
            }
            catch (Throwable t) {
                throw new ServletException("groupform.populate", t);
            }
        }
        // Populate the list of selectable users, minus the scheduler,
        // admin and developer admin accounts.
        InternalDatabase usersdb = new InternalUserDatabase();
        Vector users = usersdb.selectAllRecords();
        // Vector.remove matches the selected record by equals. The scheduler is never offered, and
        // the admin and developer admin are left out because saveGroup adds them itself.
        users.remove(usersdb.select(ServerDatabase.getSchedulerUserName()));
        users.remove(usersdb.select(ServerDatabase.getAdminUserName()));
        try {
            // Only the developer-admin lookup is guarded; if it throws, the message is printed and
            // the list is built without that removal.
            users.remove(usersdb.select(ServerDatabase.getDevAdminUserName()));
        }
        catch (DatabaseException dbe) {
            System.out.println(dbe.getMessage());
        }
        // The list goes into the session rather than the request, and saveGroup clears it after a
        // successful save.
        session.setAttribute("users", users);
        // saveGroup validates this token, so a save must be submitted from the page built here.
        this.saveToken(request);
        return (mapping.findForward("success"));
    }
}

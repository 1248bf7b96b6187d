/*
 * Struts action that maintains per-resource access control lists, with the operation chosen by the
 * action mapping's parameter. The create and edit setup paths fill the form and the session lists
 * of users, groups and display permissions, then save a transaction token. The save path checks
 * that token, turns the chosen permissions into a permission table and hands off to createAccess
 * or updateAccess. Every write goes through aclUpdate or aclInsert, which retry while the database
 * names a bad user or group. The session lists are cleared again on cancel or after a completed
 * save.
 */
package telnovan.es.servlet.adminconsole.action;

import telnovan.es.db.AclAccessRecord;
import telnovan.es.db.AclPermissionRecord;
import telnovan.es.db.AclRecord;
import telnovan.es.db.Database;
import telnovan.es.db.DatabaseException;
import telnovan.es.db.InternalAclDatabase;
import telnovan.es.db.InternalDatabase;
import telnovan.es.db.InternalDatabaseException;
import telnovan.es.db.InternalGroupDatabase;
import telnovan.es.db.InternalUserDatabase;
import telnovan.es.db.ServerDatabase;
import telnovan.es.servlet.adminconsole.form.ACLAccessCreateForm;
import telnovan.es.servlet.adminconsole.form.ACLAccessEditForm;
import telnovan.es.servlet.util.AclUtil;

import java.lang.reflect.InvocationTargetException;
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

public final class ACLAccess extends Action
{
	/**
	 * Process the specified HTTP request, and create the corresponding HTTP
	 * response (or forward to another web component that will create it).
	 * Return an <code>ActionForward</code> instance describing where and how
	 * control should be forwarded, or <code>null</code> if the response has
	 * already been completed.
	 *
	 * @param mapping The ActionMapping used to select this instance
	 * @param form The optional ActionForm bean for this request (if any)
	 * @param request The HTTP request we are processing
	 * @param response The HTTP response we are creating
	 *
	 * @exception Exception if business logic throws an exception
	 */
	public ActionForward execute(final ActionMapping mapping,
							final ActionForm form,
							final HttpServletRequest request,
							final HttpServletResponse response)
		throws Exception
	{
		ActionForward forward = null;
		// The mapping's parameter fixes the operation, so each operation needs its own mapping; an
		// unknown or missing value matches no branch and null is returned.
		String operation = mapping.getParameter();
		if ("delete".equals(operation)) {
			forward = deleteAccess(mapping, form, request, response);
		} else if ("edit".equals(operation)) {
			forward = editAccess(mapping, form, request, response);
		} else if ("create".equals(operation)) {
			forward = newAccess(mapping, form, request, response);
		} else if ("togglesecurity".equals(operation)) {
			forward = toggleSecurity(mapping, form, request, response);
		} else if ("toggledevelopersecurity".equals(operation)) {
			// The three application toggles share one method and differ only in the application
			// name used as the ACL key.
			forward = toggleApplicationSecurity(mapping, form, request, 
							response, ServerDatabase.getDeveloperApplicationName());
		} else if ("toggleprojectsecurity".equals(operation)) {
			forward = toggleApplicationSecurity(mapping, form, request, 
							response, ServerDatabase.getProjectsApplicationName());
		} else if ("togglerootsecurity".equals(operation)) {
			forward = toggleApplicationSecurity(mapping, form, request, 
									response, ServerDatabase.getRootApplicationName());
		} else if ("save".equals(operation)) {
			forward = saveAccess(mapping, form, request, response);
		}
		return forward;
	}

	/**
	 * HTTP create form
	 * Invoked during HTTP create process.
	 *
	 */
	public ActionForward newAccess(final ActionMapping mapping,
									ActionForm form,
									final HttpServletRequest request,
									final HttpServletResponse response)
		throws Exception
	{
		HttpSession      session       = request.getSession();
		// The "file" request parameter wins; the request attribute is the fallback, and the save,
		// delete and toggle paths in this class set that attribute.
		String file      = request.getParameter("file");
		if (null == file) {
			file = (String) request.getAttribute("file");
		}
		// A blank ACL record for the resource supplies the default field values copied into the
		// form below.
		AclRecord record = new AclRecord(file, false);
		// With no form bean yet, one is made and stored under the mapping's attribute name, in
		// request scope if the mapping says "request" and in session scope otherwise.
		if (form == null) {
			form = new ACLAccessCreateForm();
			if ("request".equals(mapping.getScope())) {
				request.setAttribute(mapping.getAttribute(), form);
			}
			else {
				session.setAttribute(mapping.getAttribute(), form);
			}
		}
		ACLAccessCreateForm accessForm = (ACLAccessCreateForm) form;
		try {
			PropertyUtils.copyProperties(accessForm, record);
		} catch (InvocationTargetException e) {
			// Reflection wraps getter and setter failures, so the underlying cause is unwrapped
			// before rethrowing; the wrapper itself is used only when it carries no target.
			Throwable throwable = e.getTargetException();
			if (throwable == null) {
				throwable = e;
			}
			throw new ServletException("aclaccessform.populate", throwable);
		} catch (Throwable t) {
			throw new ServletException("aclaccessform.populate", t);
		}
		// fill the session with list of users and groups
		InternalDatabase uDb = new InternalUserDatabase();
		// The full user list goes into the session for the selection page, minus the scheduler and
		// admin accounts, which are removed by looking up their records and deleting equal entries
		// from the vector.
		Vector users = uDb.selectAllRecords();
		// remove users who shouldnt be here
		users.remove(uDb.select(ServerDatabase.getSchedulerUserName()));
		users.remove(uDb.select(ServerDatabase.getAdminUserName()));
		session.setAttribute("users", users);
		InternalDatabase gDb = new InternalGroupDatabase();
		session.setAttribute("groups", gDb.selectAllRecords());
		// These three session lists stay until a cancel or a completed save removes them.
		session.setAttribute("availablepermissions", AclUtil.getDisplayPermissions());
		// Save our transaction token
		saveToken(request);
		// Forward control to the success page
		return mapping.findForward("success");
	}

	/**
	 * HTTP edit action
	 * Invoked during HTTP edit process.
	 *
	 */
	protected ActionForward editAccess(final ActionMapping mapping,
									ActionForm form,
									final HttpServletRequest request,
									final HttpServletResponse response)
		throws Exception
	{
		HttpSession      session       = request.getSession();
		InternalDatabase aclDb = new InternalAclDatabase();
		String file      = request.getParameter("file");
		if (null == file) {
			file = (String) request.getAttribute("file");
		}
		// The ACL must already exist here; the user or group named in the request is looked up in
		// its user or group table.
		AclRecord record = (AclRecord) aclDb.select(file);
		String type = null;
		String name = null;
		String user = request.getParameter("user");
		String group = request.getParameter("group");
		AclAccessRecord access = null;
		// A "user" parameter takes precedence over "group" when both are sent.
		if (null != user) {
			//then its a user
			type = "user";
			name = user;
			access = (AclAccessRecord) record.m_accessUsers.select(name);	
		} else if (null != group) {
			//then its a group
			type = "group";
			name = group;
			access = (AclAccessRecord) record.m_accessGroups.select(name);	
		} else {
			//neither a user nor a group was given
			System.err.println("BAD NEWS");			
			System.err.flush();
		}
		if (form == null) {
			form = new ACLAccessEditForm();
			if ("request".equals(mapping.getScope())) {
				request.setAttribute(mapping.getAttribute(), form);
			}
			else {
				session.setAttribute(mapping.getAttribute(), form);
			}
		}
		ACLAccessEditForm accessForm = (ACLAccessEditForm) form;
		accessForm.setName(access.getName());
		// Stored permissions are shown in the form in their display form, and the type and URL are
		// kept so saveAccess and updateAccess can route the save back to the same entry.
		accessForm.setPermissions(AclUtil.translateFromPermissions(access.getPermissions()));
		accessForm.setType(type);
		accessForm.setUrl(file);
		session.setAttribute("availablepermissions", AclUtil.getDisplayPermissions());
		// Save our transaction token
		saveToken(request);
		// Forward control to the success page
		return mapping.findForward("success");
	}

	/**
	 * Save HTTP Access create or edit form stuff
	 * Invoked during HTTP save create or edit process
	 */
	protected ActionForward saveAccess(final ActionMapping mapping,
									final ActionForm form,
									final HttpServletRequest request,
									final HttpServletResponse response)
		throws Exception
	{
		InternalAclDatabase aclDb = new InternalAclDatabase();
		ActionErrors     errors        = new ActionErrors();
		HttpSession      session       = request.getSession();
		// The "action" parameter picks create or edit; with none, create is assumed, and any other
		// value reaches neither branch and yields a null forward.
		String 			operation = request.getParameter("action");
		if (null == operation) {
			operation = "create";
		}
		String url = "";
		String permissions[] = null;
		// Any form that is not a create form is cast to the edit form, so only these two form
		// types can reach this method.
		if (form instanceof ACLAccessCreateForm) {
			url = ((ACLAccessCreateForm) form).getUrl();
			permissions = AclUtil.translateToPermissions(((ACLAccessCreateForm) form).getPermissions());
		} else {
			url = ((ACLAccessEditForm) form).getUrl();
			permissions = AclUtil.translateToPermissions(((ACLAccessEditForm) form).getPermissions());
		}
		// Setting "file" lets the page this request is forwarded to find the same resource again.
		request.setAttribute("file", url);
 		// The chosen permissions are loaded into an in-memory table that is validated below and
 		// then shared by every access record built from this request.
 		Database database = new Database();
		for (int i = 0; i < permissions.length; i++) {
			database.insert(new AclPermissionRecord(permissions[i]));
		}
		// Did we cancel?
		if (isCancelled(request)) {
			session.removeAttribute("users");
			session.removeAttribute("groups");
			session.removeAttribute("availablepermissions");
			return (mapping.findForward("success"));
		}
		// Is the transaction token valid?
		if (!isTokenValid(request)) {
			// The token error is only recorded here; createAccess and updateAccess report it and
			// send the user back to the input page.
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.transaction.token"));
		}
		// Reset the transaction control token
		resetToken(request);
		try {
			// A rejected permission set adds a field error rather than throwing, so all errors
			// gathered so far are reported together.
			aclDb.validateAclPermissionRecords(database.selectAllRecords());
		} catch (InternalDatabaseException e) { 
			errors.add("permissions", new ActionError("error.permissions.exception"));
		}
		ActionForward forward = null;
		if ("create".equals(operation)) {
			forward = createAccess(errors, mapping, aclDb, request, database, session, form);
		} else if ("edit".equals(operation)) {
			forward = updateAccess(errors, mapping, aclDb, request, database, session, form);
		}
		return forward;
	}

	/**
	 * Add an access record
	 * Invoked during HTTP save create process
	 */
	protected ActionForward createAccess(final ActionErrors errors, 
										final ActionMapping mapping,
										final InternalAclDatabase aclDb,
										final HttpServletRequest request,
										final Database database,
										final HttpSession session,
										final ActionForm form)
		throws Exception
	{
		ACLAccessCreateForm accessForm = (ACLAccessCreateForm) form;
        // Report any errors we have discovered so far
        if (!errors.empty()) {
			saveErrors(request, errors);
			saveToken(request);
			return (new ActionForward(mapping.getInput()));
		}
        // Select the acl record, or create it with no access for
		// anyone if it doesn't exist yet
		AclRecord record = null;
		// A failed select is taken to mean the resource has no ACL yet; the new record gives
		// "NONE" to everyone, so only the users and groups added below get access.
		try {
			record = (AclRecord) aclDb.select(accessForm.getUrl());
		} catch (Exception e) {
			record = new AclRecord(accessForm.getUrl(), false);
			record.m_accessAll.m_permissions.insert(new AclPermissionRecord("NONE"));
        }
		// now create the acl access record(s)
		for (int i = 0; i < accessForm.getSelectedUsers().length; i++) {
			AclAccessRecord access = new AclAccessRecord(accessForm.getSelectedUsers()[i], database); 
			putUser(record, access);
		}
		for (int i = 0; i < accessForm.getSelectedGroups().length; i++) {
			AclAccessRecord group = new AclAccessRecord(accessForm.getSelectedGroups()[i], database); 
			putGroup(record, group);
		}
		// An existing key means the record is updated in place; otherwise it is inserted.
		if (aclDb.isValid(record.getPrimaryKey())) {
			aclUpdate(aclDb, record);
		} else {
			aclInsert(aclDb, record);
        }
		// Remove the obsolete form bean
		if (mapping.getAttribute() != null) {
			if ("request".equals(mapping.getScope())) {
				request.removeAttribute(mapping.getAttribute());
			} else {
				session.removeAttribute(mapping.getAttribute());
			}
		}
		session.removeAttribute("users");
		session.removeAttribute("groups");
		session.removeAttribute("availablepermissions");
		// Forward control to the specified success URI
		return (mapping.findForward("success"));
	}

	/**
	 * Edit an access record
	 * Invoked during HTTP save edit process
	 */
	protected ActionForward updateAccess(final ActionErrors errors, 
										final ActionMapping mapping,
										final InternalAclDatabase aclDb,
										final HttpServletRequest request,
										final Database database,
										final HttpSession session,
										final ActionForm form)
		throws Exception
	{
		ACLAccessEditForm accessForm = (ACLAccessEditForm) form;
        // Report any errors we have discovered so far
        if (!errors.empty()) {
			saveErrors(request, errors);
			saveToken(request);
			return (new ActionForward(mapping.getInput()));
		}

		AclRecord record = null;
		// select the record and if it doesnt exist, create it
		try {
			record = (AclRecord) aclDb.select(accessForm.getUrl());
		} catch (Exception e) {
			// Unlike createAccess, a record made here gets no "NONE" entry for everyone.
			record = new AclRecord(accessForm.getUrl(), false);
		}
		AclAccessRecord access = new AclAccessRecord(accessForm.getName(), database); 
		// now create a new acl access record upates the old one
		// or insert a new one
		if ("user".equals(accessForm.getType())) {
			putUser(record, access);
		} else {
			putGroup(record, access);
		}
		if (aclDb.isValid(record.getPrimaryKey())) {
			aclUpdate(aclDb, record);
		} else {
			aclInsert(aclDb, record);
        }
		// Remove the obsolete form bean
		if (mapping.getAttribute() != null) {
			if ("request".equals(mapping.getScope())) {
				request.removeAttribute(mapping.getAttribute());
			} else {
				session.removeAttribute(mapping.getAttribute());
			}
		}
		// Only the permission list is cleared, since the edit setup stores neither user nor group
		// lists.
		session.removeAttribute("availablepermissions");
		// Forward control to the edit success page
		return (mapping.findForward("success"));
	}

	/**
	 * HTTP deletion of user/group access
	 * Invoked during HTTP delete process
	 *
	 */
	protected ActionForward deleteAccess(final ActionMapping mapping,
							final ActionForm form,
							final HttpServletRequest request,
							final HttpServletResponse response)
        throws Exception
    {
		InternalAclDatabase aclDb = new InternalAclDatabase();
		ActionErrors errors = new ActionErrors();
        String url   = request.getParameter("file");
        String group = request.getParameter("group");
        String user = request.getParameter("user");
        // "file" is echoed back as a request attribute so the page forwarded to can show the same
        // resource.
        request.setAttribute("file", url);
        if (null == group && null == user) {
			errors.add("accessdelete", new ActionError("error.accessdelete.notspecified"));
        }
        // only the ACL page's link, which carries the transaction token, deletes
        if (!isTokenValid(request, true)) {
			errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.transaction.token"));
        }
        //complain if it blows up
        if (!errors.empty()) {
            saveErrors(request, errors);
            return new ActionForward(mapping.getInput());
        }
		//get the acl record
		AclRecord record = null;
		// A missing ACL is reported as "file not found" rather than thrown.
		try {
			record = (AclRecord) aclDb.select(url);
		} catch (Exception e) {
			errors.add("accessdelete", new ActionError("error.accessdelete.filenotfound"));
        } 
        //complain if the record was not found
        if (!errors.empty()) {
            saveErrors(request, errors);
            return new ActionForward(mapping.getInput());
        }
		// When both names are given, only the group is removed.
		if (null != group) {
			removeGroup(record, group);
		} else {
			removeUser(record, user);
		}
		//if theres no more users or groups
		if (record.m_accessUsers.size() == 0 && record.m_accessGroups.size() == 0) {
			//delete the access record
			aclDb.delete(record.getPrimaryKey());
		} else {
			//otherwise update out alc access record
			aclUpdate(aclDb, record);
		}
        //send it back with a success msg
        return mapping.findForward("success");
    }

	/**
	 * HTTP toggles security 
	 * Invoked during HTTP toggle security process
	 *
	 */
	protected ActionForward toggleSecurity(final ActionMapping mapping,
							final ActionForm form,
							final HttpServletRequest request,
							final HttpServletResponse response)
        throws Exception
    {
		InternalAclDatabase aclDb = new InternalAclDatabase();
		ActionErrors errors = new ActionErrors();
        // A missing "file" parameter is the only input error here, and it returns to the input
        // page.
        String url   = request.getParameter("file");
        request.setAttribute("file", url);
        if (null == url) {
			errors.add("togglesecurity", new ActionError("error.togglesecurity.resourcenotspecified"));
        }
        //complain if it blows up
        if (!errors.empty()) {
            saveErrors(request, errors);
            return new ActionForward(mapping.getInput());
        }
		//get the acl record
		AclRecord record = null;
		try {
			record = (AclRecord) aclDb.select(url);
			// The flag is flipped and saved. When security had been disabled and aclUpdate reports
			// that it deleted the now empty ACL, control goes to "createsecurity", so the user
			// sets up access entries first.
			boolean disable = record.getDisableSecurity();
			record.setDisableSecurity(!disable);
			if (aclUpdate(aclDb, record) && disable) {
				return mapping.findForward("createsecurity");
			}
		} catch (Exception e) {
			// A missing ACL also leads to "createsecurity", since there is nothing to toggle yet.
			return mapping.findForward("createsecurity");
		} 
        //send it back with a success msg
        return mapping.findForward("success");
    }

	/**
	 * HTTP toggle the security for the entire application
	 * Invoked during HTTP toggle application security process
	 *
	 */
	protected ActionForward toggleApplicationSecurity(final ActionMapping mapping,
							final ActionForm form,
							final HttpServletRequest request,
							final HttpServletResponse response, String url)
        throws Exception
    {
		InternalAclDatabase aclDb = new InternalAclDatabase();
		//get the acl record
		AclRecord record = null;
		try {
			// An existing application ACL has its flag flipped; a failed select inserts a new
			// record for the application name instead.
			record = (AclRecord) aclDb.select(url);
			boolean disable = record.getDisableSecurity();
			record.setDisableSecurity(!disable);
			aclUpdate(aclDb, record);
		} catch (Exception e) {
			aclInsert(aclDb, new AclRecord(url, false));
		} 
        //send it back with a success msg
        return mapping.findForward("success");
    }

	/**
	 * Membership is tested on a dup() copy of the record and the delete is done on the original;
	 * an exception is printed and not rethrown, so the caller carries on with the record as it
	 * stands.
	 */
	private void removeUser(AclRecord record, String user) {
		AclRecord temp = (AclRecord) record.dup();
		try {
			if (temp.m_accessUsers.isValid(user)) {
				record.m_accessUsers.delete(user);
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}
	private void removeGroup(AclRecord record, String group) {
		AclRecord temp = (AclRecord) record.dup();
		try {
			if (temp.m_accessGroups.isValid(group)) {
				record.m_accessGroups.delete(group);
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}
	/**
	 * Updates the group's entry when the name already exists and inserts it otherwise, so a
	 * repeated grant replaces the old permissions instead of adding a duplicate; the test is made
	 * on a dup() copy, and exceptions are printed and not rethrown.
	 */
	private void putGroup(AclRecord record, AclAccessRecord access) {
		AclRecord temp = (AclRecord) record.dup();
		String groupName = access.getPrimaryKey();
		try {
			if (temp.m_accessGroups.isValid(groupName)) {
				record.m_accessGroups.update(access);
			} else {
				record.m_accessGroups.insert(access);
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}
	/**
	 * Same update-or-insert logic as putGroup, applied to the record's user table and keyed on the
	 * access record's primary key.
	 */
	private void putUser(AclRecord record, AclAccessRecord access) {
		AclRecord temp = (AclRecord) record.dup();
		String userName = access.getPrimaryKey();
		try {
			if (temp.m_accessUsers.isValid(userName)) {
				record.m_accessUsers.update(access);
			} else {
				record.m_accessUsers.insert(access);
			}
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	/**
	 * Returns true only when the ACL was deleted after the update because it had no users and no
	 * groups left.
	 */
	protected boolean aclUpdate(InternalAclDatabase aclDatabase, AclRecord record) 
		throws InternalDatabaseException, DatabaseException {
		//retry until all bad users and groups have been removed
		boolean clean = false;
		boolean deleted = false;
		// Each failed update that names a bad user or group removes that entry from the record
		// before the next attempt, so the stored record holds only names the database accepts;
		// other exceptions propagate at once.
		while (!clean) {
			try {
				aclDatabase.update(record);
				clean = true;
			}
			catch (InternalDatabaseException e) {
				if (null != e.getBadUser()) {
					record.m_accessUsers.delete(e.getBadUser());
				}
				if (null != e.getBadGroup()) {
					record.m_accessGroups.delete(e.getBadGroup());
				}
			}
		}
		//acl record will no longer exist if not referenced, so delete it
		if ((record.m_accessGroups.size() < 1) && (record.m_accessUsers.size() < 1) && (!record.getUrl().equals(ServerDatabase.getRootApplicationName())))  {
			aclDatabase.delete(record.getPrimaryKey());
			deleted = true;
		}
		return deleted;
	}

	protected void aclInsert(InternalAclDatabase aclDatabase, AclRecord record) 
		throws DatabaseException {
		//retry until all bad users and groups have been removed
		boolean clean = false;
		// Same retry loop as aclUpdate but without the empty-record delete, so a freshly inserted
		// ACL is kept even if every entry was dropped.
		while (!clean) {
			try {
				aclDatabase.insert(record);
				clean = true;
			}
			catch (InternalDatabaseException e) {
				if (null != e.getBadUser()) {
					record.m_accessUsers.delete(e.getBadUser());
				}
				if (null != e.getBadGroup()) {
					record.m_accessGroups.delete(e.getBadGroup());
				}
			}
		}
	}
}

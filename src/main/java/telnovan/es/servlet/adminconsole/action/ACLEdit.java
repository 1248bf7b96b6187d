/*
 * Struts action that prepares the ACL page for one resource, putting its URL, its
 * security-disabled flag and its user and group access lists into request attributes. A resource
 * with no stored ACL is shown as an empty list with security disabled. A transaction token is
 * saved so that a later delete request from the page can be checked against it.
 */
package telnovan.es.servlet.adminconsole.action;

import telnovan.es.db.AclAccessRecord;
import telnovan.es.db.AclRecord;
import telnovan.es.db.InternalAclDatabase;
import telnovan.es.db.InternalDatabase;
import telnovan.es.servlet.adminconsole.bean.Access;
import telnovan.es.servlet.util.AclUtil;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class ACLEdit extends Action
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
		InternalDatabase aclDb = new InternalAclDatabase();
		String file      = request.getParameter("file");
		// The parameter wins over the request attribute, and that attribute is set by ACLAccess
		// before it forwards.
		if (null == file) {
			file = (String) request.getAttribute("file");
		}
		AclRecord record = null;
		// select the record and if it doesnt exist, create it
		boolean disabled;
		try {
			record = (AclRecord) aclDb.select(file);
			disabled = record.getDisableSecurity();
		} catch (Exception e) {
			record = new AclRecord(file, false);
			disabled = true;
		}
		request.setAttribute("url", file);
		request.setAttribute("disabled", String.valueOf(disabled));
		request.setAttribute("accessUsers", getAccessVector(record.m_accessUsers.selectAllRecords()));
		request.setAttribute("accessGroups", getAccessVector(record.m_accessGroups.selectAllRecords()));
		saveToken(request);
		return mapping.findForward("success");
	}

	/**
	 * Turns stored access records into display beans, with each permission translated for display;
	 * a null vector gives an empty list rather than null.
	 */
	protected Vector getAccessVector (Vector access) {
		Vector accessCopy = new Vector();
		String permissions[];
		if (null != access) {
			for (int i = 0; i < access.size(); i++) {
				Access item = new Access();
				AclAccessRecord record = (AclAccessRecord) access.elementAt(i);
				item.setName(record.getName());
				permissions = AclUtil.translateFromPermissions(record.getPermissions());	
				for (int h = 0; h < permissions.length; h++) { 
					item.addPermission(permissions[h]);
				}
				accessCopy.add(item);
			}
		}
		return accessCopy;
	}
}

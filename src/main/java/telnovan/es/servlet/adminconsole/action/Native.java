/*
 * Struts action that imports operating-system users into the internal user database. The "list"
 * mapping reads native users from ServerDatabase, drops those already stored, caches the rest in
 * the session under "nativeusers" and saves a transaction token. The "save" mapping checks that
 * token, inserts either the single user named in the form or every cached user, then clears the
 * cache. A save therefore depends on an earlier list in the same session.
 */
package telnovan.es.servlet.adminconsole.action;

import telnovan.es.db.InternalDatabase;
import telnovan.es.db.InternalUserDatabase;
import telnovan.es.db.ServerDatabase;
import telnovan.es.db.UserRecord;
import telnovan.es.servlet.adminconsole.bean.NativeUser;
import telnovan.es.servlet.adminconsole.form.NativeUserForm;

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
import org.apache.struts.util.MessageResources;

public final class Native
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
        MessageResources resources = getResources(request);
        HttpSession session = request.getSession();
        InternalDatabase db = new InternalUserDatabase();
        // Action External API Parameter
        String mappingParameter = mapping.getParameter();
        NFDebug.print(524288L, "Native: mappingParameter - " +
                ( mappingParameter == null ? "NULL" : mappingParameter));
        // List the native users that are not yet imported.
        if ( ( null != mappingParameter ) && mappingParameter.equals("list") )
        {
            Vector nativeusers = new Vector();
            // Copy the native users ("name|full name") into bean objects.
            try {
                NFDebug.print(524288L, "Native: List");
                Vector v = ServerDatabase.getNativeUserListing();
                NFDebug.print(524288L, "Native: User Count - " +
                        ( v == null ? "NULL" : new Integer(v.size()) ) );
                // The loop guard tolerates a null listing, which simply produces an empty list.
                for (int i = 0; ( v!=null && i < v.size()); i++){
                    String ulist = (String)v.elementAt(i);
                    if (null != ulist) {
                        NativeUser natuser = new NativeUser();
                        // Each entry is split at its first '|': for "jdoe|John Doe" the user name
                        // is "jdoe" and the full name is "John Doe".
                        String usr = ulist.substring(0, ulist.indexOf("|"));
                        natuser.setUserName(usr);
                        usr = ulist.substring(ulist.indexOf("|") + 1,
                                              ulist.length());
                        natuser.setFullName(usr);
                        nativeusers.add(natuser);
                    }
                }
            }
            catch (UnsatisfiedLinkError usl){
                // UnsatisfiedLinkError is thrown when a native method has no loaded library. It is
                // reported, and the page shows whatever entries were collected before it.
                System.err.println("Native: Unable to retrieve native users.");
            }
            NFDebug.print(524288L, "Native: Post List");
            // removeAll drops each bean that equals some stored record under the bean's equals,
            // which is how users already imported are left out.
            nativeusers.removeAll( db.selectAllRecords() );
            // Copy the contents of this object to the session bean.
            session.setAttribute("nativeusers", nativeusers);
            // The save branch validates this token.
            this.saveToken(request);
            NFDebug.print(524288L, "Native: List Completed");
            return mapping.findForward("success");
        }
        else if ( ( null != mappingParameter ) && mappingParameter.equals("save") )
        {
            ActionErrors errors = new ActionErrors();
            NFDebug.print(524288L, "Native: Starting Save");
            // Check for cancellation
            if (isCancelled(request)) {
                return (mapping.findForward("success"));
            }
            // Validate the request parameters specified by the user
            if (!isTokenValid(request)) {
                errors.add(ActionErrors.GLOBAL_ERROR,
                           new ActionError("error.transaction.token"));
            }
            // Reset the transaction token.
            this.resetToken(request);
            // The token has already been reset even if it was invalid; the error return below
            // saves a new one so the redisplayed page can submit again.
            if (form == null) {
                errors.add(ActionErrors.GLOBAL_ERROR,
                           new ActionError("error.internal.formobject"));
            }
            if (!errors.empty()) {
                NFDebug.print(524288L, "Native: Errors found.");
                saveErrors(request, errors);
                saveToken(request);
                return (new ActionForward(mapping.getInput()));
            }
            NativeUserForm nativeuserform = (NativeUserForm) form;
            Vector newUsers = null;
            // This is the list cached by the list branch; the import works from that cached list,
            // not from a fresh native listing.
            Vector sessionUsers =  (Vector) session.getAttribute("nativeusers");
            Vector tmpUsers = new Vector();
            // Figure out if we're saving one or all
            String saveall = resources.getMessage("button.importall");
            // The submit value decides the scope. If it equals the localized "button.importall"
            // text, every cached user is imported; any other value imports only the first cached
            // bean whose user name matches the form.
            if (!saveall.equals(request.getParameter("submit"))) {
                // create vector of only the user in the form
                for (int i = 0; i < sessionUsers.size(); i++) {
                    NativeUser bean = (NativeUser) sessionUsers.elementAt(i);
                    if (nativeuserform.getUserName().equals(bean.getUserName())) {
                        tmpUsers.add(bean);
                        break;
                    }
                }
                // If no cached bean matches, tmpUsers stays empty and nothing is inserted.
                newUsers = tmpUsers;
            }
            else {
                newUsers = sessionUsers;
            }
            // save the native users for real
            for (int i = 0; i < newUsers.size(); i++) {
                NativeUser bean = (NativeUser) newUsers.elementAt(i);
                // Imported users get a single-space e-mail, the native flag set and an empty
                // password; on later edits User.saveUser keeps the stored password for native
                // users.
                UserRecord newUserRec = new UserRecord(bean.getUserName(),
                                                       bean.getFullName(),
                                                       " ", true, "");
                db.insert(newUserRec);
            }
            NFDebug.print(524288L, "Native: Save Completed");
            // Remove the cached native user list
            session.removeAttribute("nativeusers");
            // Forward control to the appropriate 'success' URI
            return (mapping.findForward("success"));
        }
        // A missing or unknown mapping parameter changes nothing and forwards to success.
        return mapping.findForward("success");
    }
}

/*
 * Lets the admin user shut down the running JVM over HTTP. GET and POST both go through doPost,
 * which checks three things in order: the caller's principal name matches ServerDatabase's admin
 * user name, an authorization parameter is present, and ApplicationServletUtil accepts the
 * request's key. Each failed check writes its numeric code as plain text and stops. On success the
 * fixed check value is written, and a CheckHandler daemon thread exits the process about two
 * seconds later.
 */
package telnovan.es.servlet;

import telnovan.es.db.ServerDatabase;
import telnovan.es.servlet.util.ApplicationServletUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.security.Principal;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ApplicationServlet extends HttpServlet {

    private static final long serialVersionUID = 2633452962726087635L;
    /**
     * Request parameter whose presence is checked before the key itself is verified.
     */
    public static final String AUTHKEY = "authorization";

    /** Creates a new instance of ApplicationServlet */
    public ApplicationServlet() {
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	// GET is handled exactly like POST, so the same three checks apply to either method.
    	doPost(request, response);
    }
    
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // make sure only an admin can use this servlet
    	Principal userPrincipal = request.getUserPrincipal();
    	String reportedUsername = userPrincipal.getName();
    	// Calling equals on the admin name means a null name from the principal fails the match
    	// rather than throwing.
    	if (!ServerDatabase.getAdminUserName().equals(reportedUsername)) {
            System.err.println("ApplicationServlet - Error code 2021");
            returnError(response, "2021");
            return;//don't continue
        }

        if (request.getParameter(AUTHKEY) == null) {
            System.err.println("ApplicationServlet - Error code 2022");
            returnError(response, "2022");
            return;//don't continue
        }

        if (!ApplicationServletUtil.verifyAuthenticationKey(request)) {
            System.out.println("ApplicationServlet - Error code 2023");
            returnError(response, "2023");
            return;//don't continue
        }

        // The check value is written and flushed before the shutdown thread starts, so the client
        // gets its reply while the process is still running.
        returnCheck(response);

        // The constructor starts the thread itself, so the instance need not be kept.
        new CheckHandler();//return the check value, then shut down.
    }

    protected void returnError(HttpServletResponse response, String errorType) {
        try {
            response.setContentType("text/plain");
            OutputStream os = response.getOutputStream();
            os.write(errorType.getBytes());
            os.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println("Unable to return error. (Error: " + ex.getMessage() + ")");
        }
    }

    protected void returnCheck(HttpServletResponse response) {
        try {
            response.setContentType("text/plain");
            OutputStream os = response.getOutputStream();
            os.write("42".getBytes());
            os.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println("Unable to return error. (Error: " + ex.getMessage() + ")");
        }
    }

    /* Shuts down the application in two seconds. */
    class CheckHandler implements Runnable {

        private Boolean lock = new Boolean(false);

        private CheckHandler() {
            Thread t = new Thread(this);
            // As a daemon, this thread alone does not hold the JVM open.
            t.setDaemon(true);
            t.start();
        }

        public void run() {
            int count = 0;
            // Two one-second sleeps. An interrupt only cuts a sleep short and still counts, so the
            // wait can be under two seconds.
            while (count != 2) {
                count++;
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException ie) {
                }
            }

            synchronized (lock) {
                System.exit(0);
            }
        }
    }
}

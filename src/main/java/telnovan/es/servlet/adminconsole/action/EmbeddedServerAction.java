/*
 * Generates a configured EAR for the embedded server as a Struts action dispatched on the mapping
 * parameter. The edit branch only shows the form page. The save branch reads the working
 * directory, server base URL and extra jars from the form, then runs the EAR configurator on the
 * web application's WEB-INF directory into a fresh temp directory. The resulting path and display
 * name go into request attributes for the success page.
 */
package telnovan.es.servlet.adminconsole.action;

import telnovan.es.servlet.adminconsole.form.EmbeddedServerForm;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import netcharts.server.ejb.NCSEarConfigurator;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * builds a configured EAR for the embedded server.
 **/
public final class EmbeddedServerAction extends Action
{

    public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
        throws Exception
    {
        // Extract attributes we will need
            ActionForward forward = null;

                // "forward" holds the ActionForward instance to return by Struts controller
                String parameter = mapping.getParameter();
                // Same dispatch as the config action; an unknown or null parameter returns null,
                // so Struts forwards nowhere.
                if("edit".equals(parameter))
                {
                    // route to edit config
                    forward = editConfig( mapping, form, request, response);
                }
                else if("save".equals(parameter))
                {
                    // route to save config
                    forward =saveEar( mapping, form, request, response);
                }
                else if("success".equals(parameter))
                {
                    // route to success page and store
                    forward = mapping.findForward("success");
                }
            return( forward );
    }

    /**
     * return success page
     **/
    protected ActionForward editConfig( ActionMapping mapping,
                                        ActionForm form,
                                        HttpServletRequest request,
                                        HttpServletResponse response ) throws Exception
    {
        // No form preparation and no token are needed here, and saveEar checks no token.
        return mapping.findForward("success");
    }


    /**
     * Generates the configured EAR from the form settings and forwards to the result page
     **/
    protected ActionForward saveEar(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response
        )
        throws Exception
    {
        // Cancel is checked before the form check, so a cancelled submit never reaches validation.
        if( isCancelled(request) ) return( mapping.findForward("cancel") );

        ActionErrors errors = new ActionErrors();

        // Check the form bean
        if( form == null )
            errors.add( ActionErrors.GLOBAL_ERROR, new ActionError("error.internal.formobject") );

        // Handle validation errors if any
        if( !errors.empty() )
        {
            // Saving a token here has no counterpart check in this class.
            saveErrors(request, errors);
            saveToken(request);
            return( new ActionForward(mapping.getInput()) );
        }

        // ********** Generate the EAR on the server
        String workDir = ((EmbeddedServerForm)form).getWorkingDir();
        String appServerUrl = ((EmbeddedServerForm)form).getAppServerBaseUrl();
        String[] additionalJars = ((EmbeddedServerForm)form).getAdditionalJars();

        // for debug
        System.out.println("additionalJars = " + additionalJars);

        // Each save gets its own directory, so concurrent builds do not overwrite each other's
        // output.
        File tempDir = createTempDirectory();
        String destEarFileName;

        // Fixed template and output names passed to the configurator; only the working directory,
        // URL and jars vary per request.
        String tmpEjbJar = "ncs-ejb-UNCONFIGURED.jar";
        String destEjbJar = "ncs-ejb.jar";
        String tmpEarFile = "NetChartsServer-UNCONFIGURED.ear";
        destEarFileName = "NetChartsServer.ear";
    
        // getRealPath may return null when the web application is not deployed from an expanded
        // directory.
        String inputDir = request.getSession().getServletContext().getRealPath("/WEB-INF");
                

        try
        {
            NCSEarConfigurator.configureEar(inputDir, tempDir.getAbsolutePath(),
                                            workDir, tmpEjbJar, destEjbJar,
                                            tmpEarFile,
                                            destEarFileName, appServerUrl,
                                            additionalJars);

            // Store the download info within the request
            request.setAttribute("fileName", tempDir.getName() + File.separator + destEarFileName);
            // fileName is the temp directory's name joined to the EAR name with the platform
            // separator, for example netcharts-123.tmp/ followed by the EAR name; displayName is
            // the EAR name alone.
            request.setAttribute("displayName", destEarFileName);
        } 
        catch (IOException ex)
        {
            // Only IOException becomes the error page with its message; other exceptions propagate
            // to Struts.
            request.setAttribute("errMsg", ex.getMessage());
            return( mapping.findForward( "error" ) );
        } 
        return( mapping.findForward( "success" ) );
    }



    /**
     * Create a temporary directory.
     * @return the File object for the temp directory
     */
    private File createTempDirectory()
	throws IOException
    {
	File temp;
	// createTempFile reserves a unique name in the system temp directory; the file is deleted and
	// a directory of the same name is made in its place.
	temp = File.createTempFile("netcharts-", ".tmp");
	// reserve a unique name with a temp file, then replace the file
	// with a directory of the same name
	String tempFileName = temp.getName();
	File tempParent = temp.getParentFile();
	temp.delete();
	temp = new File(tempParent, tempFileName);
	temp.mkdir();
	// deleteOnExit marks the directory for removal when the JVM exits.
	temp.deleteOnExit();
	return temp;
    }


    // **********************************************************
    protected String trueFalse( String input ) {
        String res = "false";
        // Returns "true" only for "on" or "true" in any case; everything else, including null,
        // gives "false".
        if((null != input) && ("on".equalsIgnoreCase(input) || "true".equalsIgnoreCase(input))) res = "true";
        return res;
    }
    // **********************************************************

}

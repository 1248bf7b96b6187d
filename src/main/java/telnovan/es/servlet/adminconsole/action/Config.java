/*
 * Serves the admin console's configuration page as a Struts action whose mapping parameter chooses
 * edit, save or success. Edit copies every parameter in the shared ConfigAccess map into the
 * form's matching bean properties, including the sibling Disabled and Description properties, then
 * saves a transaction token. Save checks that token, reads every String getter of the form by
 * introspection and maps each back to a parameter name by stripping the suffix. It then updates or
 * creates that parameter in the shared map, writes the configuration and removes the form bean.
 * Edit must therefore run before save in the same session, or the token check fails.
 */
package telnovan.es.servlet.adminconsole.action;

import telnovan.es.servlet.adminconsole.form.ServerConfigForm;
import telnovan.es.util.BeanUtil;
import telnovan.es.util.ConfigAccess;
import telnovan.es.util.ConfigParameter;
import telnovan.es.util.NameValuePair;
import telnovan.es.util.StringUtil;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Enumeration;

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

/**
 * handles editing / saving a config
 **/
public final class Config extends Action
{
    // format strings
    public final static String DATE_FORMAT = "MM/dd/yyyy";
    /**
     * Format hints kept as public constants; the time hint gives hours 0 to 23 and minutes 0 to
     * 59.
     */
    public final static String TIME_FORMAT = "xx:yy  xx={0,1,...,23};yy={0,1,...,59}";
    public final static String BOOLEAN_FORMAT = "true | false";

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
        // The mapping's parameter from the Struts configuration picks the branch; any other value,
        // including null, leaves forward null, which Struts treats as the response having been
        // handled by the action.
        if ("edit".equals(parameter)) {
            // route to edit config
            forward = editConfig( mapping, form, request, response);
        }
        else if("save".equals(parameter)){
            // route to save config
            forward =saveConfig( mapping, form, request, response);
        }
        else if("success".equals(parameter))
        {
            // route to success page and store
            forward = mapping.findForward("success");
        }
        return (forward);
    }

    /**
     * fill the form from the configuration and return success page
     **/
    protected ActionForward editConfig( ActionMapping mapping,
                                        ActionForm form,
                                        HttpServletRequest request,
                                        HttpServletResponse response ) throws Exception
    {
        // Extract attributes we will need
        HttpSession session = request.getSession();

        // Is there a form bean associated with this mapping?
        if (form == null) {
            // Create and add a new form bean instance
            form = new ServerConfigForm();
            // A form bean created here is stored under the mapping's attribute name, in request
            // scope only for the value "request" and in session scope otherwise, so the page
            // behind the success forward finds it.
            if ("request".equals(mapping.getScope())) {
                request.setAttribute(mapping.getAttribute(), form);
            }
            else {
                session.setAttribute(mapping.getAttribute(), form);
            }
        }
        ServerConfigForm frm = (ServerConfigForm) form;

        //get all params
        Enumeration enu = ConfigAccess.getInstance().getParameters().elements();
        // Every stored parameter is offered to the form; a name with no matching property is
        // skipped because NoSuchMethodException is swallowed, so the form only shows properties it
        // declares.
        while(enu.hasMoreElements()){
            NameValuePair nvp = (NameValuePair) enu.nextElement();
            String name = ConfigAccess.toInitLower(nvp.getName());

            //set value
            try{
                PropertyUtils.setSimpleProperty( frm, name, nvp.getValue() );
            }catch(NoSuchMethodException nsme){/*no property*/}

            //disabled
            if(nvp instanceof ConfigParameter){
                String disabled = ((ConfigParameter) nvp).getDisabled();
                try{
                    // For a parameter named port this sets portDisabled to "true" or "false" via
                    // trueFalse, so a stored "on" also shows as "true".
                    PropertyUtils.setSimpleProperty( frm, name + DISABLED, trueFalse(disabled));
                }catch(NoSuchMethodException nsme){/*no property*/}
            }

            //description
            try{
                // Descriptions are shown but never written back; saveConfig leaves the stored
                // description as it was.
                PropertyUtils.setSimpleProperty( frm, name + DESCRIPTION, nvp.getDescription());
            }catch(NoSuchMethodException nsme){/*no property*/}

        }

        //no errors => save the token
        saveToken(request);

        // The token saved just above is the one saveConfig checks, so the edit page has to be
        // rendered before a save can pass.
        return mapping.findForward("success");
    }


    /**
     * Saves the global configuration
     **/
    protected ActionForward saveConfig(ActionMapping mapping,
                                       ActionForm form,
                                       HttpServletRequest request,
                                       HttpServletResponse response
    )
        throws Exception
    {
        // Extract attributes we will need
        HttpSession session = request.getSession();
        ActionErrors errors = new ActionErrors();

        // Perform cancel
        if(isCancelled(request))
        {
            return( mapping.findForward("cancel") );
        }

        // Validate the request parameters specified by the user
        if(!isTokenValid(request))
        {
            // A missing or stale token, for example from a double submit or a save without a prior
            // edit, becomes a global error; the token is reset either way, so one submission
            // cannot pass twice.
            errors.add(ActionErrors.GLOBAL_ERROR,
                       new ActionError("error.transaction.token"));
        }
        // reset the token
        resetToken(request);

        // Check the form bean
        if(form == null)
        {
            errors.add(ActionErrors.GLOBAL_ERROR,
                       new ActionError("error.internal.formobject"));
        }


        // Handle validation errors if any
        if( !errors.empty() )
        {
            // A fresh token is saved on error so the user can submit again from the input page.
            saveErrors(request, errors);
            saveToken(request);
            return( new ActionForward(mapping.getInput()) );
        }

        // Update the configuration bean using the general settings information
        ServerConfigForm frm = (ServerConfigForm) form;
        // Introspection lists every bean property of the form's runtime class; only zero-argument
        // getters returning String are used, which excludes getClass.
        BeanInfo bi = Introspector.getBeanInfo(form.getClass());
        PropertyDescriptor[] pd = bi.getPropertyDescriptors();
        for(int i=0;i<pd.length;i++)
        {
            Method m = pd[i].getReadMethod();
            if(m != null)
            {
                Class[] args = m.getParameterTypes();
                Class returnType = m.getReturnType();
                if((args != null)&&(args.length == 0))
                {
                    if(String.class.isAssignableFrom(returnType))
                    {
                        String methodName = m.getName();
                        methodName = BeanUtil.removePrefix( methodName, "get" );

                        // strip the Disabled / Description suffix to get the parameter name
                        String paramName = getPropertyName(methodName);

                        // getPropertyName returns null only for a null name, so every String
                        // getter reaches this block; getPortDisabled and getPortDescription both
                        // map to the parameter port.
                        if( null != paramName )
                        {
                            String paramValue = null;
                            try
                            {
                                paramValue = (String) m.invoke( form, null );

                                int type = getType(methodName);
                                NameValuePair nvp = (NameValuePair) ConfigAccess.getInstance().getParameters().get(paramName);
                                // A name absent from the shared map gets a new ConfigParameter, so
                                // any String form property with no stored counterpart adds a
                                // parameter on save.
                                if(null == nvp) nvp = new ConfigParameter();

                                nvp.setName(paramName);
                                // Only plain value properties change the value and only Disabled
                                // properties change the flag; a Description property merely
                                // re-puts the existing entry.
                                if(TYPE_PROPERTY == type)
                                    nvp.setValue(paramValue);
                                else if((TYPE_DISABLED == type)&&(nvp instanceof ConfigParameter))
                                    ((ConfigParameter) nvp).setDisabled(trueFalse(paramValue));

                                ConfigAccess.getInstance().getParameters().put( paramName, nvp);
                            }
                            catch( Throwable ite )
                            {
                                // The first failure of any kind, such as a ClassCastException from
                                // the map, ends the loop with an error keyed by parameter name
                                // under message key error.<name>.set, with value and message
                                // HTML-escaped; entries already put stay changed in memory but are
                                // not written.
                                errors.add( paramName,
                                            new ActionError("error." + paramName + ".set",
                                                             StringUtil.formatForHtml(paramValue),
                                            StringUtil.formatForHtml(ite.getMessage()) ) );

                                saveErrors(request, errors);
                                saveToken(request);
                                return( new ActionForward(mapping.getInput()) );
                            }
                        }
                    }
                }
            }
        } // end for

        // Reached only after every property was copied without error.
        ConfigAccess.getInstance().write();


        // Remove the obsolete form bean
        if (mapping.getAttribute() != null) {
            // The form bean is removed from the scope named by the mapping, the same rule
            // editConfig used when storing it.
            if ("request".equals(mapping.getScope()))
                request.removeAttribute(mapping.getAttribute());
            else
                session.removeAttribute(mapping.getAttribute());
        }

        return( mapping.findForward( "success" ) );
    }

    // **************************************

    protected int getType(String name){
        // For example "portDisabled" gives TYPE_DISABLED, "portDescription" TYPE_DESCRIPTION and
        // "port" TYPE_PROPERTY.
        if(null == name) return TYPE_UNKNOWN;

        if(name.endsWith(DISABLED)) return TYPE_DISABLED;
        if(name.endsWith(DESCRIPTION)) return TYPE_DESCRIPTION;
        return TYPE_PROPERTY; //=> value
    }

    protected String getPropertyName(String name){
        if( null == name ) return name;

        // For example "portDisabled" gives "port"; a name without either suffix is returned
        // unchanged.
        if(name.endsWith(DISABLED)) return name.substring(0 , name.indexOf(DISABLED));
        if(name.endsWith(DESCRIPTION)) return name.substring(0 , name.indexOf(DESCRIPTION));
        return name; //=> value property
    }

    // **********************************************************

    protected String trueFalse(String input){
        String res = "false";
        // HTML checkboxes submit "on", so "on" or "true" in any case gives "true"; null, empty or
        // anything else gives "false".
        if((null !=input) && ("on".equalsIgnoreCase(input) || "true".equalsIgnoreCase(input))) res = "true";
        return res;
    }

    // **********************************************************

    protected static String DISABLED =  "Disabled";
    /**
     * Suffixes shared by editConfig, getType and getPropertyName, so form property names must use
     * exactly this spelling.
     */
    protected static String DESCRIPTION = "Description";

    // *****************************************************************

    protected static int TYPE_UNKNOWN = -1;
    /**
     * TYPE_UNKNOWN is returned only for a null name, which saveConfig never passes.
     */
    protected static int TYPE_PROPERTY = 1;
    protected static int TYPE_DISABLED = 2;
    protected static int TYPE_DESCRIPTION = 3;
}

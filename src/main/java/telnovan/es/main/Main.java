/*
 * Starts an embedded Tomcat that serves src/main/webapp at the root context, uses the internal
 * user realm and a fresh temporary base directory, and listens on the configured port. The welcome
 * files are published after start, and then the thread blocks until the server stops.
 */
package telnovan.es.main;

import telnovan.es.util.ConfigAccess;
import telnovan.es.util.ConfigParameter;

import java.io.File;
import java.nio.file.Files;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * Starts the server: an embedded Tomcat with the web application of src/main/webapp on the
 * HttpPort of the settings file.
 */
public class Main {

    /** The document root that resources are resolved against: the web application folder. */
    public static String m_agentContext;

    public static void main(String[] args) throws Exception {
        // Relative to the working directory, so the server must be started from the project
        // folder.
        m_agentContext = new File("src/main/webapp").getAbsolutePath();
        ConfigParameter port = (ConfigParameter) ConfigAccess.getInstance().getParameters().get("HttpPort");
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(Files.createTempDirectory("telnovan-tomcat").toString());
        // a disabled port falls back to the default
        tomcat.setPort(port == null || "true".equals(port.getDisabled()) ? 8080 : Integer.parseInt(port.getValue().trim()));
        // Creates the default connector with the port set just above, so it must follow setPort.
        tomcat.getConnector();
        Context context = tomcat.addWebapp("", m_agentContext);
        // The realm is set before start, so logins use the internal user database from the first
        // request.
        context.setRealm(new InternalUserRealm());
        // the struts jar's manifest names jars that don't exist
        ((StandardJarScanner) context.getJarScanner()).setScanManifest(false);
        tomcat.start();
        // Tomcat 9 no longer sets the welcome files attribute that TelnoVanServlet reads.
        context.getServletContext().setAttribute("org.apache.catalina.WELCOME_FILES", context.findWelcomeFiles());
        // Blocks the main thread until the server is told to shut down.
        tomcat.getServer().await();
    }
}

package telnovan.es.servlet;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.net.URL;
import java.net.URLConnection;

/**
 * Asks the server to shut down, polls until it answers again, then sends the browser to the
 * success page.
 */
public class ShutDownApp extends Applet implements Runnable {

    String credentials = "";

    public void init() {
        // Parameter "A" is sent unchanged as the Basic credentials on every request.
        credentials = getParameter("A");
    }

    public void start() {
        new Thread(this).start();
    }

    public void run() {

        // Ask the server to shut down.
        try {
            URLConnection urlc = new URL(getCodeBase(), "/Admin/restart/ShutdownServer.jsp").openConnection();
            urlc.setRequestProperty("Authorization", "Basic " + credentials);
            urlc.connect();
            // Reading the stream is what makes the request happen. Failures are ignored because
            // the server may drop the connection while stopping.
            urlc.getInputStream().close();
        } catch (Exception ex) {
        }

        // Waits five seconds before polling so the old server has time to go down.
        try { Thread.sleep(5000); } catch (Exception e) {};

        // Try to call the RestartSuccess.jsp page on a regular basis.
        // As soon as it comes back, you know the server is back up.
        boolean done = false;
        URL u = null;
        while (!done) {
            try {
            	String newPortParam = getParameter("newPort");
                URL newDocUrl = getCodeBase();
                // An empty newPort keeps the code base's port.
                int newPort = (newPortParam.equals("") ? newDocUrl.getPort() : Integer.parseInt(newPortParam));
                // Protocol, host and file are taken from the code base and only the port can
                // change. The absolute path then replaces the file.
                u = new URL(new URL(newDocUrl.getProtocol(), newDocUrl.getHost(), newPort, newDocUrl.getFile()), "/Admin/restart/RestartSuccess.jsp");
                URLConnection urlc = u.openConnection();
                urlc.setRequestProperty("Authorization", "Basic " + credentials);
                urlc.connect();
                urlc.getInputStream().close();
                done = true;
            } catch (Exception ex) {
            }

            // There is no attempt limit; polling repeats every second until a request succeeds.
            if (!done) try { Thread.sleep(1000); } catch (Exception e) {};
        }

        // Send the browser off to its next page.
        getAppletContext().showDocument(u);
    }

    public void paint(Graphics g) {
        g.setColor(Color.white);
        g.fillRect(0, 0, 450, 200);
        g.setColor(Color.black);
        g.setFont(new Font("Helvetica", Font.BOLD, 12));
        g.drawString("NetCharts Server is now restarting....", 6, 18);
        g.setFont(new Font("Helvetica", Font.BOLD, 10));
        g.drawString("Please standby - a message will display when restart is complete.", 6, 45);
    }
}

/*
 * startServer copies conf/server.cfg into the temporary folder with HttpPort set to a free port,
 * and points the telnovan.data and telnovan.config properties there. It then runs Main on a daemon
 * thread and polls the root page until it answers. Every Client talks to that shared static port
 * through send, which adds BASIC credentials and the session cookie it last received. submit first
 * reads the transaction token off the form page and posts it along with the fields.
 */
package telnovan.es;

import telnovan.es.main.Main;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;

/**
 * Starts the server once for all tests, on a free port with its data and settings in a temporary
 * folder, and talks HTTP to it as a browser would.
 */
public abstract class ServerTestSupport {

    protected static int port;
    protected static File dir;

    @BeforeClass
    public static synchronized void startServer() throws Exception {
        // A set dir means an earlier test class already started the server; the fields are static
        // and the method synchronized, so one server serves every subclass in the JVM.
        if (dir != null) {
            return;
        }
        dir = Files.createTempDirectory("telnovan-test").toFile();
        // Port 0 lets the system pick a free port; the socket is closed so the server can bind
        // that port itself.
        ServerSocket socket = new ServerSocket(0);
        port = socket.getLocalPort();
        socket.close();
        File config = new File(dir, "server.cfg");
        String settings = new String(Files.readAllBytes(new File("conf/server.cfg").toPath()), StandardCharsets.UTF_8);
        // Every HttpPort=<digits> setting is rewritten to the chosen port, and all other settings
        // are kept unchanged.
        Files.write(config.toPath(), settings.replaceAll("HttpPort=\\d+", "HttpPort=" + port).getBytes(StandardCharsets.UTF_8));
        // Both properties are set before the server thread starts, so they are in place whenever
        // it reads them.
        System.setProperty("telnovan.data", new File(dir, "data").getPath());
        System.setProperty("telnovan.config", config.getPath());
        Thread server = new Thread() {
            public void run() {
                try {
                    Main.main(new String[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // A daemon thread does not keep the JVM alive, so the test run can end without stopping
        // the server.
        server.setDaemon(true);
        server.start();
        // The loop makes up to 300 tries 100 ms apart, about 30 seconds in all, before giving up.
        for (int i = 0; i < 300; i++) {
            try {
                // An anonymous client is used; a 302 from the root counts as ready, while any
                // other status or a refused connection means try again.
                if (new Client(null, null).get("/").status == 302) {
                    return;
                }
            } catch (IOException e) {
                // not up yet
            }
            Thread.sleep(100);
        }
        throw new IllegalStateException("the server did not start");
    }

    protected static Client admin() {
        return new Client("Administrator", "admin");
    }

    public static class Reply {
        public int status;
        public String body;
        public String location;
    }

    /** A browser: BASIC login, its own session cookie. */
    public static class Client {
        private final String auth;
        /**
         * Only the name=value part of the last Set-Cookie received is kept; it stays null until
         * the server sets one.
         */
        private String cookie;

        public Client(String user, String password) {
            auth = user == null ? null : Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        }

        public Reply get(String path) throws IOException {
            return send(path, null);
        }

        /** Posts name, value, name, value... */
        public Reply post(String path, String... form) throws IOException {
            StringBuilder body = new StringBuilder();
            // Arguments are read as pairs: post(p, "a", "1", "b", "x y") sends a=1&b=x+y, and an
            // odd count throws on the missing value.
            for (int i = 0; i < form.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(URLEncoder.encode(form[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(form[i + 1], "UTF-8"));
            }
            return send(path, body.toString());
        }

        /** Opens a form page, then posts the form with the transaction token the page carries. */
        public Reply submit(String formPage, String action, String... form) throws IOException {
            // The page is fetched with this client's cookie, so the token belongs to its session;
            // when no token is found, an empty one is posted.
            Matcher m = Pattern.compile("name=\"org.apache.struts.taglib.html.TOKEN\" value=\"(\\w+)\"").matcher(get(formPage).body);
            String[] withToken = new String[form.length + 2];
            System.arraycopy(form, 0, withToken, 0, form.length);
            withToken[form.length] = "org.apache.struts.taglib.html.TOKEN";
            withToken[form.length + 1] = m.find() ? m.group(1) : "";
            return post(action, withToken);
        }

        private Reply send(String path, String form) throws IOException {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
            // Redirects are not followed, so tests see the 302 and its Location themselves.
            c.setInstanceFollowRedirects(false);
            c.setRequestProperty("Accept", "text/html");
            if (auth != null) {
                c.setRequestProperty("Authorization", "Basic " + auth);
            }
            if (cookie != null) {
                c.setRequestProperty("Cookie", cookie);
            }
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = c.getOutputStream();
                out.write(form.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            Reply reply = new Reply();
            reply.status = c.getResponseCode();
            reply.location = c.getHeaderField("Location");
            String setCookie = c.getHeaderField("Set-Cookie");
            if (setCookie != null) {
                cookie = setCookie.split(";")[0];
            }
            // For status 400 and above, getInputStream throws, so the body comes from the error
            // stream, which may be null.
            InputStream in = reply.status < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[8192];
                for (int n = in.read(buf); n != -1; n = in.read(buf)) {
                    bytes.write(buf, 0, n);
                }
                in.close();
            }
            // ISO-8859-1 maps each byte to one character, so decoding never fails, though UTF-8
            // text beyond ASCII shows up as several characters.
            reply.body = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
            return reply;
        }
    }
}

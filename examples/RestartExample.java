/*
 * Does the browser's part for the restart applet ShutDownApp, whose host (a browser with a Java
 * plug-in) no longer exists: gives it its parameters and code base, starts it and prints the
 * page it sends the browser to.
 *
 * java -cp target/classes examples/RestartExample.java URL CREDENTIALS [NEWPORT]
 *   URL          the running server, e.g. http://localhost:8080/
 *   CREDENTIALS  base64 of user:password
 *   NEWPORT      the port the server comes back on, when it changes
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

import telnovan.es.servlet.ShutDownApp;

public class RestartExample {

    public static void main(String[] args) throws Exception {
        // an Applet can't be made headless; it is never shown, so no display is needed
        System.setProperty("java.awt.headless", "false");
        final URL codeBase = new URL(args[0]);
        final String credentials = args[1];
        final String newPort = args.length > 2 ? args[2] : "";
        final CountDownLatch shown = new CountDownLatch(1);
        final Object[] host = new Object[1];
        InvocationHandler browser = new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] a) {
                switch (method.getName()) {
                    case "getParameter": return "A".equals(a[0]) ? credentials : "newPort".equals(a[0]) ? newPort : null;
                    case "getCodeBase": case "getDocumentBase": return codeBase;
                    case "getAppletContext": return host[0];
                    case "isActive": return Boolean.TRUE;
                    case "showDocument":
                        System.out.println("showDocument " + a[0]);
                        shown.countDown();
                        return null;
                    default: return null;
                }
            }
        };
        ClassLoader loader = RestartExample.class.getClassLoader();
        host[0] = Proxy.newProxyInstance(loader, new Class<?>[] {AppletContext.class}, browser);
        ShutDownApp applet = new ShutDownApp();
        applet.setStub((AppletStub) Proxy.newProxyInstance(loader, new Class<?>[] {AppletStub.class}, browser));
        applet.init();
        applet.start();
        shown.await();
    }
}

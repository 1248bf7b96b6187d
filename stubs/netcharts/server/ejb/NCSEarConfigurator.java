/*
 * Stand-in for the outside library class netcharts.server.ejb.NCSEarConfigurator, which can't be
 * had: only the member this project calls. It copies the template EAR, writing its EJB jar under
 * the new name with the working folder and application server URL added to it
 * (META-INF/server.properties), and adds each additional jar that is named.
 */
package netcharts.server.ejb;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class NCSEarConfigurator {

    public static void configureEar(String inputDir, String outputDir, String workDir,
                                    String tmpEjbJar, String destEjbJar, String tmpEarFile,
                                    String destEarFile, String appServerUrl,
                                    String[] additionalJars) throws IOException {
        ZipInputStream ear = new ZipInputStream(new FileInputStream(new File(inputDir, tmpEarFile)));
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(outputDir, destEarFile)));
        try {
            for (ZipEntry e = ear.getNextEntry(); e != null; e = ear.getNextEntry()) {
                if (e.getName().equals(tmpEjbJar)) {
                    out.putNextEntry(new ZipEntry(destEjbJar));
                    configureEjbJar(ear, out, workDir, appServerUrl);
                } else {
                    out.putNextEntry(new ZipEntry(e.getName()));
                    copy(ear, out);
                }
                out.closeEntry();
            }
            for (int i = 0; additionalJars != null && i < additionalJars.length; i++) {
                if (additionalJars[i].trim().length() == 0) {
                    continue; // a field left blank
                }
                File jar = new File(additionalJars[i]);
                InputStream in = new FileInputStream(jar);
                try {
                    out.putNextEntry(new ZipEntry(jar.getName()));
                    copy(in, out);
                    out.closeEntry();
                } finally {
                    in.close();
                }
            }
        } finally {
            ear.close();
            out.close();
        }
    }

    private static void configureEjbJar(InputStream in, OutputStream out, String workDir,
                                        String appServerUrl) throws IOException {
        ByteArrayOutputStream template = new ByteArrayOutputStream();
        copy(in, template);
        ZipInputStream jar = new ZipInputStream(new ByteArrayInputStream(template.toByteArray()));
        ZipOutputStream configured = new ZipOutputStream(out);
        for (ZipEntry e = jar.getNextEntry(); e != null; e = jar.getNextEntry()) {
            configured.putNextEntry(new ZipEntry(e.getName()));
            copy(jar, configured);
            configured.closeEntry();
        }
        Properties settings = new Properties();
        settings.setProperty("workingDir", workDir);
        settings.setProperty("appServerUrl", appServerUrl);
        configured.putNextEntry(new ZipEntry("META-INF/server.properties"));
        settings.store(configured, null);
        configured.closeEntry();
        configured.finish();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[4096];
        for (int n = in.read(buf); n != -1; n = in.read(buf)) {
            out.write(buf, 0, n);
        }
    }
}

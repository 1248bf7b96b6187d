/*
 * Loads the settings file once into a table of ConfigParameter objects keyed by name, and writes
 * the table back on demand. The constructor reads line by line and holds the last description line
 * until the next parameter claims it. getInstance creates the shared object on its first call, and
 * write replaces the file's contents with the table sorted by name.
 */
package telnovan.es.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server settings file (system property telnovan.config, default conf/server.cfg): a
 * "# description" line above each "Name=value", written "#Name=value" when disabled.
 */
public class ConfigAccess {

    /**
     * Group 1 is "#" when the parameter is disabled, group 2 the name, which must start with a
     * letter, and group 3 the value to the end of the line, possibly empty. "# Port of the server"
     * fails to match because of the space, so it is taken as a description.
     */
    private static final Pattern PARAMETER = Pattern.compile("(#?)([A-Za-z][A-Za-z0-9_.]*)=(.*)");
    private static ConfigAccess instance;

    private final File file;
    private final Hashtable parameters = new Hashtable();

    ConfigAccess(File file) throws IOException {
        this.file = file;
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            // A blank or other line keeps a pending description, a second "#" line replaces it,
            // and a parameter uses it up.
            String description = null;
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                Matcher m = PARAMETER.matcher(line.trim());
                if (m.matches()) {
                    ConfigParameter p = new ConfigParameter();
                    p.setName(m.group(2));
                    p.setValue(m.group(3));
                    // String.valueOf gives "true" or "false", the same strings ConfigParameter
                    // uses.
                    p.setDisabled(String.valueOf(m.group(1).length() > 0));
                    p.setDescription(description);
                    // A name seen twice keeps its last line.
                    parameters.put(p.getName(), p);
                    description = null;
                } else if (line.startsWith("#")) {
                    // Tested on the untrimmed line, so an indented "# text" is ignored rather than
                    // taken as a description.
                    description = line.substring(1).trim();
                }
            }
        } finally {
            in.close();
        }
    }

    public static synchronized ConfigAccess getInstance() throws IOException {
        if (instance == null) {
            // The property is read only on the first successful call. If the file can't be read,
            // instance stays null and the next call tries again.
            instance = new ConfigAccess(new File(System.getProperty("telnovan.config", "conf/server.cfg")));
        }
        return instance;
    }

    /** The parameters by name, each a NameValuePair. */
    public Hashtable getParameters() {
        return parameters;
    }

    /** Writes the parameters back to the settings file. */
    public synchronized void write() throws IOException {
        PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
        try {
            // Names come out sorted, and lines that were neither a parameter nor its description
            // are not written back.
            for (Iterator i = new TreeSet(parameters.keySet()).iterator(); i.hasNext();) {
                NameValuePair p = (NameValuePair) parameters.get(i.next());
                if (p.getDescription() != null) {
                    out.println("# " + p.getDescription());
                }
                // Only a ConfigParameter can be disabled; any other NameValuePair in the table is
                // written enabled.
                boolean disabled = p instanceof ConfigParameter
                    && Boolean.valueOf(((ConfigParameter) p).getDisabled()).booleanValue();
                out.println((disabled ? "#" : "") + p.getName() + "=" + p.getValue());
            }
        } finally {
            out.close();
        }
    }

    /** "HttpPort" gives "httpPort". */
    public static String toInitLower(String name) {
        return name.length() == 0 ? name : Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }
}

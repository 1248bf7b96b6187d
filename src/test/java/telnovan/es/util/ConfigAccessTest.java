/*
 * Writes a one-parameter settings file, marks HttpPort disabled through ConfigAccess, and saves
 * it. It then reads the file with a new ConfigAccess to check that the flag, the value and the
 * description all survive.
 */
package telnovan.es.util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ConfigAccessTest {

    @Test
    public void aDisabledParameterIsWrittenAndReadBack() throws Exception {
        File file = File.createTempFile("server", ".cfg");
        Files.write(file.toPath(), "# The port\nHttpPort=8080\n".getBytes(StandardCharsets.UTF_8));
        ConfigAccess config = new ConfigAccess(file);
        ((ConfigParameter) config.getParameters().get("HttpPort")).setDisabled("true");
        config.write();
        ConfigParameter read = (ConfigParameter) new ConfigAccess(file).getParameters().get("HttpPort");
        assertEquals("true", read.getDisabled());
        assertEquals("8080", read.getValue());
        // The description is the comment line just above the parameter, without its leading "# ".
        assertEquals("The port", read.getDescription());
    }
}

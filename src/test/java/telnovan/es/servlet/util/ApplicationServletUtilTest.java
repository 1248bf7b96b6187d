/*
 * Checks that encryptionMessage and decryptionMessage give back text holding 7-, 8- and 9-bit
 * characters, from '~' up to U+01FF.
 */
package telnovan.es.servlet.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ApplicationServletUtilTest {

    @Test
    public void sevenEightAndNineBitCharactersComeBack() {
        String message = "a~\u00e9\u00ff\u0100\u01ff";
        assertEquals(message, ApplicationServletUtil.decryptionMessage(ApplicationServletUtil.encryptionMessage(message)));
    }
}

/*
 * Stand-in for the outside library class netcharts.util.NFDebug, which can't be had: prints a
 * debug message when its flag is switched on in the system property "nfdebug" (a decimal bit
 * mask), else nothing.
 */
package netcharts.util;

public class NFDebug {

    public static void print(long flag, String message) {
        if ((Long.getLong("nfdebug", 0L).longValue() & flag) != 0) {
            System.err.println(message);
        }
    }
}

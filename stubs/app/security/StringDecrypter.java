/*
 * Stand-in for the app's string decoder. It decodes nothing: the run maps each encoded text to
 * the value that points at a local stand-in, through the system property
 * "standin.decode." + encoded text (set with System.setProperty, as the keys hold '=').
 * An unmapped text is returned as it is; it is no URL, so the caller's request fails as an
 * unreachable server would.
 */
package app.security;

public class StringDecrypter {

    public static String decode(String encoded, boolean flag) {
        return System.getProperty("standin.decode." + encoded, encoded);
    }
}

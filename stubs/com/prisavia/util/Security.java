// Stand-in for the billing security helper; holds no key and decodes nothing.
package com.prisavia.util;

public class Security {
    /** The real program returns the app's hidden public key here; the stand-in has none. */
    public static String encodePublicKey() {
        return "";
    }
}

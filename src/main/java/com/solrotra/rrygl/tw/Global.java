package com.solrotra.rrygl.tw;

public class Global {

    /**
     * The game's version for display, each decimal digit one part: 103 is "1.0.3".
     */
    public static String versionToString(int version) {
        return String.join(".", String.valueOf(version).split(""));
    }
}

package com.parse;

/** Test helper: clears the Parse SDK's static state so the next test's Application can initialize it again. */
public class ParseReset {
    public static void reset() {
        try {
            Parse.destroy();
        } catch (NullPointerException e) {
            ParseCorePlugins.getInstance().reset();
            ParsePlugins.reset();
        }
    }
}

package com.valtevex.adsdk.Utils;

public class Utils {

    /** Where the caller stands, "Class.method(File:line)", to tag an uploaded log. */
    public static String getHeadSuffix() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // [0] getStackTrace, [1] getHeadSuffix, [2] the caller
        if (stack.length > 2) {
            StackTraceElement caller = stack[2];
            String cls = caller.getClassName();
            return cls.substring(cls.lastIndexOf('.') + 1) + "." + caller.getMethodName()
                    + "(" + caller.getFileName() + ":" + caller.getLineNumber() + ")";
        }
        return "";
    }
}

/*
 * Stand-in for the video SDK's EZUIError, which no registry serves: why a play failed.
 */
package com.ezvizuikit.open;

public class EZUIError {
    public static final int ERROR_APPKEY = 1;
    public static final int ERROR_ACCESSTOKEN = 2;
    public static final int ERROR_URL = 3;

    private final int internalErrorCode;

    EZUIError(int internalErrorCode) {
        this.internalErrorCode = internalErrorCode;
    }

    public int getInternalErrorCode() {
        return internalErrorCode;
    }
}

// Stand-in for the Facebook Audience Network class of the same name: ad services are not rebuilt
// in this project. Only the members the app calls are here.
package com.facebook.ads;

/**
 * Why an ad did not load.
 */
public class AdError {

    /** The code the Audience Network gives when it has no ad to serve. */
    public static final int NO_FILL_ERROR_CODE = 1001;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return errorCode + ": " + errorMessage;
    }
}

/* Stand-in for Google Play services' exception: Play services are missing. */
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services are not available");
        this.errorCode = errorCode;
    }
}

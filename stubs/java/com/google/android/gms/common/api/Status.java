// Stand-in for Google Play services' Status: a call's outcome, success or a failure with a
// message.
package com.google.android.gms.common.api;

public final class Status implements Result {
    public static final Status SUCCESS = new Status(0, null);

    private final int mStatusCode;
    private final String mStatusMessage;

    public Status(int statusCode, String statusMessage) {
        mStatusCode = statusCode;
        mStatusMessage = statusMessage;
    }

    public boolean isSuccess() {
        // The SDK counts any code up to zero as success; here only zero.
        return mStatusCode == 0;
    }

    public String getStatusMessage() {
        return mStatusMessage;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status[" + mStatusCode + ", " + mStatusMessage + "]";
    }
}

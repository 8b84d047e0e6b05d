// Stand-in for the cast SDK's ApplicationMetadata: which receiver application a session runs.
package com.google.android.gms.cast;

public final class ApplicationMetadata {
    private final String mApplicationId;

    public ApplicationMetadata(String applicationId) {
        mApplicationId = applicationId;
    }

    @Override
    public String toString() {
        return "ApplicationMetadata[" + mApplicationId + "]";
    }
}

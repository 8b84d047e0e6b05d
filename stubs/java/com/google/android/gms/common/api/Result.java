// Stand-in for Google Play services' Result: what a call's PendingResult delivers.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}

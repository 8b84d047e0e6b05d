/*
 * Read-only view of the values a landing-style event needs: profile, platform, product category,
 * week, language and authentication status.
 */
package com.garlavo.android.nfl.library.tracker.adobe.params;

import com.garlavo.android.nfl.library.tracker.adobe.type.AuthStatus;
import com.garlavo.android.nfl.library.tracker.adobe.type.Platform;
import com.garlavo.android.nfl.library.tracker.adobe.type.ProductCat;

public interface EventAppSupport {
    String getProfileId();
    Platform getPlatform();
    ProductCat getProductCat();
    String getWeekName();
    String getLandingLanguage();
    AuthStatus getAuthStatus();
}

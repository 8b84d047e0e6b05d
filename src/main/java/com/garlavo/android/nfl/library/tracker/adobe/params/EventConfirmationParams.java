/*
 * Confirmation event params that add nothing to the landing params; the constructor forwards all
 * six values unchanged, with authStatus before landingLanguage.
 */
package com.garlavo.android.nfl.library.tracker.adobe.params;

import com.garlavo.android.nfl.library.tracker.adobe.type.AuthStatus;
import com.garlavo.android.nfl.library.tracker.adobe.type.Platform;
import com.garlavo.android.nfl.library.tracker.adobe.type.ProductCat;

public class EventConfirmationParams extends EventLandingParams {

    public EventConfirmationParams(String profileId, Platform platform, ProductCat productCat, String weekName, AuthStatus authStatus, String landingLanguage) {
        super(profileId, platform, productCat, weekName, authStatus, landingLanguage);
    }

}

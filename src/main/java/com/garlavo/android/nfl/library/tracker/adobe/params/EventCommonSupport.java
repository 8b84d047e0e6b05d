/*
 * Shared getters that the game, download and fantasy params classes here supply: profile id,
 * platform, product SKU and week name.
 */
package com.garlavo.android.nfl.library.tracker.adobe.params;

import com.garlavo.android.nfl.library.tracker.adobe.type.Platform;
import com.garlavo.android.nfl.library.tracker.adobe.type.ProductSKU;

public interface EventCommonSupport {

    String getProfileId();

    Platform getPlatform();

    ProductSKU getProductSku();

    String getWeekName();
}

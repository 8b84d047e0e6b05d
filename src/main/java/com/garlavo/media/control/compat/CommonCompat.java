/*
 * Keeps calls that need newer Android releases from running on older ones; it only holds static
 * helpers and cannot be built.
 */
package com.garlavo.media.control.compat;

import android.graphics.Paint;
import android.view.View;

public class CommonCompat {

    private CommonCompat() {
    }

    /**
     * Layer types exist from API 11; earlier the call does nothing.
     */
    public static void setLayerType(View view, int layerType, Paint paint) {
        if (android.os.Build.VERSION.SDK_INT >= 11)
            view.setLayerType(layerType, paint);
    }
}

/*
 * Process-wide cache of greyscale bitmaps, keyed by drawable resource id. The page calls
 * createInstace to start a fresh cache and destory to drop it. Views in between call
 * getInstance().loadBlackWhiteImage, which decodes and converts a resource the first time and
 * reuses the bitmap after that. Because the instance is held in a static field, every view shares
 * the same cache until destory.
 */
package com.garlavo.android.nfl.library.assist;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

/**
 * Grey copies of the team images that the my-picks page draws with isDraft off. Each drawable is
 * made grey once and kept until destory, when the page's view goes away.
 */
public class NFLMyPicksImageManager {
    private static NFLMyPicksImageManager sInstance;

    /**
     * Maps int keys to bitmaps without boxing. Entries are never removed one by one; they go only
     * when the whole instance is dropped.
     */
    private final SparseArray<Bitmap> mBlackWhiteImages = new SparseArray<Bitmap>();

    public static void createInstace() {
        // Replaces any existing instance, so its cached bitmaps are discarded.
        sInstance = new NFLMyPicksImageManager();
    }

    public static void destory() {
        sInstance = null;
    }

    /**
     * A view drawn before createInstace, or after destory, gets a manager of its own.
     */
    public static NFLMyPicksImageManager getInstance() {
        if (sInstance == null) {
            sInstance = new NFLMyPicksImageManager();
        }
        return sInstance;
    }

    /**
     * An ImageView gets the grey image as its image and any other view as its background.
     */
    public void loadBlackWhiteImage(Resources res, int resId, View view) {
        // A cache hit skips decoding. Example: two rows with the same team resId decode once and
        // share one Bitmap object.
        Bitmap bitmap = mBlackWhiteImages.get(resId);
        if (bitmap == null) {
            Bitmap source = BitmapFactory.decodeResource(res, resId);
            // decodeResource gives null for a resource it cannot decode as a bitmap. The view is
            // then left unchanged and nothing is cached, so the next call tries again.
            if (source == null) {
                return;
            }
            bitmap = toGrayscale(source);
            mBlackWhiteImages.put(resId, bitmap);
        }

        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            // setBackgroundDrawable is the older name for setBackground. Each call wraps the
            // shared cached bitmap in a new drawable.
            view.setBackgroundDrawable(new BitmapDrawable(res, bitmap));
        }
    }

    /**
     * A new bitmap of the same size with no colour saturation; transparency is kept.
     */
    public static Bitmap toGrayscale(Bitmap source) {
        // ARGB_8888 keeps an alpha channel whatever the source's config is.
        Bitmap grey = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 replaces each pixel's RGB with a weighted luminance. Example: pure red
        // (255, 0, 0) becomes about (54, 54, 54) with the red weight of 0.213.
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(grey).drawBitmap(source, 0, 0, paint);
        return grey;
    }
}

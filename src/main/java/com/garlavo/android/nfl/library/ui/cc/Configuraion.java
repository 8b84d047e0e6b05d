/*
 * Stores the closed-caption preferences. A process-wide singleton keeps one mutable CC, loaded
 * from a private SharedPreferences file, and missing keys fall back to defaults read once from app
 * resources. The setters only change that in-memory CC. save() writes all six stored values, and
 * reset() clears the file and reloads, which yields the resource defaults. CC is a Serializable
 * value that also carries size and opacity limits and maps a size to one of four levels.
 * CC.getInstance builds a separate snapshot from storage that is not linked to the singleton.
 */
package com.garlavo.android.nfl.library.ui.cc;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;

import com.garlavo.android.nfl.gamepass.R;

import java.io.Serializable;

public class Configuraion {

    private final Manager mManager;
    private final CC mCC;
    /**
     * Created by the first getInstance call, so the Context passed later is ignored once it
     * exists.
     */
    private static Configuraion sConfiguraion;

    public static final String KEY = "arguments";

    public static Configuraion getInstance(final Context context) {
        if (sConfiguraion == null) {
            sConfiguraion = new Configuraion(context);
        }
        return sConfiguraion;
    }

    private Configuraion(final Context context) {
        this.mManager = new Manager(context);
        // Loaded once. Values written later through another Manager, for example by CC.getInstance
        // callers, are not reflected here.
        this.mCC = CC.newInstance(this.mManager);
    }

    public void save() {
        // Nothing set through the setters persists until this is called.
        this.mManager.save(this.mCC.size, this.mCC.color, this.mCC.background, this.mCC.opacity, this.mCC.typeface, this.mCC.edgeStyle);
    }

    public void setSize(final float size) {
        this.mCC.size = size;
    }

    public void setColor(final int color) {
        this.mCC.color = color;
    }

    public void setBackground(final int background) {
        this.mCC.background = background;
    }

    public void setOpacity(final int opacity) {
        this.mCC.opacity = opacity;
    }

    public void setTypeface(final String typeface) {
        this.mCC.typeface = typeface;
    }

    public void setEdgeStyle(final int edgeStyle) {
        this.mCC.edgeStyle = edgeStyle;
    }

    public void reset() {
        // clear must come first. After it the getters find no keys and return sDefault's resource
        // values, while reading before it would return the old stored values.
        this.mManager.clear();
        this.mCC.typeface = this.mManager.getTypeface();
        this.mCC.size = this.mManager.getSize();
        this.mCC.color = this.mManager.getColor();
        this.mCC.background = this.mManager.getBackground();
        this.mCC.opacity = this.mManager.getOpacity();
        this.mCC.edgeStyle = this.mManager.getEdgeStyle();
    }

    public CC getCC() {
        // The same mutable instance is returned to every caller, so a direct field change by any
        // of them is what save() writes.
        return this.mCC;
    }

    private static class Manager {

        private static final String SP_NAME = "ClosedCaptionConfiguraion";

        private static final String KEY_FONT_TYPE = "cc_font_typeface";
        private static final String KEY_SIZE = "cc_size";
        private static final String KEY_OPACITY = "cc_opacity";
        private static final String KEY_COLOR = "cc_color";
        private static final String KEY_BACKGROUND = "cc_background";
        private static final String KEY_EDGE = "cc_edge";

        private final SharedPreferences mSharedPreferences;
        /**
         * Static, so resources are read only for the first Manager ever created, and every later
         * Manager shares those defaults.
         */
        private static Default sDefault;

        private Manager(final Context context) {

            this.mSharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            if (sDefault == null) {
                sDefault = new Default(context);
            }
        }

        public void clear() {
            // commit writes synchronously and removes every key in this preferences file.
            this.mSharedPreferences.edit().clear().commit();
        }

        public void save(final float size, final int color, final int background, final int opacity, final String typeface, final int edgeStyle) {
            final SharedPreferences.Editor editor = this.mSharedPreferences.edit();
            // The editor accumulates changes, so each commit writes the file again with all
            // earlier puts included, which means six synchronous writes in total.
            editor.putFloat(KEY_SIZE, size).commit();
            editor.putInt(KEY_COLOR, color).commit();
            editor.putInt(KEY_BACKGROUND, background).commit();
            editor.putInt(KEY_OPACITY, opacity).commit();
            editor.putString(KEY_FONT_TYPE, typeface).commit();
            editor.putInt(KEY_EDGE, edgeStyle).commit();
        }

        public final float getSize() {
            // The int default from resources is widened to float, so a resource value of 20 gives
            // 20.0f when nothing is stored.
            return this.mSharedPreferences.getFloat(KEY_SIZE, sDefault.size);
        }

        public final int getColor() {
            return this.mSharedPreferences.getInt(KEY_COLOR, sDefault.color);
        }

        public final int getBackground() {
            return this.mSharedPreferences.getInt(KEY_BACKGROUND, sDefault.background);
        }

        public final int getOpacity() {
            return this.mSharedPreferences.getInt(KEY_OPACITY, sDefault.opacity);
        }

        public final String getTypeface() {
            return this.mSharedPreferences.getString(KEY_FONT_TYPE, sDefault.font);
        }

        /**
         * The limits come only from resources and are never stored, so reset() and save() do not
         * affect them.
         */
        public final int getMinSize() {
            return sDefault.minSize;
        }

        public final int getMaxSize() {
            return sDefault.maxSize;
        }

        public final int getMaxOpacity() {
            return sDefault.maxOpacity;
        }

        public final int getEdgeStyle() {
            return this.mSharedPreferences.getInt(KEY_EDGE, sDefault.edgeStyle);
        }

        private class Default {

            private final String font;
            private final int size;
            private final int minSize;
            private final int maxSize;
            private final int color;
            private final int background;
            private final int opacity;
            private final int maxOpacity;
            private final int edgeStyle;

            /**
             * Every default is read in one pass from the Context's resources when this object is
             * created.
             */
            private Default(final Context context) {
                final Resources resource = context.getResources();
                this.font = resource.getString(R.string.cc_default_font);
                this.size = resource.getInteger(R.integer.cc_default_txt_size);
                this.minSize = resource.getInteger(R.integer.cc_size_small);
                this.maxSize = resource.getInteger(R.integer.cc_size_x_large);
                this.color = resource.getInteger(R.color.cc_default_txt_color);
                this.background = resource.getInteger(R.color.cc_default_txt_backgroud);
                this.opacity = resource.getInteger(R.integer.cc_default_opacity);
                this.maxOpacity = resource.getInteger(R.integer.cc_opacity_max);
                this.edgeStyle = resource.getInteger(R.integer.cc_default_txt_edge_style);
            }
        }

    }

    public static class CC implements Serializable {

        /**
         * A fixed version id keeps serialized CC instances compatible as long as the field layout
         * does not change.
         */
        private static final long serialVersionUID = -8210594714065983847L;

        public static final int LEVEL_SMALL = 1;
        public static final int LEVEL_NORMAL = 2;
        public static final int LEVEL_LARGE = 3;
        public static final int LEVEL_X_LARGE = 4;

        /**
         * The size limits are fixed when the instance is built, while size and the style fields
         * stay mutable for the settings UI.
         */
        public final float minSize;
        public final float maxSize;
        public float size;

        public int edgeStyle;

        public int color;
        public int background;
        public int opacity;
        public int maxOpacity;
        public String typeface;

        /**
         * Builds a new Manager on each call and reads the currently stored values, so the result
         * is an independent copy of what was last saved.
         */
        public static CC getInstance(final Context context) {
            final Manager manager = new Manager(context);
            return new CC(manager.getTypeface(), manager.getSize(),
                    manager.getColor(), manager.getBackground(),
                    manager.getOpacity(), manager.getMinSize(),
                    manager.getMaxSize(), manager.getMaxOpacity(), manager.getEdgeStyle());
        }

        private static CC newInstance(final Manager manager) {
            return new CC(manager.getTypeface(), manager.getSize(),
                    manager.getColor(), manager.getBackground(),
                    manager.getOpacity(), manager.getMinSize(),
                    manager.getMaxSize(), manager.getMaxOpacity(), manager.getEdgeStyle());
        }

        private CC(String typeface, float size, int color, int background, int opacity, int sizeMini, int sizeMax, int opacityMax, int edgeStyle) {

            this.typeface = typeface;
            this.size = size;
            this.color = color;
            this.background = background;
            this.opacity = opacity;
            this.minSize = sizeMini;
            this.maxSize = sizeMax;
            this.maxOpacity = opacityMax;
            this.edgeStyle = edgeStyle;
        }

        /**
         * Takes the red, green and blue channels from color and replaces its alpha. For example,
         * argb(128, 0xFFFF0000) gives 0x80FF0000.
         */
        public static int argb(final int alpha, final int color) {
            return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        }

        public int getColor() {
            return argb(255, this.color);
        }

        public int getBackground() {
            return argb(this.opacity, this.background);
        }

        public int getLevel() {
            // The limits are floats, so the range is split into four equal bands without integer
            // truncation. Example: min 10 and max 30 give a band of 5. Size 12 is SMALL (below
            // 15), 15 to 19.9 is NORMAL, 20 to 24.9 is LARGE, and 25 or more is X_LARGE. Sizes
            // below min count as SMALL and sizes above max as X_LARGE.
            final float rang = (this.maxSize - this.minSize) / 4;
            int level;
            if (this.size < this.minSize + rang) {
                level = LEVEL_SMALL;
            } else if (this.size >= this.minSize + rang && this.size < this.minSize + rang * 2) {
                level = LEVEL_NORMAL;
            } else if (this.size >= this.minSize + rang * 2 && this.size < this.minSize + rang * 3) {
                level = LEVEL_LARGE;
            } else if (this.size >= this.minSize + rang * 3) {
                level = LEVEL_X_LARGE;
            } else {
                // Reached only when every comparison fails, as with a NaN size. ClosedCaptionUtil
                // then leaves the text ratio unchanged.
                level = 0;
            }
            return level;
        }
    }
}

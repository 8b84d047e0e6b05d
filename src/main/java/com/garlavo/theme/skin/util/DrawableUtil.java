/*
 * Turns skin image files into drawables: decodeDrawableFromFile opens a file, and getDrawable
 * decodes it through decodeDrawableFromAsset and wraps the result with its resource id.
 * getDrawableFromXml builds a StateListDrawable from a parsed selector, resolving each item
 * through ViewUtil's skin lookup with the app resource as fallback. For raw .9.png files,
 * readChunk and dealPaddingInfo turn the border guide pixels into a chunk byte array, which is
 * attached to the cropped bitmap so that NinePatchDrawable can stretch it. S_VALUE and
 * S_STATES_MAP are static and shared across calls.
 */
package com.garlavo.theme.skin.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;

import com.garlavo.theme.parser.XmlParser;
import com.garlavo.theme.skin.bean.Res;
import com.garlavo.theme.skin.bean.ResType;
import com.garlavo.theme.skin.bean.Selector;
import com.garlavo.theme.skin.bean.SkinFile;
import com.garlavo.theme.skin.bean.StateListItem;
import com.garlavo.theme.skin.bean.StatesParam;
import com.garlavo.theme.skin.widget.NLBitmapDrawable;
import com.garlavo.theme.skin.widget.NLNinePatchDrawable;
import com.garlavo.theme.util.ResUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;

public class DrawableUtil {

    @SuppressWarnings("unused")
	private static final int NO_COLOR = 1;

    /**
     * getDrawable reuses this one instance on every call as the target of Resources.getValue.
     */
    private static final TypedValue S_VALUE = new TypedValue();

    /**
     * Returns null without opening the file when ctx or res is null. A missing file throws
     * FileNotFoundException to the caller, and the stream is closed in finally whether or not
     * decoding succeeded.
     */
    public static Drawable decodeDrawableFromFile(Context ctx, SkinFile drawable, Res res) throws FileNotFoundException {
        if (ctx == null || res == null) {
        	return null;
        }
        FileInputStream is = new FileInputStream(drawable);
        try {
            return getDrawable(ctx.getResources(), res.getId(), is, res, drawable.isNinePatch());
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any exception from the id lookup or from decoding is printed and turned into a null result,
     * so failure shows only as null.
     */
    private static Drawable getDrawable(Resources resources, int id, InputStream is, Res res, boolean isNinePatch) {
    	Drawable drawable = null;
        try {
            resources.getValue(id, S_VALUE, true);
            @SuppressWarnings("unused")
			String file = S_VALUE.string.toString();
            if(S_VALUE.string.toString() == null) {
                file = res.getName();
            }
            drawable = decodeDrawableFromAsset(resources, is, isNinePatch);
            drawable = coverToNLWidget(drawable, resources, id);
        } catch (Exception e) {
            e.printStackTrace();
            drawable = null;
        }
        return drawable;
    }

    /**
     * Replaces platform nine-patch and bitmap drawables with wrappers that also receive the
     * resource id. Any other drawable type is returned unchanged, and null stays null.
     */
    private static Drawable coverToNLWidget(Drawable drawable, Resources resources, int id) {
        if (drawable == null) {
            return null;
        }
        Drawable result = drawable;
        if (drawable instanceof NinePatchDrawable) {
            NLNinePatchDrawable npd =
                NLNinePatchDrawable.newInstance((NinePatchDrawable) drawable, id);
            result = npd;
        }else if (drawable instanceof BitmapDrawable) {
            NLBitmapDrawable npd =
                new NLBitmapDrawable(resources, ((BitmapDrawable) drawable).getBitmap(), id);
            result = npd;
        }
        return result;

    }

    /**
     * Drawable names inside the selector are resolved against the folder that holds the XML file;
     * a null file gives null.
     */
    public static Drawable getDrawableFromXml(Context ctx, SkinFile drawable) {
        if (drawable == null) {
            return null;
        }
        Selector sel = XmlParser.parser(drawable);
        File parent = drawable.getParentFile();
        return buildSelector(ctx, sel, parent);
    }

    /**
     * Items are added in selector order, and StateListDrawable uses the first item that matches,
     * so the order matters. A null item is skipped, but if any item's name reduces to null the
     * whole selector is null. Each name is looked up as a drawable id in the app package; the skin
     * version wins over the app's own resource, and an item whose drawable stays null is dropped.
     */
    private static Drawable buildSelector(Context ctx, Selector sel, File parent) {
        if (ctx == null || sel == null || !sel.isValid() || parent == null || !parent.exists()) {
            return null;
        }
        StateListDrawable selector = new StateListDrawable();
        for (StateListItem stateItem : sel.getItems()) {
            if (stateItem == null) {
            	continue;
            }
            String name = stateItem.getDrawableName();
            name = getRealDrawName(name);
			if (name == null) {
            	return null;
            }
			int resId = ResUtil.getIdUseName(ctx, ResType.drawable.toString(), name, ctx.getPackageName());
			Res res = ResUtil.getIdResource(ctx.getResources(), resId);
            Drawable drawable = ViewUtil.getSkinDrawable(ctx, res);
            if (drawable == null) {
                drawable = ctx.getResources().getDrawable(resId);
            }
            int[] params = getStates(stateItem.getStates());
            if (drawable != null && params != null) {
                selector.addState(params, drawable);
            }
        }
        return selector;
    }

    /**
     * Maps each state name through S_STATES_MAP and negates the attribute id unless the switcher
     * text is true (ignoring case), which StateListDrawable reads as "state must be off". Example:
     * pressed with "true" and focused with "false" gives {state_pressed, -state_focused}. Unknown
     * names are skipped; when none is known, or the array is null or empty, the result is
     * {state_enabled}.
     */
    private static int[] getStates(StatesParam[] values) {
    	int[] states = null;
        if (values != null && values.length > 0 &&  S_STATES_MAP != null) {
            states = new int[values.length];
            int size = 0;
            for (int i = 0; i < values.length; i++) {
                Integer value = S_STATES_MAP.get(values[i].getState());
                boolean isOpen = false;
                try {
                     isOpen = Boolean.valueOf(values[i].getSwitcher());
                } catch (Exception e) {
                    isOpen = false;
                }
                if (value != null) {
                    states[size++] = (!isOpen)? -value: value;
                }
            }
            if (size <= 0) {
                states = new int[] { android.R.attr.state_enabled };
            }
        } else {
            states = new int[] { android.R.attr.state_enabled };
        }
        return states;
    }

    private static String getRealDrawName(String name) {
        if (name != null) {
        	String split[] = name.split("/");
        	if (split.length > 0) {
            	return split[split.length - 1];
            }
        }
        return null;
    }

    /**
     * A bitmap without a chunk becomes a plain BitmapDrawable. One that carries a chunk, as set by
     * decodeFromStream, becomes a NinePatchDrawable whose padding is read from that same chunk.
     */
    public static Drawable decodeDrawableFromAsset(Resources resources, InputStream is, boolean isNinePatch) throws IOException, IllegalAccessException,
            NoSuchFieldException {
        Drawable drawable = null;
        Bitmap bitmap = decodeFromStream(is, isNinePatch);
        if (bitmap.getNinePatchChunk() == null) {
            drawable = new BitmapDrawable(bitmap);
        } else {
        	Rect rect = new Rect();
            readPaddingFromChunk(bitmap.getNinePatchChunk(), rect);
            drawable = new NinePatchDrawable(resources, bitmap, bitmap.getNinePatchChunk(), rect, null);
        }
        return drawable;
    }

    /**
     * readChunk must run before the one-pixel guide border is cropped away and the original is
     * recycled, because the chunk and its padding are read from those border pixels. The chunk is
     * then written into the bitmap's private mNinePatchChunk field by reflection; if that field
     * does not exist, NoSuchFieldException is thrown.
     */
    public static Bitmap decodeFromStream(InputStream is, boolean isNinePatch) throws IOException, IllegalAccessException,
        NoSuchFieldException {
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        if (isNinePatch) {
			byte[] ninePatchChunk = readChunk(bitmap);
			// Example: a 50x30 raw image gives a 48x28 content bitmap cut from position (1,1).
			Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 1, 1, bitmap.getWidth() - 2, bitmap.getHeight() - 2);
			bitmap.recycle();
			bitmap = bitmap2;
			Class<?> c;
			c = bitmap.getClass();
			Field nph = c.getDeclaredField("mNinePatchChunk");
			nph.setAccessible(true);
			nph.set(bitmap, ninePatchChunk);
	    }
        return bitmap;
    }

	/**
	 * Reads four little-endian ints starting at byte 12, in the order left, right, top, bottom,
	 * which are the positions where dealPaddingInfo writes them. A null rect is left untouched.
	 */
	public static void readPaddingFromChunk(byte[] chunk, Rect padding) {
    	if (padding != null) {
	        int offset = 12;
	        padding.left = getInt(chunk, offset);
	        offset += 4;
	        padding.right = getInt(chunk, offset);
	        offset += 4;
	        padding.top = getInt(chunk, offset);
	        offset += 4;
	        padding.bottom = getInt(chunk, offset);
    	}
    }

    /**
     * Builds a nine-patch chunk from the black guide pixels on the border of a raw .9.png bitmap.
     */
    public static byte[] readChunk(Bitmap bitmap) throws IOException {
    	if (bitmap == null) {
    		return null;
    	}

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        boolean lockLeft = false;
        boolean lockTop = false;
        boolean lockRight = false;
        boolean lockBottom = false;

        // Reserves a 32-byte header that is filled in once the body is known: byte 0 is set to 1,
        // bytes 1 to 3 hold the counts, and dealPaddingInfo writes the padding ints into it.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        for (int i = 0; i < 32; i++) {
            stream.write(0);
        }

        // Scans the top guide row without its corner pixels, writing the offset of every colour
        // change, with 0 as the starting colour. Example: the row {0,0,B,B,B,0,0,0} writes 2 and
        // 5, so count is 2; neither end is black, so xc is 3.
        int[] row = new int[width - 2];
        bitmap.getPixels(row, 0, width, 1, 0, width - 2, 1);
        lockLeft = row[0] == Color.BLACK;
        lockRight = row[row.length - 1] == Color.BLACK;

        int count = 0;
        int rc = 0;
        int pcolor = 0;
        for (int pixel : row) {
            if (pcolor != pixel) {
                count++;
                writeInt(stream, rc);
                pcolor = pixel;
            }
            rc++;
        }
        // A black stretch that runs to the right edge has no closing colour change, so its end
        // offset, the row length, is written here.
        if (lockRight) {
            count++;
            writeInt(stream, row.length);
        }
        // There is one more region than there are offsets, minus one for each end where a black
        // stretch touches the border.
        int xc = count + 1;
        if (lockLeft) {
            xc--;
        }
        if (lockRight) {
            xc--;
        }

        int[] column = new int[height - 2];
        bitmap.getPixels(column, 0, 1, 0, 1, 1, height - 2);
        lockTop = column[0] == Color.BLACK;
        lockBottom = column[column.length - 1] == Color.BLACK;
        int ccount = 0;
        int crc = 0;
        int cpcolor = 0;
        for (int pixel : column) {
            if (cpcolor != pixel) {
                ccount++;
                writeInt(stream, crc);
                cpcolor = pixel;
            }
            crc++;
        }
        if (lockBottom) {
            ccount++;
            writeInt(stream, column.length);
        }
        int yc = ccount + 1;
        if (lockTop) {
            yc--;
        }
        if (lockBottom) {
            yc--;
        }

        // Writes the int 1 once for each of the xc times yc regions, and chunk[3] holds that
        // number. Example: xc 3 and yc 3 write nine entries.
        int drawableC = xc * yc;
        for (int i = 0; i < drawableC; i++) {
            writeInt(stream, 1);
        }
        byte[] chunk = stream.toByteArray();
        // The three counts are cast to single bytes.
        chunk[0] = 1;
        chunk[1] = (byte) count;
        chunk[2] = (byte) ccount;
        chunk[3] = (byte) (drawableC);

        dealPaddingInfo(bitmap, chunk);

        return chunk;
    }
    /**
     * Uses the bottom row for horizontal padding and the right column for vertical padding, both
     * without corners. The first black pixel's index gives left (or top), and the distance from
     * the last black pixel to the end gives right (or bottom). Example: a bottom row of 8 with
     * black at 2..5 gives left 2 and right 2. With no black pixel the header fields stay 0.
     */
    private static void dealPaddingInfo(Bitmap bmp, byte[] chunk) {
        if (bmp != null) {
            // padding right and left
            int[] prow = new int[bmp.getWidth() - 2];
            bmp.getPixels(prow, 0, prow.length, 1, bmp.getHeight() - 1, prow.length, 1);
            for (int i = 0; i < prow.length; i++) {
                if (Color.BLACK == prow[i]) {
                    writeInt(chunk, 12, i);
                    break;
                }
            }

            for (int i = prow.length - 1; i >= 0; i--) {
                if (Color.BLACK == prow[i]) {
                    writeInt(chunk, 16, prow.length - i - 1);
                    break;
                }
            }

            // padding top and bottom;
            int[] pcol = new int[bmp.getHeight() - 2];
            bmp.getPixels(pcol, 0, 1, bmp.getWidth() - 1, 1, 1, pcol.length);
            for (int i = 0; i < pcol.length; i++) {
                if (Color.BLACK == pcol[i]) {
                    writeInt(chunk, 20, i);
                    break;
                }
            }
            for (int i = pcol.length - 1; i >= 0; i--) {
                if (Color.BLACK == pcol[i]) {
                    writeInt(chunk, 24, pcol.length - i - 1);
                    return;
                }
            }
        }
    }
    /**
     * Writes the low byte first (little-endian); a null stream writes nothing.
     */
    private static void writeInt(OutputStream out, int val) throws IOException {
    	if (out != null) {
	        out.write(val >> 0 & 0xff);
	        out.write(val >> 8 & 0xff);
	        out.write(val >> 16 & 0xff);
	        out.write(val >> 24 & 0xff);
    	}
    }

    /**
     * Uses the same little-endian layout to patch an existing array; if the four bytes do not fit,
     * the array is left unchanged.
     */
    private static void writeInt(byte[] to, int offset, int val) {
    	if(to != null) {
			if (offset + 3 < to.length) {
				to[offset + 0] = (byte) (val >> 0);
				to[offset + 1] = (byte) (val >> 8);
				to[offset + 2] = (byte) (val >> 16);
				to[offset + 3] = (byte) (val >> 24);
			}
    	}
    }

    /**
     * Reverses writeInt, so the bytes {2,0,0,0} read as 2. Returns 0 when data is null or the four
     * bytes would run past its end.
     */
    private static int getInt(byte[] data, int offset) {
        int val = 0;
        if(data!= null) {
            if(offset+3 < data.length) {
            	val = data[offset + 0] & 0xff;
            	val |= (data[offset + 1] & 0xff) << 8;
            	val |= (data[offset + 2] & 0xff) << 16;
            	val |= data[offset + 3] << 24;
            }
        }
        return val;
    }

    /**
     * Keys are the attribute names as written in selector XML, including the android: prefix, and
     * values are the platform state ids used by getStates.
     */
    public final static HashMap<String, Integer> S_STATES_MAP = new HashMap<String, Integer>();
    static {
        S_STATES_MAP.put("android:state_above_anchor", android.R.attr.state_above_anchor);
        S_STATES_MAP.put("android:state_active", android.R.attr.state_active);
        S_STATES_MAP.put("android:state_checkable", android.R.attr.state_checkable);
        S_STATES_MAP.put("android:state_checked", android.R.attr.state_checked);
        S_STATES_MAP.put("android:state_empty", android.R.attr.state_empty);
        S_STATES_MAP.put("android:state_enabled", android.R.attr.state_enabled);
        S_STATES_MAP.put("android:state_expanded", android.R.attr.state_expanded);
        S_STATES_MAP.put("android:state_first", android.R.attr.state_first);
        S_STATES_MAP.put("android:state_focused", android.R.attr.state_focused);
        S_STATES_MAP.put("android:state_last", android.R.attr.state_last);
        S_STATES_MAP.put("android:state_long_pressable", android.R.attr.state_long_pressable);
        S_STATES_MAP.put("android:state_middle", android.R.attr.state_middle);
        S_STATES_MAP.put("android:state_pressed", android.R.attr.state_pressed);
        S_STATES_MAP.put("android:state_selected", android.R.attr.state_selected);
        S_STATES_MAP.put("android:state_single", android.R.attr.state_single);
        S_STATES_MAP.put("android:state_window_focused", android.R.attr.state_window_focused);
    }
}

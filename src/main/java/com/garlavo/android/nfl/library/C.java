package com.garlavo.android.nfl.library;

/**
 * Some image levels share values. IMAGE_LEVEL_ON equals IMAGE_LEVEL_NORMAL (0), and
 * IMAGE_LEVEL_SELECTED equals IMAGE_LEVEL_OFF (1), so a comparison or switch cannot tell either
 * pair apart.
 */
public class C
{
    public static final int EVENT_BUS_TYPE_NONE = 0;
    /**
     * The event bus types are offsets from EVENT_BUS_TYPE_NONE, giving 0, 1 and 2; a new type
     * needs a value not already taken.
     */
    public static final int EVENT_BUS_TYPE_VIEW = EVENT_BUS_TYPE_NONE + 1;
    public static final int EVENT_BUS_TYPE_LOGIC = EVENT_BUS_TYPE_NONE + 2;

    /**
     * The default image loading level.
     */
    public static final int IMAGE_LEVEL_NORMAL = 0;

    /**
     * The disable image loading level.
     */
    public static final int IMAGE_LEVEL_OFF = IMAGE_LEVEL_NORMAL + 1;

    /**
     * The vector picture needs highlighted status to be defined for the status when set to selected view. I.e.:
     * 
     * ic_checkbox_off.xml: (define a global vector for checkbox off image view)
     * 
     * <vector .../>
     * 
     * ic_checkbox.xml:
     * 
     * <vector .../> <path pathName="checkbox: on" android:fillColor="#FFFFFFFF" android:pathData="..."/> <path
     * pathName="checkbox: check" android:fillColor="#FF000000" android:pathData="..."/> </vector>
     * 
     * checkbox_view.xml:
     * 
     * <com.garlavo.android.nfl.library.widget.NVGImageView .../> <view selectImageView="@+id/cbx"
     * normalImage="@drawable/ic_checkbox_off"/> </com.garlavo.android.nfl.library.widget.NVGImageView>
     * 
     * <ImageView android:id="@+id/ibx" .../>
     * 
     * Result：
     * 
     * On the non-selected status: the cbx view is invisible, ibx view is visible and use @drawable/ic_checkbox_off to
     * display the image.
     * 
     * On the selected status: the cbx view is visible and maintain the original image (@drawable/ic_checkbox), and the
     * ibx view is invisible.
     * 
     * Fallback_Image: android:fillColor="#ffdddddd"
     */
    public static final int IMAGE_LEVEL_ON = IMAGE_LEVEL_NORMAL;
    /**
     * The vector picture needs highlighted status to be defined for the status when set to selected view.
     * 
     * @see #IMAGE_LEVEL_ON
     */
    public static final int IMAGE_LEVEL_SELECTED = IMAGE_LEVEL_NORMAL + 1;

    /**
     * This key is a plain string, unlike the enum keys grouped in K.
     */
    public static final String KEY_TIME_STAMP = "timeStamp";
}

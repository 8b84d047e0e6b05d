/*
 * Applies skin resources to views and records which resource ids they came from. At inflate time
 * skinResetRes reads the background, src and textColor ids from the AttributeSet, applies any skin
 * version and returns a holder of those ids. Later, refreshViewRes reapplies from the holder and
 * falls back to the app's resources, while the method* hooks keep holders current when code sets
 * resources directly. getSkinDrawable and the textColor readers do nothing while SkinManager
 * reports the skin module off, and each Res this class obtains is recycled after use.
 */
package com.garlavo.theme.skin.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.theme.nlviews.tools.NLReadableTextView;
import com.garlavo.theme.nlviews.tools.holder.NLImageViewResHolder;
import com.garlavo.theme.nlviews.tools.holder.NLTextViewResHolder;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.SkinManager;
import com.garlavo.theme.skin.bean.Res;
import com.garlavo.theme.skin.bean.ResType;
import com.garlavo.theme.skin.widget.NLColorStateList;
import com.garlavo.theme.skin.widget.NLWidgetIdReadable;
import com.garlavo.theme.util.ResUtil;

import java.io.File;

public class ViewUtil {

    /**
     * Return true to make everyView descend into that view's children.
     */
    public static interface EveryViewListener {
        public boolean actionIn(View v);
    }

    public static NLViewResHolder skinResetRes(View view, AttributeSet attrs) {
        int bgRid = skinSetBackground(view, attrs);
        return new NLViewResHolder(bgRid);
    }
    public static NLImageViewResHolder skinResetRes(ImageView view, AttributeSet attrs) {
        int bgRid = skinSetBackground(view, attrs);
    	int imageResId  = skinSetImage(view, attrs);
        return new NLImageViewResHolder(bgRid,imageResId);
    }

    /**
     * A skin color state list takes precedence, and the plain text color is tried and recorded
     * only when none was set, so at most one of the two text ids in the holder is non-zero.
     */
    public static NLTextViewResHolder skinResetRes(TextView view, AttributeSet attrs) {
        int bgRid = skinSetBackground(view, attrs);
        int textColorSId = skinSetTextColorSList(view,attrs);
        int textColorId = 0;
        if(textColorSId == 0){
        	textColorId = skinSetTextColor(view, attrs);
        }
        return new NLTextViewResHolder(bgRid,textColorId,textColorSId);
    }

    /**
     * Returns the textColor id only when a skin color state list with the resource's name exists
     * and was set; otherwise it returns 0. The over flag ensures a non-null res is recycled
     * exactly once on either path.
     */
    private static int skinSetTextColorSList(TextView view,
			AttributeSet attrs) {
    	int stateRid = 0;
        if (view != null) {
            int textColorId = ResUtil.getResourceId(attrs, "textColor");

            if (textColorId != 0 && SkinManager.isUseSkinModule()) {
            	Res res = ResUtil.getIdResource(view.getResources(), textColorId);
            	Boolean over = false;
            	if(res != null) {
            		String name = res.getName();
            		if(ColorStateListUtil.isHadColorSList(view.getContext(), name)) {
            			if(view instanceof TextView) {
            				NLColorStateList csl = ColorStateListUtil.getColorStateList(view.getContext(), name);
            				if(csl != null){
            					((TextView)view).setTextColor(csl);
            					stateRid = textColorId;
            					over = true;
            					if(res != null){
            						res.recycle();
            					}
            				}
            			}
            		}
            	}

            	if(!over){
            		if(res != null){
            			res.recycle();
            		}
            	}
            }
        }
        return stateRid;
    }

	/**
	 * A zero id in the holder skips that slot, and the image is refreshed only when the view is an
	 * ImageView and the holder is an image holder.
	 */
	public static void refreshViewRes(View view, NLViewResHolder resHolder){
        if (resHolder != null) {
            int bgRid = resHolder.getBackgroundResId();
            // A skin drawable for the id wins; without one the app's resource is set again.
            if (bgRid != 0 && !skinSetBackground(view, bgRid)) {
                view.setBackgroundResource(bgRid);
            }

            if (view instanceof ImageView && resHolder instanceof NLImageViewResHolder) {
                ImageView imgv = (ImageView) view;
                int rid = ((NLImageViewResHolder) resHolder).getImageResId();
                if (rid != 0 && !skinSetImage(imgv, rid)) {
                    imgv.setImageResource(rid);
                }
            }
            // Text color is reapplied only for NLReadableTextView. A skin color state list is
            // preferred, then the plain color id, from the skin's color table or the app's resources.
            if(view instanceof NLReadableTextView && resHolder instanceof NLTextViewResHolder){
            	TextView tv = (TextView) view;
                int rid = ((NLTextViewResHolder) resHolder).getTextColorId();
                int colorSId = ((NLTextViewResHolder) resHolder).getTextColorSListId();
                if(!setColorStateList(view,colorSId)){

                	if(rid != 0){
                		tv.setTextColor(getColor(view.getContext(), rid));
                	}
                }

            }
        }
    }

	/**
	 * Returns true only when a skin color state list named after the resource was set on a
	 * TextView. A zero id, or one that gives no Res, returns false, so refreshViewRes falls back
	 * to the plain color id.
	 */
	private static boolean setColorStateList(View view , int stateId){
		boolean isEnable = false;
		if(stateId != 0) {
			Res res = ResUtil.getIdResource(view.getResources(), stateId);
            if(res != null) {
            	String name = res.getName();
            	if(ColorStateListUtil.isHadColorSList(view.getContext(), name)) {
            		NLColorStateList csl = ColorStateListUtil.getColorStateList(view.getContext(), name);
            		if(csl != null){
	            		if(view instanceof TextView){
	            			// The list carries its id, so the holder keeps it when setTextColor records it.
	            			csl.setStateId(stateId);
	            			((TextView)view).setTextColor(csl);
	            			isEnable = true;
	            		}
            		}
            	}
            	res.recycle();
            }
		}

		return isEnable;
	}
    /**
     * Returns the declared background id even when no skin drawable was applied, so the holder can
     * still reapply it on refresh; 0 means no background id was found.
     */
    public static int skinSetBackground(View view, AttributeSet attrs) {
    	int rid = 0;
        if (view != null) {
            int id = ResUtil.getResourceId(attrs, "background");
            if (id != 0) {
                skinSetBackground(view, id);
                rid = id;
            }
        }
        return rid;
    }

    /**
     * Unlike the state-list path, returns the textColor id whenever it is non-zero and the skin
     * module is on, even if the skin has no color of that name, so that refresh can later set it
     * from the app's resources.
     */
    public static int skinSetTextColor(View view, AttributeSet attrs) {
    	int rid = 0;
        if (view != null) {
            int textColorId = ResUtil.getResourceId(attrs, "textColor");
            if (textColorId != 0 && SkinManager.isUseSkinModule()) {
            	Res res = ResUtil.getIdResource(view.getResources(), textColorId);
            	Boolean over = false;
            	if(res != null) {
            		String name = res.getName();
            		if(ColorUtil.isHadColor(name)) {
            			if(view instanceof TextView) {
            				((TextView)view).setTextColor(ColorUtil.getSkinColor(name));
            				if(res != null){
            					res.recycle();
            				}
            				rid = textColorId;
            				over = true;
            			}
            		}
            	}
            	if(!over){
            		if(res != null){
            			res.recycle();
            		}
            		rid = textColorId;
            	}
            }
        }
        return rid;
    }

    /**
     * Returns the src id even when no skin drawable replaced it, so the holder keeps it for
     * refresh.
     */
    public static int skinSetImage(ImageView imageView, AttributeSet attrs) {
        int rid = 0;
        if (imageView != null) {
            int imageId = ResUtil.getResourceId(attrs, "src");
            if (imageId != 0) {
                skinSetImage(imageView, imageId);
                rid = imageId;
            }
        }
        return rid;
    }

    @SuppressWarnings("deprecation")
	public static Drawable skinGetDrawable(Context ctx, int id) {
    	Drawable drawable = null;
        if (SkinManager.isUseSkinModule() && id != 0) {
        	Res res = ResUtil.getIdResource(ctx.getResources(), id);
            if (res != null) {
                if (ResType.drawable == res.getType()) {
                    drawable = getSkinDrawable(ctx, res);
                } else if (ResType.color == res.getType()) {
                    String colorId = res.getName();
                    if (ColorUtil.isHadColor(colorId)) {
                        int color = ColorUtil.getSkinColor(colorId);
                        drawable = new ColorDrawable(color);
                    }
                }
            }
            if(res != null){
            	res.recycle();
            }
        }
        return drawable;
    }

    /**
     * Returns true only when a skin drawable was found and set; otherwise the view is left
     * untouched and the caller decides on a fallback.
     */
    public static boolean skinSetBackground(View view, int id) {
    	boolean setsucess = false;
        if (view != null) {
        	Res res = ResUtil.getIdResource(view.getResources(), id);
			Drawable drawable = getSkinDrawable(view.getContext(), res);
			if(res != null){
				res.recycle();
			}
            if (drawable != null) {
                view.setBackgroundDrawable(drawable);
                setsucess = true;
            }
        }
        return setsucess;
    }

    public static boolean skinSetImage(ImageView image, int id) {
    	boolean setsucess = false;
        if(image != null){
        	Res res = ResUtil.getIdResource(image.getResources(), id);
			Drawable drawable = getSkinDrawable(image.getContext(), res);
			if(res != null){
				res.recycle();
			}
            if(drawable != null){
                image.setImageDrawable(drawable);
                setsucess = true;
            }
        }
        return setsucess;
    }

    /**
     * First checks the path "/type/name" without an extension with ResUtil.isContainsResource,
     * then tries .png, .9.png and .xml in that order, and the first file that yields a drawable
     * wins. Example: a drawable named btn_ok is tried as /drawable/btn_ok.png, then
     * /drawable/btn_ok.9.png, then /drawable/btn_ok.xml.
     */
    public static Drawable getSkinDrawable(Context ctx, Res res) {
    	Drawable drawable = null;
        if(SkinManager.isUseSkinModule() && res != null) {

            String pngDrawable = getShortPath(res,"");
            if(ResUtil.isContainsResource(pngDrawable)){

            	pngDrawable = getShortPath(res,".png");
            	drawable = ResUtil.getDrawableFromStorage(ctx, SkinManager.getResourceFullPath(pngDrawable), res);
            	if(drawable != null) {
            		return drawable;
            	}

	            pngDrawable = getShortPath(res, ".9.png");
	            drawable = ResUtil.getDrawableFromStorage(ctx, SkinManager.getResourceFullPath(pngDrawable), res);
	           if(drawable != null) {
	           		return drawable;
	           }

	            pngDrawable = getShortPath(res,".xml");
	            drawable = ResUtil.getDrawableFromStorage(ctx, SkinManager.getResourceFullPath(pngDrawable), res);
	            if(drawable != null) {
	           		return drawable;
	            }
            }
        }
        return drawable;
    }

    private static String getShortPath(Res res, String suffix) {
    	return (res == null) ? null: (File.separator + res.getType() + File.separator + res.getName() + suffix);
    }

    /**
     * For a ViewGroup, the listener sees each direct child, and recursion goes only into children
     * for which it returned true; the group passed in is not handed to the listener. A root that
     * is not a group gets a single call.
     */
    public static void everyView(View parent, EveryViewListener listener) {
        if (parent != null && listener != null) {
            if (parent instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) parent;
                int cc = viewGroup.getChildCount();
                for (int i = 0; i < cc; i++) {
                    View v = viewGroup.getChildAt(i);
                    if(listener.actionIn(v)) {
                        everyView(v, listener);
                    }
                }
            } else {
                listener.actionIn(parent);
            }
        }
    }

    /**
     * The skin drawable comes first, then the app's own drawable for the id; a null ctx or a zero
     * id returns null.
     */
    public static Drawable getDrawable(Context ctx, int id) {
    	Drawable d = null;
        if (ctx != null && id != 0) {
        	Res res = ResUtil.getIdResource(ctx.getResources(), id);
            d = getSkinDrawable(ctx, res);
            if(res != null){
            	res.recycle();
            }
            if(d == null){
                d = ctx.getResources().getDrawable(id);
            }
        }
        return d;
    }

	/**
	 * ctx must not be null. The color is looked up by resource name in the skin's color table, and
	 * the app color for the id is used when the name can't be resolved or the table has no match.
	 */
	public static int getColor(Context ctx, int id) {
		Res res = ResUtil.getIdResource(ctx.getResources(), id);
		String colorName = null;
		if(res != null){
			colorName = res.getName();
			res.recycle();
		}
		if (colorName != null && ColorUtil.isHadColor(colorName)) {
			return ColorUtil.getSkinColor(colorName);
		} else {
			return ctx.getResources().getColor(id);
		}
	}

    /**
     * Stores the resource id of an id-readable drawable as the holder's background.
     */
    public static void methodSetBackgroundDrawable(NLViewResHolder bgResHolder, Drawable d) {
        if (bgResHolder != null && d != null && d instanceof NLWidgetIdReadable) {
            bgResHolder.setBackgroundResId(((NLWidgetIdReadable) d).getId());
        }
    }

    /**
     * Only drawables implementing NLWidgetIdReadable update the holder; any other drawable leaves
     * the previous image id in place.
     */
    public static void methodSetImageDrawable(NLImageViewResHolder imgViewResHolder, Drawable d) {
        if (imgViewResHolder != null && d != null && d instanceof NLWidgetIdReadable) {
            imgViewResHolder.setImageResId(((NLWidgetIdReadable) d).getId());
        }
    }

    public static void methodSetImageResource(NLImageViewResHolder imgViewResHolder, int resid) {
        if (imgViewResHolder != null) {
            imgViewResHolder.setImageResId(resid);
        }
    }

    /**
     * Only an NLColorStateList updates the holder, with the id it carries; a plain ColorStateList
     * leaves the holder unchanged.
     */
    public static void methodSetTextColor(NLTextViewResHolder holder,ColorStateList colors){
    	if(colors != null && colors instanceof NLColorStateList){
    		if(holder!=null){
    			holder.setTextColorSListId(((NLColorStateList)colors).getStateId());
    		}
    	}
    }
    public static void methodSetBackgroundResource(NLViewResHolder bgResHolder, int resid) {
        if (bgResHolder !=null) {
        	bgResHolder.setBackgroundResId(resid);
        }
    }
}

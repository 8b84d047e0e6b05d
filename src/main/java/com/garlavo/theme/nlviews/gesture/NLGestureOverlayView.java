/*
 * Gesture overlay view that keeps an NLViewResHolder of the resources applied to it so refresh can
 * reapply them through ViewUtil. Constructors given an AttributeSet take the holder from
 * ViewUtil.skinResetRes, the plain constructor starts with an empty one, and each background
 * setter updates the framework view before recording into the holder.
 */
package com.garlavo.theme.nlviews.gesture;

import android.content.Context;
import android.gesture.GestureOverlayView;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.garlavo.theme.nlviews.tools.NLReadableView;
import com.garlavo.theme.nlviews.tools.holder.NLViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLGestureOverlayView extends GestureOverlayView implements NLReadableView {
  private NLViewResHolder mViewResHolder;

  public NLGestureOverlayView(Context context, AttributeSet attribute, int defStyle) {
    super(context, attribute, defStyle);
    // The holder is assigned after super returns, and skinResetRes receives both this view and its
    // layout attributes.
    mViewResHolder = ViewUtil.skinResetRes(this, attribute);
  }

  public NLGestureOverlayView(Context context, AttributeSet attribute) {
    super(context, attribute);
    mViewResHolder = ViewUtil.skinResetRes(this, attribute);
  }

  public NLGestureOverlayView(Context context) {
    super(context);
    mViewResHolder = new NLViewResHolder();
  }

  @Override
  public void setBackgroundResource(int resId) {
    // A zero id leaves the background unchanged; the super call skips this class's
    // setBackgroundDrawable, so the resource id is what gets recorded.
    if (resId != 0) {
      super.setBackgroundDrawable(getResources().getDrawable(resId));
      ViewUtil.methodSetBackgroundResource(mViewResHolder, resId);
    }
  }

  @Override
  public void refresh() {
    ViewUtil.refreshViewRes(this, mViewResHolder);
  }

  @Override
  public NLViewResHolder getResHolder() {
    return mViewResHolder;
  }

  @Override
  public void setBackgroundDrawable(Drawable background) {
    super.setBackgroundDrawable(background);
    ViewUtil.methodSetBackgroundDrawable(mViewResHolder, background);
  }
}

/*
 * Input method extract text field that records its background and text colour in an
 * NLTextViewResHolder, letting refresh reapply them through ViewUtil. AttributeSet constructors
 * obtain the holder from ViewUtil.skinResetRes, the plain constructor starts empty, and every
 * overridden setter applies the value to the framework view before recording it.
 */
package com.garlavo.theme.nlviews.inputmethodservice;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.ExtractEditText;
import android.util.AttributeSet;

import com.garlavo.theme.nlviews.tools.NLReadableTextView;
import com.garlavo.theme.nlviews.tools.holder.NLTextViewResHolder;
import com.garlavo.theme.skin.util.ViewUtil;

public class NLExtractEditText extends ExtractEditText implements NLReadableTextView {
  private NLTextViewResHolder mViewResHolder;

  public NLExtractEditText(Context context, AttributeSet attribute, int defStyle) {
    super(context, attribute, defStyle);
    // Here skinResetRes yields the text-specific holder, which also tracks text colour.
    mViewResHolder = ViewUtil.skinResetRes(this, attribute);
  }

  public NLExtractEditText(Context context, AttributeSet attribute) {
    super(context, attribute);
    mViewResHolder = ViewUtil.skinResetRes(this, attribute);
  }

  public NLExtractEditText(Context context) {
    super(context);
    mViewResHolder = new NLTextViewResHolder();
  }

  @Override
  public void setBackgroundResource(int resId) {
    // Zero is ignored; the drawable is applied through super directly, so the holder records the
    // id rather than going through setBackgroundDrawable.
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
  public NLTextViewResHolder getResHolder() {
    return mViewResHolder;
  }

  @Override
  public void setTextColor(ColorStateList color) {
    // Only the ColorStateList overload is overridden here; the colour takes effect first and is
    // then recorded for refresh.
    super.setTextColor(color);
    ViewUtil.methodSetTextColor(mViewResHolder, color);
  }

  @Override
  public void setBackgroundDrawable(Drawable background) {
    super.setBackgroundDrawable(background);
    ViewUtil.methodSetBackgroundDrawable(mViewResHolder, background);
  }
}

/*
 * Loads each animation resource whose R$anim name matches a field of the subclass and stores the
 * resulting Animation in that field, using the given Context or the View's Context.
 */
package com.garlavo.media.control.assist.components;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.lang.reflect.Field;

public class BaseComponents_Anim extends BaseComponents<Context> {

    public BaseComponents_Anim(){
        super();
    }

    public void fill(View view){
        fill(view.getContext());
    }

    @Override
    public void fill(Context context) {
        fill("anim", context.getPackageName(), context);
    }

    @Override
    protected void set(Field field, Context context, int value) throws IllegalAccessException {
        Animation animation = AnimationUtils.loadAnimation(context, value);
        // The field type must accept an Animation, or the base loop prints the error and skips it.
        if(animation != null) {
            field.set(this, animation);
        }
    }
}

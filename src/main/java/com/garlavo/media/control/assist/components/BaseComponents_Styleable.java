/*
 * Copies R$styleable entries into same-named subclass fields unchanged: int attribute indices go
 * through the int hook and int[] attribute arrays through the array hook.
 */
package com.garlavo.media.control.assist.components;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Field;

public class BaseComponents_Styleable extends BaseComponents<Context> {

    public BaseComponents_Styleable(){
        super();
    }

    public void fill(View view){
        fill(view.getContext());
    }

    @Override
    public void fill(Context context) {
        fill("styleable", context.getPackageName(), context);
    }

    @Override
    protected void set(Field field, Context context, int value) throws IllegalAccessException {
        field.set(this, value);
    }

    @Override
    protected void set(Field field, Context context, int[] value) throws IllegalAccessException {
        field.set(this, value);
    }
}

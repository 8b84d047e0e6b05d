/*
 * Looks up each R$integer entry that matches a subclass field name and stores the resolved integer
 * value, not the resource id, in that field.
 */
package com.garlavo.media.control.assist.components;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Field;

public class BaseComponents_Integer extends BaseComponents<Context> {

    public BaseComponents_Integer(){
        super();
    }

    public void fill(View view){
        fill(view.getContext());
    }

    @Override
    public void fill(Context context) {
        fill("integer", context.getPackageName(), context);
    }

    @Override
    protected void set(Field field, Context context, int value) throws IllegalAccessException {
        // A failed lookup here is caught, printed and skipped by the base loop.
        field.set(this, context.getResources().getInteger(value));
    }
}

/*
 * Stores the raw id of each R$layout entry whose name matches a subclass field into that field;
 * layouts are not inflated, only their ids are kept.
 */
package com.garlavo.media.control.assist.components;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Field;

public class BaseComponents_Layout extends BaseComponents<Context> {

    public BaseComponents_Layout(){
        super();
    }

    public void fill(View view){
        fill(view.getContext());
    }

    @Override
    public void fill(Context context) {
        fill("layout", context.getPackageName(), context);
    }

    @Override
    protected void set(Field field, Context context, int value) throws IllegalAccessException {
        field.set(this, value);
    }
}

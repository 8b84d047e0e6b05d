/*
 * Stores the raw resource id of each R$id entry whose name matches a field of the subclass into
 * that field, taking the package from the given Context or the View's Context.
 */
package com.garlavo.media.control.assist.components;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Field;

public class BaseComponents_Id extends BaseComponents<Context> {

    public BaseComponents_Id(){
        super();
    }

    public void fill(View view){
        fill(view.getContext());
    }

    @Override
    public void fill(Context context) {
        fill("id", context.getPackageName(), context);
    }

    @Override
    protected void set(Field field, Context context, int value) throws IllegalAccessException {
        field.set(this, value);
    }
}

/*
 * Binds views under a root: each subclass field named like an R$id entry receives
 * root.findViewById of that id, and an id with no view under the root leaves the field unchanged.
 */
package com.garlavo.media.control.assist.components;

import android.view.View;

import java.lang.reflect.Field;

public class BaseComponents_View extends BaseComponents<View> {
    public BaseComponents_View(){
        super();
    }

    @Override
    public void fill(View root) {
        fill("id", root.getContext().getPackageName(), root);
    }

    @Override
    protected void set(Field field, View root, int value) throws IllegalAccessException {
        View view = root.findViewById(value);
        if(view != null) {
            field.set(this, view);
        }
    }
}

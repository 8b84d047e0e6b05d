/*
 * Fills a subclass's own fields by reflection from the app's generated resource class: each
 * field's name is looked up in the nested R class selected by type, int values other than RES_NONE
 * go to set(Field, T, int) and non-null int[] values go to set(Field, T, int[]). Both hooks do
 * nothing here, so each subclass decides what gets stored.
 */
package com.garlavo.media.control.assist.components;

import java.lang.reflect.Field;

public abstract class BaseComponents<T> {

    public static final int RES_NONE = -1;

    public abstract void fill(T params);

    protected void set(Field field, T params, int value) throws IllegalAccessException {

    }

    protected void set(Field field, T params, int[] value) throws IllegalAccessException {

    }

    protected final void fill(String type, String packageName, T params) {
        Class<?> clz = null;
        try {
            // For package a.b and type id this loads a.b.R$id; if that class is absent, nothing is
            // filled.
            clz = Class.forName(packageName+".R$"+type);
        } catch (ClassNotFoundException ignored) {
        }

        if (clz != null) {
            Field[] fields = this.getClass().getDeclaredFields();
            if (fields != null && fields.length > 0) {
                for (Field field : fields) {
                    try {
                        // A field with no same-named entry throws here and is skipped by the catch
                        // below.
                        Field id = clz.getField(field.getName());
                        Class<?> fieldCls = id.getType();
                        if (fieldCls == int.class) {
                            int resId = id.getInt(null);
                            if(resId != RES_NONE) {
                                set(field, params, resId);
                            }
                        } else if (fieldCls == int[].class){
                            int[] resId = (int[]) id.get(null);
                            if(resId != null) {
                                set(field, params, resId);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}

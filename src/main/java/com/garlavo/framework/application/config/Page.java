/*
 * Describes a page by name, id, fragment class name, string parameters and a blank flag, and can
 * be sent through a Parcel. createFragment stores the Page itself in the arguments Bundle, then
 * has ReflectHelper build the fragment class named by className with those arguments. Because of
 * this, a created fragment can read back the Page that made it.
 */
package com.garlavo.framework.application.config;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.garlavo.common.application.extra.Extras;
import com.garlavo.common.util.ReflectHelper;
import com.garlavo.framework.K;

import java.util.HashMap;

/**
 * {@link Page} is used for creating {@link Fragment Fragment}.
 */
public class Page implements Parcelable {

    String name;

    String id;

    String className;

    HashMap<String, String> params;

    boolean blank;

    public boolean isBlank() {
        return blank;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    /* Parcelable methods. */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match createFromParcel exactly: blank as a byte, then id, name,
        // className and params. Reordering one side would read values into the wrong fields.
        dest.writeByte((byte) (blank ? 1 : 0));
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(className);
        dest.writeMap(params);
    }

    public static final Creator<Page> CREATOR = new Creator<Page>() {

        @Override
        public Page createFromParcel(Parcel source) {
            Page object = new Page();
            object.blank = source.readByte() == 1;
            object.id = source.readString();
            object.name = source.readString();
            object.className = source.readString();
            // The map is read with the String class loader, which is enough while every key and
            // value is a String.
            object.params = source.readHashMap(String.class
                    .getClassLoader());
            return object;
        }

        @Override
        public Page[] newArray(int size) {
            return new Page[size];
        }
    };

    public boolean isFragment() {
        return ReflectHelper.isFragment(className);
    }

    public Fragment createFragment(Bundle args) {
        // A null argument is replaced so that the Page can still be attached.
        if (args == null) {
            args = new Bundle();
        }
        // Storing this Page under the extras key lets the created fragment recover its page
        // description from its own arguments.
        args.putParcelable(Extras.key(K.PARAMS.PAGE), this);
        return ReflectHelper.createFragment(className, args);
    }
}

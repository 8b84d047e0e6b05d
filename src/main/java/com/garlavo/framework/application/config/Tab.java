/*
 * Holds a tab's settings in package-private fields, which code in its package fills, and passes
 * them between components as a Parcelable. writeToParcel and CREATOR must handle the same fields
 * in the same order. A new field has to be added to both at the same position, or every later
 * field is read into the wrong place.
 */
package com.garlavo.framework.application.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A tab of a group (such as the main menu), opening its default page among its pages.
 */
public class Tab implements Parcelable {

    String id;

    String text;

    String style;

    String group;

    String options;

    String defaultPage;

    HashMap<String, String> params;

    ArrayList<String> pages;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getStyle() {
        return style;
    }

    /**
     * @return The name of the config key whose value lists the countries where the tab is hidden.
     */
    public String getOptions() {
        return options;
    }

    public String getDefaultPage() {
        return defaultPage;
    }

    /* Parcelable methods. */

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads the fields back in this order.
        dest.writeString(id);
        dest.writeString(text);
        dest.writeString(style);
        dest.writeString(group);
        dest.writeString(options);
        dest.writeString(defaultPage);
        dest.writeMap(params);
        dest.writeStringList(pages);
    }

    public static final Creator<Tab> CREATOR = new Creator<Tab>() {

        @Override
        public Tab createFromParcel(Parcel source) {
            // Uses the implicit no-argument constructor and sets the fields directly.
            Tab object = new Tab();
            object.id = source.readString();
            object.text = source.readString();
            object.style = source.readString();
            object.group = source.readString();
            object.options = source.readString();
            object.defaultPage = source.readString();
            // readHashMap returns a raw map, so the String types of the keys and values are not
            // checked.
            object.params = source.readHashMap(String.class.getClassLoader());
            // Returns a new list, or null when a null list was written.
            object.pages = source.createStringArrayList();
            return object;
        }

        @Override
        public Tab[] newArray(int size) {
            return new Tab[size];
        }
    };
}

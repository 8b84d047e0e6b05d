/*
 * Serializable type with no fields or methods beyond its version id.
 */
package com.garlavo.android.nfl.library.bean;

import java.io.Serializable;

public class FilterPreWeekSeasons implements Serializable {

    private static final long serialVersionUID = 8904000434106671584L;

}

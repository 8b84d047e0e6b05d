/*
 * Mapping target for CommonParser: the AutoFill key ties the row array to the Row elements, and
 * getRow returns that array itself.
 */
package com.garlavo.android.nfl.library.bean.game.pbp;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

/**
 * Play-by-play feed read as table rows: one Row per Row element of the root. PlayByPlay reads the
 * same feed for the big-play marks.
 */
public class Dataset implements CommonParser.IXMLObject {

    @AutoFill(key = "Row")
    private Row[] row;

    public Row[] getRow() {
        return row;
    }
}

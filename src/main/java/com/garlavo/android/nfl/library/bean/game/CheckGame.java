/*
 * Reads a login check response: isLogin is true only when the data field is "true" in any case,
 * and refreshable is true only when code is "refresh" in any case.
 */
package com.garlavo.android.nfl.library.bean.game;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;
import com.garlavo.common.util.StringUtil;

public class CheckGame implements CommonParser.IXMLObject {
    private String code;
    @AutoFill(path = "data") private String isLoggedIn;

    public String getCode() {
        return code;
    }

    public boolean isLogin() {
        return !StringUtil.isAllBlankSpace(isLoggedIn) && isLoggedIn.equalsIgnoreCase("true");
    }

    public boolean refreshable() {
        return code != null && code.equalsIgnoreCase("refresh");
    }
}

/*
 * Holds a parsed plist value. parse creates a b handler and a c parser, hands the handler and then
 * the input string to c's a methods, and stores whatever the handler's a returns through setpList,
 * which getpList then reads back.
 */
package com.garlavo.android.nfl.library.bean.stream;

import com.longevitysoft.android.b.a.a.g;
import com.longevitysoft.android.b.a.b;
import com.longevitysoft.android.b.a.c;
import com.garlavo.common.parser.CommonParser;

import java.io.Serializable;

public class PListData implements CommonParser.ISpecialObject, Serializable {
    public static final long serialVersionUID = 123456l;
    private g pList;

    @Override
    public void parse(String plist) {
        b parserHandle = new b();
        c parser = new c();
        parser.a(parserHandle);
        parser.a(plist);
        setpList(((b) parser.a()).a());
    }


    public g getpList() {
        return pList;
    }

    public void setpList(g pList) {
        this.pList = pList;
    }
}

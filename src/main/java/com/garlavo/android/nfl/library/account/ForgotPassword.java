/*
 * Holds one code value that the shared XML parser fills in and getCode exposes.
 */
package com.garlavo.android.nfl.library.account;

import com.garlavo.common.parser.CommonParser;

public class ForgotPassword implements CommonParser.IXMLObject {
    private String code;

    public String getCode() {
        return code;
    }
}

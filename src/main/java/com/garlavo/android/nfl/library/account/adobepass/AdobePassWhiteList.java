/*
 * Parsed Adobe Pass settings: an environment flag from "env" and the list of MVPD entries from
 * "mvpds".
 */
package com.garlavo.android.nfl.library.account.adobepass;

import com.garlavo.android.adobepass.bean.NLMvpd;
import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

public class AdobePassWhiteList implements CommonParser.IXMLObject {

    @AutoFill(path = "env")
    private boolean   android;

    @AutoFill(path = "mvpds")
    private NLMvpd[] mvpd;

    /**
     * Inverts the parsed flag: when the "env" value for android is false or absent, the stage
     * environment is used.
     */
    public boolean isUseAdobePassStage() {
        return !android;
    }

    public NLMvpd[] getMvpd() {
        return mvpd;
    }
}

/*
 * Sign-out response holding only the code attribute, as in the sample element above.
 */
package com.garlavo.android.nfl.library.account;

import com.garlavo.common.parser.CommonParser;

/**
 * <response code="0">
 * </response>
 */
public class AccountSignout implements CommonParser.IXMLObject
{

    private String code;

    public AccountSignout()
    {

    }

    /**
     * @return the code
     */
    public String getCode()
    {

        return code;
    }
}

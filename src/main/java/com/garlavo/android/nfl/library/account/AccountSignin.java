/*
 * Sign-in response object for the common XML parser, filled by field through AutoFill annotations.
 * code has no annotation, while userName, givenName and isVIP carry path "data". url is marked
 * ignore and has its own setter.
 */
package com.garlavo.android.nfl.library.account;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

public class AccountSignin implements CommonParser.IXMLObject
{

    @AutoFill(ignore = true)
    private String url;

    private String code;

    @AutoFill(path = "data")
    private String userName;

    @AutoFill(path = "data")
    private String givenName;

    @AutoFill(path = "data")
    private boolean isVIP;

    public String getUrl()
    {

        return url;
    }

    public void setUrl(String url)
    {

        this.url = url;
    }

    public String getCode()
    {

        return code;
    }

    public String getUserName()
    {

        return userName;
    }

    public String getGivenName()
    {

        return givenName;
    }

    public boolean isVIP()
    {

        return isVIP;
    }
}

/*
 * Base checked exception for skin failures that carries the affected SkinInfo and an error text.
 * Every constructor calls super() with no message, so Exception.getMessage() stays null and
 * callers read the text through getError() instead. Both fields can be replaced after construction
 * through their setters.
 */
package com.garlavo.theme.skin.exception;

import com.garlavo.theme.skin.bean.SkinInfo;

public class SkinBaseException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Skin the failure refers to; null when a constructor without a skin was used.
     */
    protected SkinInfo mSkin;
    
    /**
     * Error text kept apart from Exception's own message.
     */
    protected String mError;

    public String getError()
    {
        return mError;
    }

    public void setError(String error)
    {
        this.mError = error;
    }

    public SkinBaseException()
    {
        super();
    }

    public SkinBaseException(SkinInfo skin, String error)
    {
        super();
        this.mSkin = skin;
        this.mError = error;
    }

    public SkinBaseException(SkinInfo skin)
    {
        super();
        this.mSkin = skin;
    }

    public SkinBaseException(String error)
    {
        super();
        this.mError = error;
    }

    public SkinInfo getSkin()
    {
        return mSkin;
    }

    public void setSkin(SkinInfo skin)
    {
        this.mSkin = skin;
    }

}

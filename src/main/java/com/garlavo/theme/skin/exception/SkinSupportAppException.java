/*
 * Checked exception for skin failures tied to an app, with the same optional skin and error-text
 * fields that SkinBaseException provides.
 */
package com.garlavo.theme.skin.exception;

import com.garlavo.theme.skin.bean.SkinInfo;

public class SkinSupportAppException extends SkinBaseException
{

    private static final long serialVersionUID = 1L;

    public SkinSupportAppException()
    {
    }

    public SkinSupportAppException(SkinInfo skin, String error)
    {
        super(skin, error);
    }

    public SkinSupportAppException(SkinInfo skin)
    {
        super(skin);
    }

    public SkinSupportAppException(String error)
    {
        super(error);
    }

}

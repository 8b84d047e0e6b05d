/*
 * Checked exception that SkinInstallTask maps to error code 202 when SkinManager.saveSkin throws
 * it; each constructor only hands the skin and message to SkinBaseException.
 */
package com.garlavo.theme.skin.exception;

import com.garlavo.theme.skin.bean.SkinInfo;

public class MD5NotMatchingException extends SkinBaseException
{

    private static final long serialVersionUID = 1L;

    public MD5NotMatchingException()
    {
    }

    public MD5NotMatchingException(SkinInfo skin, String error)
    {
        super(skin, error);
    }

    public MD5NotMatchingException(SkinInfo skin)
    {
        super(skin);
    }

    public MD5NotMatchingException(String error)
    {
        super(error);
    }

}

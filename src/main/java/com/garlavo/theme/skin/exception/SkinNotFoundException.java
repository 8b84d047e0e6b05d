/*
 * Checked exception carrying an optional SkinInfo; SkinInstallTask maps it to error code 203 after
 * saveSkin.
 */
package com.garlavo.theme.skin.exception;

import com.garlavo.theme.skin.bean.SkinInfo;

public class SkinNotFoundException extends SkinBaseException
{

    private static final long serialVersionUID = 1L;

    public SkinNotFoundException()
    {
        super();
    }

    public SkinNotFoundException(SkinInfo skin)
    {
        super(skin);
    }

}

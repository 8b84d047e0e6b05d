/*
 * Plain serializable holder for one skin's three strings. The three-argument constructor fills
 * them; the no-argument one leaves all three null. There are no setters, so values come only from
 * construction or deserialization.
 */
package com.garlavo.theme.skin.bean;

import java.io.Serializable;

/**
 * A skin: its id, the link its zip is downloaded from and the MD5 of its installed files.
 * SharedPreferencesParser saves and restores these fields by name.
 */
public class SkinInfo implements Serializable {

    /**
     * Fixed at 1 so stored instances still deserialize after compatible changes to this class.
     */
    private static final long serialVersionUID = 1L;

    /** id */
    private String id;

    /** zip */
    private String link;

    /** md5 */
    private String md5;

    public SkinInfo() {
    }

    public SkinInfo(String id, String link, String md5) {
        this.id = id;
        this.link = link;
        this.md5 = md5;
    }

    public String getId() {
        return id;
    }

    public String getLink() {
        return link;
    }

    public String getMd5() {
        return md5;
    }
}

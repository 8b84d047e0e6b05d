package com.garlavo.theme.skin.bean;

import java.io.File;
import java.net.URI;

/**
 * File.
 *
 */
public class SkinFile extends File {

    /** serialVersionUID */
    private static final long serialVersionUID = 1L;

    /**
     * @param parent File
     * @param child String
     * @see java.io.File#File(File, String)
     */
    public SkinFile(File parent, String child) {
        super(parent, child);
    }

    /**
     * @param parent String
     * @param child String
     * @see java.io.File#File(String, String)
     */
    public SkinFile(String parent, String child) {
        super(parent, child);
    }

    /**
     * @param pathname String
     * @see java.io.File#File(String)
     */
    public SkinFile(String pathname) {
        super(pathname);
    }

    /**
     * @param uri URI
     * @see java.io.File#File(URI)
     */
    public SkinFile(URI uri) {
        super(uri);
    }

    /**
     * NonApp.
     *
     * @return boolean
     */
    public boolean isNinePatch() {
        String name = this.getName();
        if (name == null) {
            return false;
        }
        // The check looks only at the name and is case-sensitive: "a.9.png" is a nine-patch, while
        // "a.png" and "A.9.PNG" are not.
        if (name.endsWith(".9.png")) {
            return true;
        }
        return false;
    }
}

/*
 * Parsed availability flag with a getter; it reads false unless filled, since a boolean field
 * defaults to false.
 */
package com.garlavo.android.nfl.library.bean;

import com.garlavo.common.parser.CommonParser;

import java.io.Serializable;

/**
 * Bean of the <Block> element.
 */
public class Block implements CommonParser.IXMLObject, Serializable {

    private static final long serialVersionUID = 3660575043984930485L;

    private boolean available;

    public boolean isAvailable() {
        return available;
    }

}

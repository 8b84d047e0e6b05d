/*
 * Holds the reply to a write action, a status string and an entry id, alongside the XML error
 * array inherited from FantasyXmlBaseBean, so callers can check hasErrorMsg together with these
 * fields.
 */
package com.garlavo.android.nfl.library.bean.fantasy;

import com.garlavo.common.parser.CommonParser;

import java.io.Serializable;

public class FantasyWriteActionResponse extends FantasyXmlBaseBean implements CommonParser.IXMLObject, Serializable {

    private static final long serialVersionUID = -2154341530877159650L;

    private String status;
    private String entryId;

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getStatus() {
        return status;
    }

    public String getEntryId() {
        return entryId;
    }

    @Override
    public String toString() {
        return "FantasyCreateEntryResponse [status=" + status + ", entryId=" + entryId + ", toString()="
                + super.toString() + "]";
    }
}

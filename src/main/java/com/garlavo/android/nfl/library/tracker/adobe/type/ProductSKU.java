/*
 * Maps product SKUs to the display-style labels returned by getValue.
 */
package com.garlavo.android.nfl.library.tracker.adobe.type;

public enum ProductSKU
{
    /**
     * Unlike the other enums, these values keep capitals and spaces. For example, FYT_WHITE_LABEL
     * gives FYT - White Label.
     */
    SEASON_PLUS("Season Plus"), SEASON("Season"), FYT("FYT"), FYT_WHITE_LABEL("FYT - White Label"), WEEKLY(
            "Weekly"), OFFSEASON(
        "Offseason");

    private String value;

    private ProductSKU(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }
}

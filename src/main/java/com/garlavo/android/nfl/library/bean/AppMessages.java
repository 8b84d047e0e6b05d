/*
 * Holds an array of app message entries with read-only getters. Each entry field carries an
 * AutoFill key and is serializable along with the whole object.
 */
package com.garlavo.android.nfl.library.bean;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

import java.io.Serializable;

/**
 * Bean of the AppMessages element.
 */
public class AppMessages implements CommonParser.IXMLObject, Serializable {

    private static final long serialVersionUID = -2355877044070956183L;

    /**
     * Returned as stored by getAppMessage, not copied; it is null until filled.
     */
    @AutoFill(key = "AppMessage", path = "AppMessages")
    private AppMessage[] appMessage;
    /**
     * Has no AutoFill annotation, unlike the array; its default value is 0.
     */
    private long stamp;

    public static class AppMessage implements CommonParser.IXMLObject, Serializable {
        private static final long serialVersionUID = 1844675121423270056L;

        /**
         * Primitive int fields such as this one read 0 when not filled.
         */
        @AutoFill(key = "ID")
        private int id;
        @AutoFill(key = "Trigger")
        private int trigger;
        @AutoFill(key = "CurrentSKU")
        private String currentSKU;
        @AutoFill(key = "CurrentSKUTime")
        private String currentSKUTime;
        @AutoFill(key = "StartTime")
        private String startTime;
        @AutoFill(key = "EndTime")
        private String endTime;
        @AutoFill(key = "Frequency")
        private int frequency;
        @AutoFill(key = "Message")
        private String message;
        @AutoFill(key = "ButtonText")
        private String buttonText;
        @AutoFill(key = "Link")
        private String Link;
        /**
         * Boxed Boolean, so isNoThanks and isOptOut can return null; unboxing that into a boolean
         * throws NullPointerException.
         */
        @AutoFill(key = "NoThanks")
        private Boolean noThanks;
        @AutoFill(key = "OptOut")
        private Boolean optOut;
        @AutoFill(key = "Style")
        private int style;

        public int getId() {
            return id;
        }

        public int getTrigger() {
            return trigger;
        }

        public String getCurrentSKU() {
            return currentSKU;
        }

        public String getCurrentSKUTime() {
            return currentSKUTime;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public int getFrequency() {
            return frequency;
        }

        public String getMessage() {
            return message;
        }

        public String getButtonText() {
            return buttonText;
        }

        public String getLink() {
            return Link;
        }

        public Boolean isNoThanks() {
            return noThanks;
        }

        public Boolean isOptOut() {
            return optOut;
        }

        public int getStyle() {
            return style;
        }
    }

    public AppMessage[] getAppMessage() {
        return appMessage;
    }

    public long getStamp() {
        return stamp;
    }
}

/*
 * Base for XML-parsed responses that keeps an optional array of XmlError, each with an id and a
 * message. The helpers look only at the first element: getFirstError returns it, getFirstErrorMsg
 * returns its message, and hasErrorMsg reports whether StringUtil finds that message not all
 * blank.
 */
package com.garlavo.android.nfl.library.bean.fantasy;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;
import com.garlavo.common.util.StringUtil;

import java.io.Serializable;
import java.util.Arrays;

public abstract class FantasyXmlBaseBean implements CommonParser.IXMLObject, Serializable {

    private static final long serialVersionUID = 8965339569584930005L;

    public static class XmlError implements Serializable {

        private static final long serialVersionUID = -3078011765475128942L;
        private String id;
        /**
         * The message is filled under the key value rather than under its field name, unlike id.
         */
        @AutoFill(key = "value")
        private String message;

        public String getId() {
            return id;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return "Error [id=" + id + ", message=" + message + "]";
        }
    }

    private XmlError[] error;

    /**
     * getErrors and getError return the same array reference.
     */
    public XmlError[] getErrors() {
        return error;
    }

    public XmlError[] getError() {
        return error;
    }

    public void setError(final XmlError[] error) {
        this.error = error;
    }

    public boolean hasErrorMsg() {
        return !StringUtil.isAllBlankSpace(getFirstErrorMsg());
    }

    public String getFirstErrorMsg() {
        // Null for a null or empty array; later errors are never consulted.
        return (error != null && error.length > 0) ? error[0].getMessage() : null;
    }

    public XmlError getFirstError() {
        return (error != null && error.length > 0) ? error[0] : null;
    }

    @Override
    public String toString() {
        return "FantasyBaseBean [errors=" + Arrays.toString(error) + "]";
    }
}

/*
 * Base for JSON beans that may carry an array of JsonError entries. The error array is the only
 * instance state. The first-error helpers read only index 0 and return null when the array is null
 * or empty. The static parserNumberStr turns a few literal placeholder words into null and passes
 * every other string through; FantasyMatchup.Team.getPts uses it before exposing points.
 */
package com.garlavo.android.nfl.library.bean.fantasy;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.util.StringUtil;

import java.io.Serializable;
import java.util.Arrays;

public abstract class FantasyJsonBaseBean implements CommonParser.IJSONObject, Serializable {

    private static final long serialVersionUID = -8872284521726455410L;

    private JsonError[] errors;

    public JsonError[] getErrors() {
        return errors;
    }

    public void setErrors(JsonError[] errors) {
        this.errors = errors;
    }

    /**
     * Only the first error's message is tested, through StringUtil.isAllBlankSpace, so a blank
     * first message makes this false even if later errors have text.
     */
    public boolean hasErrorMsg() {
        return !StringUtil.isAllBlankSpace(getFirstErrorMsg());
    }

    public String getFirstErrorMsg() {
        return errors != null && errors.length > 0 ? errors[0].getMessage() : null;
    }

    public String getFirstErrorId() {
        return errors != null && errors.length > 0 ? errors[0].getId() : null;
    }

    public JsonError getFirstError() {
        return errors != null && errors.length > 0 ? errors[0] : null;
    }

    /**
     * Matching ignores case, so "NULL" or "True" also give null, while "12.5" comes back
     * unchanged. A null argument also comes back as null, because every equalsIgnoreCase check
     * returns false for it.
     */
    public static String parserNumberStr(String numberStr) {
        // Non-numeric literals such as "nul" or "true" are treated as missing values
        if ("nul".equalsIgnoreCase(numberStr) || "null".equalsIgnoreCase(numberStr)
                || "false".equalsIgnoreCase(numberStr) || "true".equalsIgnoreCase(numberStr)) {
            return null;
        } else {
            return numberStr;
        }
    }

    @Override
    public String toString() {
        return "FantasyBaseBean [errors=" + Arrays.toString(errors) + "]";
    }

    public static class JsonError implements Serializable {

        private static final long serialVersionUID = -5919137794003841087L;
        private String id;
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

}

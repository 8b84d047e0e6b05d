/*
 * Holds a parsed country list, each country with an id, a name and its own array of states, which
 * hold an id and a name. The two constants give the ids US and CA for callers to compare with
 * getId.
 */
package com.garlavo.android.nfl.library.bean;

import com.garlavo.common.parser.CommonParser;
import com.garlavo.common.parser.reflect.AutoFill;

import java.io.Serializable;

public class Countries implements CommonParser.IXMLObject, Serializable {

    public static final String ID_US = "US";
    public static final String ID_CA = "CA";

    private static final long serialVersionUID = 1488912953628955298L;

    /**
     * Getters return these arrays as stored, and each is null until filled.
     */
    @AutoFill(key = "country", path = "countries")
    private Country[] countries;

    public Country[] getCountries() {
        return countries;
    }
    
    public static class Country implements Serializable {
        
        private static final long serialVersionUID = 4016813490158601193L;

        private String id;
        private String name;
        
        /**
         * Annotated with only a key, unlike countries, which also names a path.
         */
        @AutoFill(key = "state")
        private State[] states;
        
        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public State[] getStates() {
            return states;
        }

        public static class State implements Serializable {
            
            private static final long serialVersionUID = -3397013128052455036L;
            
            private String id;
            private String name;
            
            public String getId() {
                return id;
            }
            
            public String getName() {
                return name;
            }
        }
    } 
    
}

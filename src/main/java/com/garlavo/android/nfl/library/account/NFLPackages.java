/*
 * Serializable holder for the packages feed. NFLPackagesParser fills it through the setters, and
 * callers read the country code and the package list. Each NFLPackage checks its own SKU against
 * regex patterns in validate, and Price keeps the amount as text with its currency and symbol.
 * Every nested type is Serializable too, so the whole object graph can be written by Java
 * serialization.
 */
package com.garlavo.android.nfl.library.account;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Packages feed as NFLPackagesParser reads it: the reply code, the user's country and the
 * products on sale there.
 */
public class NFLPackages implements Serializable {

    /**
     * Fixed so that a serialized copy can still be read back while the fields stay compatible;
     * change it when the field layout changes incompatibly.
     */
    private static final long serialVersionUID = -7302478829105566310L;

    /**
     * Only set here; no getter reads it back.
     */
    private String code;

    private String countryCode;

    /**
     * Null until setPackages is called. getPackages returns this list itself, not a copy, so a
     * caller's changes to it show here too.
     */
    private ArrayList<NFLPackage> packages;

    public void setCode(String code) {
        this.code = code;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public ArrayList<NFLPackage> getPackages() {
        return packages;
    }

    public void setPackages(ArrayList<NFLPackage> packages) {
        this.packages = packages;
    }

    /**
     * One product of the feed. Only the SKU can be read back; the other fields are written by the
     * parser through the setters.
     */
    public static class NFLPackage implements Serializable {

        private static final long serialVersionUID = 2715569160356411092L;

        private String id;
        private String productType;
        private String sku;
        private String supplierCode;
        private String teamName;
        private String teamCity;
        private String name;
        /**
         * Null until setPrice is called.
         */
        private Price price;

        public void setId(String id) {
            this.id = id;
        }

        public void setProductType(String productType) {
            this.productType = productType;
        }

        public String getSku() {
            return sku;
        }

        public void setSku(String sku) {
            this.sku = sku;
        }

        public void setSupplierCode(String supplierCode) {
            this.supplierCode = supplierCode;
        }

        public void setTeamName(String teamName) {
            this.teamName = teamName;
        }

        public void setTeamCity(String teamCity) {
            this.teamCity = teamCity;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPrice(Price price) {
            this.price = price;
        }

        /**
         * The patterns name invalid packages (the invalidPackages setting): a package whose whole
         * SKU matches one of them is invalid. No patterns, or no SKU, leave it valid.
         */
        public boolean validate(ArrayList<Pattern> invalidPatterns) {
            // A null pattern list or a null SKU skips the loop and returns true. The first pattern
            // that matches ends the check with false; an empty list also gives true.
            if (invalidPatterns != null && sku != null) {
                for (Pattern pattern : invalidPatterns) {
                    // matches() needs the whole SKU to fit the pattern, not a part of it. Example:
                    // with the pattern "TEST.*", the SKU "TEST01" gives false, while "XTEST01"
                    // gives true.
                    if (pattern.matcher(sku).matches()) {
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Price of a package as the feed gives it; only setters exist.
         */
        public static class Price implements Serializable {

            private static final long serialVersionUID = -4166327402520987754L;

            private String currency;
            private String currencySymbol;
            /**
             * Kept as the feed's text, not parsed to a number, so its formatting and rounding stay
             * as sent.
             */
            private String amount;

            public void setCurrency(String currency) {
                this.currency = currency;
            }

            public void setCurrencySymbol(String currencySymbol) {
                this.currencySymbol = currencySymbol;
            }

            public void setAmount(String amount) {
                this.amount = amount;
            }
        }
    }
}

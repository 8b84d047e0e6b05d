/*
 * Holds one purchase: product id, billing address, card details and newsletter opt-out. Every
 * field is read through a getter and none has a setter, so a new instance returns null, 0 and
 * false. Which fields a caller actually sends depends on whether a card is already on file.
 */
package com.garlavo.android.nfl.library.account;

import com.garlavo.android.nfl.library.bean.Countries;

/**
 * Billing details of a purchase, sent by NFLAccountManager.createSubscription. The card fields go
 * only to a user without a card on file.
 */
public class SubscriptionBilling {

    private String productId;
    private String address1;
    private String address2;
    private String city;
    private String zip;
    /**
     * Country and state are Countries entries rather than plain codes, so a caller reads whatever
     * the entry holds.
     */
    private Countries.Country country;
    private Countries.Country.State state;
    private String cardHolder;
    private String cardNumber;
    /**
     * Month and year are plain ints with no range check here; an unset value reads as 0.
     */
    private int cardExpMonth;
    private int cardExpYear;
    /**
     * False means the user has not opted out of news.
     */
    private boolean optOutNews;

    public String getProductId() {
        return productId;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getCity() {
        return city;
    }

    public String getZip() {
        return zip;
    }

    public Countries.Country getCountry() {
        return country;
    }

    public Countries.Country.State getState() {
        return state;
    }

    public String getCardHolder() {
        return cardHolder;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public int getCardExpMonth() {
        return cardExpMonth;
    }

    public int getCardExpYear() {
        return cardExpYear;
    }

    public boolean isOptOutNews() {
        return optOutNews;
    }
}

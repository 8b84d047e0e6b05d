/*
 * Serializable value holder describing a purchasable package: its ID, products string, team
 * abbreviation, name and whether it is free. Every setter returns this, so an instance can be
 * filled in one chained expression such as new PurchasePackagesInfo().setId(a).setIsFree(true).
 */
package com.garlavo.android.nfl.library.bean;

import java.io.Serializable;

public class PurchasePackagesInfo implements Serializable {
    /**
     * Fixed so that instances serialized earlier can still be read back after the class changes.
     */
    private static final long serialVersionUID = 2514308681156610970L;

    private String id;

    private String products;

    private String teamAbbr;

    private String packageName;

    private boolean isFree;

    public boolean isFree() {
        return isFree;
    }
    public PurchasePackagesInfo setIsFree(boolean isFree) {
        this.isFree = isFree;
        return this;
    }

    public String getTeamAbbr() {
        return teamAbbr;
    }

    public PurchasePackagesInfo setTeamAbbr(String teamAbbr) {
        this.teamAbbr = teamAbbr;
        return this;
    }

    public String getProducts() {
        return products;
    }

    public PurchasePackagesInfo setProducts(String products) {
        this.products = products;
        return this;
    }

    /**
     * Returns the value stored by setId; the getter and setter names differ, but both refer to the
     * id field.
     */
    public String getPackageId() {
        return id;
    }

    public PurchasePackagesInfo setId(String id) {
        this.id = id;
        return this;
    }

    public String getPackageName() {
        return packageName;
    }

    public PurchasePackagesInfo setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }
}

/*
 * Holds a buyer's id, mobile phone and name, all null until assigned.
 */
package com.android.zjbuyer.model;

public class BuyerInfo {
    public String id;
    public String mobilephone;
    public String name;
}

/*
 * Holds a purchaser's identity, contact, city and requirement details, all as strings that are
 * null until assigned.
 */
package com.android.zjbuyer.model;

public class PurchaserDetailedInfo {
    public String user_id;
    public String id;
    public String gender;
    public String requirement;
    public String name;
    public String city_id;
    public String nickname;
    public String mobilephone;

}

/*
 * Holds a recommended company's id, name, coordinates, user id and advertiser marker as strings.
 */
package com.android.zjbuyer.model;

/**
 * 推荐给我的企业商户
 */
public class RecommCommpanyInfo {
    public String id;
    public String name;
    public String longitude;
    public String latitude;
    public String user_id;
    public String is_advertiser;
}

/*
 * Holds one company from a followed-companies search; every field starts as an empty string.
 */
package com.android.zjbuyer.model;

/**
 * 用作关注企业商家搜索
 */
public class MyFavoriteCommpanyModel {
    public String id = "";
    public String name = "";
    public String longitude = "";
    public String latitude = "";
    public String user_id = "";
}

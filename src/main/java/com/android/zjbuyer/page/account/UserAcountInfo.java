/*
 * Plain data holder for a logged-in user's account fields, all public and mutable, with no
 * behaviour.
 */
package com.android.zjbuyer.page.account;

public class UserAcountInfo {
    public String id;// 当前登录用户id;
    public String type;// 用户类型
    public String token;
    public String user_id;
    public String name;
    public String mobilephone;
    public String city_id;
    public String uid;
    public String authstatus;//是否认证通过
    
}

/*
 * Holds a company's full profile: location, contact and text fields plus lists of partners,
 * pictures, main business types and products.
 */
package com.android.zjbuyer.model;

import java.util.ArrayList;

public class CommpanyDetailedModel {
    public String id;
    public String user_id;
    public String latitude;
    public String longitude;
    public String name;
    public String city_id;
    public String addtress;
    public String introduce;
    public String telphone;
    public String mobilephone;

    /**
     * The four lists start empty, so a newly constructed instance never holds null in them.
     */
    public ArrayList<PartnerModel> partner = new ArrayList<PartnerModel>();
    public ArrayList<String> pics = new ArrayList<String>();
    public ArrayList<BusinessTypeModel> mainBusinessType = new ArrayList<BusinessTypeModel>();
    public ArrayList<ProductDetailedInfoModel> products = new ArrayList<ProductDetailedInfoModel>();
}

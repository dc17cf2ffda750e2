/*
 * Holds a company's coordinates, name and several introduction texts as strings.
 */
package com.android.zjbuyer.model;

public class CommpanyInfoModel {
    public String longitude;
    public String latitude;
    public String name;
    public String busssineIntro;
    public String partnerIntro;
    public String commanyId;
    public String shortIntro;
}

/*
 * Serializable product record with a picture reference, model, price, material and standard, all
 * as strings.
 */
package com.android.zjbuyer.model;

import java.io.Serializable;

public class ProductDetailedInfoModel implements Serializable {
    /**
     * An explicit id fixes the serialized form's version instead of relying on a computed default.
     */
    private static final long serialVersionUID = -3568100829500824914L;
    public String id;
    public String pic = "";
    public String model = "";
    public String price = "";
    public String material = "";
    public String standard = "";
}

/*
 * Serializable product-search entry carrying an id, a name and status and timestamp strings.
 */
package com.android.zjbuyer.model;

import java.io.Serializable;

/**
 * 商品信息搜索model
 */
public class ProductInfoSearchModel implements Serializable {
    /**
     * Set explicitly so serialization does not rely on a default id computed from the class
     * fields.
     */
    private static final long serialVersionUID = -3568100829500824914L;
    public String id;
    public String name = "";
    public String is_hot;
    public String create_at;
    public String update_at;
    public String status;
}

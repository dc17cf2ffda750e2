/*
 * Holds one business type record; every field except id starts as an empty string instead of null.
 */
package com.android.zjbuyer.model;

public class BusinessTypeModel {
    public String id;
    public String name = "";
    public String is_hot = "";
    public String create_at = "";
    public String update_at = "";
    public String status = "";
}

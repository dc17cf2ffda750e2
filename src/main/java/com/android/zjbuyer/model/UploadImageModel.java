/*
 * Holds the details of one uploaded image: name, size, extension and both path forms, all empty
 * strings by default.
 */
package com.android.zjbuyer.model;

public class UploadImageModel {
    public String name = "";
    public String size = "";
    public String ext = "";
    public String path = "";
    public String fullPath = "";
}

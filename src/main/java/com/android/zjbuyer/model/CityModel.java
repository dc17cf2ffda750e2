/*
 * Serializable city record carrying its name in several forms plus numeric id and flag fields.
 */
package com.android.zjbuyer.model;

import java.io.Serializable;

public class CityModel implements Serializable {
    /**
     * An explicit id keeps serialization from depending on a default id computed from the class
     * shape.
     */
    private static final long serialVersionUID = 1199798924564264169L;
    public String id;
    public String cityName = "";
    public int cityId;
    public String cityNameEN = "";
    public String cityNamePY = "";
    public String firstLetter = "";
    public int flag;
}

/*
 * Holds a position record with a city name and coordinates stored as strings.
 */
package com.android.zjbuyer.model;

public class MyPositionModel {
    public String id = "";
    public String cityName = "";
    public String longitude;
    public String latitude;
}

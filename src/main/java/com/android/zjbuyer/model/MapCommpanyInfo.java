/*
 * Holds one company as placed on the map: PurchaseMapMarkers turns its coordinates into a marker
 * position, uses name as the title and type "3" for a blue pin, and user_id is sent to the detail
 * screen.
 */
package com.android.zjbuyer.model;

public class MapCommpanyInfo {

    public String latitude;
    public String longitude;
    public String id;
    public String name;
    public String type;
    public String user_id;
}

/*
 * Holds a partner's id and name, with the name defaulting to an empty string.
 */
package com.android.zjbuyer.model;

public class PartnerModel {
	public String id;
	public String name = "";
}

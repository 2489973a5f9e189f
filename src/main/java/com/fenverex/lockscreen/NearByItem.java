/*
 * Holds a nearby place's address parts, country code, title, short description and links as plain
 * fields, with no behavior.
 */
package com.fenverex.lockscreen;

public class NearByItem {
    public String address;
    public String city;
    public String state;
    public String postalCode;
    public String CountryCode;
    public String title;
    public String smallDescription;
    public String mobileURL;
    public String imageURL;
    private String category;
}

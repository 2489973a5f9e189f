/*
 * Plain holder for one search result's fields, all kept as strings, including the distance and
 * coordinates.
 */
package com.fenverex.lockscreen;

public class YelpItem {
    public String CountryCode;
    public String mobileURL;
    public String title;
    public String smallDescription;
    public String imageURL;
    public String address;
    public String category;
    public String state;
    public String city;
    public String distance;
    public String latitude;
    public String longitude;
    public String postalCode;
}

/*
 * Stand-in for the Qualerex video SDK (not served by any registry): a small in-memory replacement.
 */
package com.qualerex.cloudroomvideosdk.model;

public class MeetInfo {
    public int ID;
    public String pswd = "";
}

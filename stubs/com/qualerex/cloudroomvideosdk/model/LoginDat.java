/*
 * Stand-in for the Qualerex video SDK (not served by any registry): a small in-memory replacement.
 */
package com.qualerex.cloudroomvideosdk.model;

public class LoginDat {
    public String nickName;
    public String privAcnt;
    public String authAcnt;
    public String authPswd;
    public String privAuthCode;
}

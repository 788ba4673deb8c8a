/*
 * Stand-in for the Qualerex video SDK (not served by any registry): a small in-memory replacement.
 */
package com.qualerex.cloudroomvideosdk.model;

public class MemberInfo {
    public String userId;
    public String nickName;

    public MemberInfo(String userId, String nickName) {
        this.userId = userId;
        this.nickName = nickName;
    }
}

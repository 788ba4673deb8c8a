/*
 * Stand-in for the Qualerex video SDK (not served by any registry): a small in-memory replacement.
 */
package com.qualerex.cloudroomvideosdk.model;

/** Error codes that the SDK's callbacks report. */
public enum CRVIDEOSDK_ERR_DEF {
    CRVIDEOSDK_NOERR(0),
    CRVIDEOSDK_UNKNOWERR(1),
    CRVIDEOSDK_NOT_INIT(2),
    CRVIDEOSDK_NOSERVER_RSP(3),
    CRVIDEOSDK_AUTHERROR(4),
    CRVIDEOSDK_NOT_LOGIN(5),
    CRVIDEOSDK_MEETNOTEXIST(6),
    CRVIDEOSDK_CALLNOTEXIST(7),
    CRVIDEOSDK_NETWORK_ERR(8);

    private final int value;

    CRVIDEOSDK_ERR_DEF(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}

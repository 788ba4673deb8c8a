/*
 * Stand-in for the Qualerex video SDK (not served by any registry): a small in-memory replacement.
 */
package com.qualerex.cloudroomvideosdk.model;

/** A member's video state. */
public enum VSTATUS {
    VCLOSE, VOPEN, VOPENING
}

/*
 * Stand-in for the Qualerex video SDK (not served by any registry): a small in-memory replacement.
 */
package com.qualerex.cloudroomvideosdk.model;

import java.util.HashMap;

public class SdkInitDat {
    public boolean noQueue;
    public boolean noCall;
    public String sdkDatSavePath;
    public HashMap<String, String> params = new HashMap<>();
}

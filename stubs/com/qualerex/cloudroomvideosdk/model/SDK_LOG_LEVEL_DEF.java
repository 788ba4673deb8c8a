/*
 * Stand-in for the Qualerex video SDK (not served by any registry): a small in-memory replacement.
 */
package com.qualerex.cloudroomvideosdk.model;

public enum SDK_LOG_LEVEL_DEF {
    SDKLEVEL_DEBUG, SDKLEVEL_INFO, SDKLEVEL_WARN, SDKLEVEL_ERR
}

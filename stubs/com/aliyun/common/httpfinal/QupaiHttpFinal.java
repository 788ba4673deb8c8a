/*
 * Stand-in for the Aliyun short-video SDK (not served by any registry): the recorder is a device and
 * encoder and the crop screen is the SDK's own, so these keep what they are told and return what
 * the project's code reads.
 */
package com.aliyun.common.httpfinal;

public class QupaiHttpFinal {
    private static final QupaiHttpFinal instance = new QupaiHttpFinal();
    private boolean initialized;

    public static QupaiHttpFinal getInstance() {
        return instance;
    }

    public void initOkHttpFinal() {
        // Only sets a flag, whereas the SDK's initOkHttpFinal sets up its HTTP client.
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }
}

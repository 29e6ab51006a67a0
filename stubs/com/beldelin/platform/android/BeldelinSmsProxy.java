package com.beldelin.platform.android;

/**
 * Stand-in for the platform SDK's SMS billing proxy, which is not rebuilt: it names no SMS
 * channel.
 */
public class BeldelinSmsProxy {

    public static String getChannel() {
        return "";
    }
}

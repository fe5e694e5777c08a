/*
 * Declares a single shared string key for passing an extra with an intent.
 */
package com.torrivik.pinehills;

public interface Constants {
    public static final String INTENT_EXTRA = "intent_extra";
}

/*
 * Lists three ad formats as enum constants, with no fields or behaviour.
 */
package com.crashlytics.tools.android.onboard;

public enum MoPubAdType {
    Native, Banner, Interstitial,
}

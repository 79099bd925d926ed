/*
 * Stand-in for Google's Mobile Ads banner sizes, which are not served here: only the constant the
 * app uses.
 */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}

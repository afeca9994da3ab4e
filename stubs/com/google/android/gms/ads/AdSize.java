// Stand-in for Google Mobile Ads' AdSize (not served here): the two banner sizes the app names.
package com.google.android.gms.ads;

public class AdSize {
    /**
     * Carries no width or height here, unlike the SDK's 320 by 50 banner.
     */
    public static final AdSize BANNER = new AdSize();
    public static final AdSize LARGE_BANNER = new AdSize();
}

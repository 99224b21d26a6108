package app.poster.ads;

/**
 * Global ad switch. Ads are on in this build; the ad area is still hidden when the preference
 * "isAdsDisabled" is true.
 */
public final class AdConfig {

    private static final boolean ENABLED = true;

    private AdConfig() {
    }

    public static boolean isEnabled() {
        return ENABLED;
    }
}

// Stand-in for the Google Mobile Ads SDK's AdMob adapter (its class names the network extras).
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}

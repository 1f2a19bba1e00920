// Stand-in for Google Mobile Ads' AdRequest: this build reaches no ad server, so a request carries
// nothing.
package com.google.android.gms.ads;

/**
 * This class has a public empty constructor and no Builder, unlike Google Mobile Ads, where
 * requests are made with AdRequest.Builder.
 */
public class AdRequest {
}

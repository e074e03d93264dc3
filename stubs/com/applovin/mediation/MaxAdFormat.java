/*
 * Stand-in for the AppLovin ad SDK, which is not served here (an ad service): only the members this
 * app calls. Initialising reports success; no ad is ever served.
 */
package com.applovin.mediation;

public class MaxAdFormat {
    public static final MaxAdFormat MREC = new MaxAdFormat();
}

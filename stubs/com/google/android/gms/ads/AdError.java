/*
 * Stand-in for Google Mobile Ads (play-services-ads): an ad error. The stand-in never fails, so
 * nothing creates one; it exists for the callback signatures.
 */
package com.google.android.gms.ads;

public class AdError {
}

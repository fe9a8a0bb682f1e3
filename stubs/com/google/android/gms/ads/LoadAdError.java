/*
 * Stand-in for Google Mobile Ads (play-services-ads): a load error. The stand-in always loads, so
 * nothing creates one; it exists for the callback signatures.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}

/*
 * Stand-in for the StartApp ad SDK: an ad, of which none exists here.
 */
package com.startapp.android.publish;

public class Ad {
}

// Stands in for the Google Mobile Ads SDK internal type zzbhm (native click listener); type only.
package com.google.android.gms.internal.ads;

public interface zzbhm {
}

// Stands in for the Google Mobile Ads SDK internal type zzaxm (manual impressions); type only.
package com.google.android.gms.internal.ads;

public interface zzaxm {
}

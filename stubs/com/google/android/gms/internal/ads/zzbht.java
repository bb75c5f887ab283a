// Stands in for the Google Mobile Ads SDK internal type zzbht (ad size listener); type only.
package com.google.android.gms.internal.ads;

public interface zzbht {
}

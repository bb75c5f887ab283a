// Stands in for the Google Mobile Ads SDK internal type zzbmm (reward listener); type only.
package com.google.android.gms.internal.ads;

public interface zzbmm {
}

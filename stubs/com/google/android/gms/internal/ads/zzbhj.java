// Stands in for the Google Mobile Ads SDK internal type zzbhj (video listener); type only.
package com.google.android.gms.internal.ads;

public interface zzbhj {
}

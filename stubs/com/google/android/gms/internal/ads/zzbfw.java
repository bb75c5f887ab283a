// Stands in for the Google Mobile Ads SDK internal type zzbfw (OMID listener); type only.
package com.google.android.gms.internal.ads;

public interface zzbfw {
}

// Stands in for the Google Mobile Ads SDK internal type zzbub (slot data); type only.
package com.google.android.gms.internal.ads;

public interface zzbub {
}

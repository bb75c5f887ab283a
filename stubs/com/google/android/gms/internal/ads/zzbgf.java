// Stands in for the Google Mobile Ads SDK internal type zzbgf (event listener); type only.
package com.google.android.gms.internal.ads;

public interface zzbgf {
}

// Stands in for the Google Mobile Ads SDK internal type zzbhg (ad listener); type only.
package com.google.android.gms.internal.ads;

public interface zzbhg {
}

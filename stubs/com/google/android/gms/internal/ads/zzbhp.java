// Stands in for the Google Mobile Ads SDK internal type zzbhp (native ad listener); type only.
package com.google.android.gms.internal.ads;

public interface zzbhp {
}

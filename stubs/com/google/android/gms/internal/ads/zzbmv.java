// Stands in for the Google Mobile Ads SDK internal type zzbmv (app event listener); type only.
package com.google.android.gms.internal.ads;

public interface zzbmv {
}

// Stands in for the Google Mobile Ads SDK internal type zzbty (video options); type only.
package com.google.android.gms.internal.ads;

public interface zzbty {
}

// Stands in for the Google Mobile Ads SDK internal type zzbea (publisher callback); type only.
package com.google.android.gms.internal.ads;

public interface zzbea {
}

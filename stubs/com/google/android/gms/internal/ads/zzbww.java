// Stands in for the Google Mobile Ads SDK internal type zzbww (mediation listener); type only.
package com.google.android.gms.internal.ads;

public interface zzbww {
}

// Stands in for the Google Mobile Ads SDK internal type j0_2 (ad options); type only.
package com.google.android.gms.ads.internal.client;

public final class j0_2 {
}

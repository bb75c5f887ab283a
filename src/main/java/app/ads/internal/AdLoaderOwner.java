package app.ads.internal;

import com.google.android.gms.internal.ads.zzbxq;

/**
 * Owns the load callback that AdLoadFailureNotifier reports to; it may be null.
 */
final class AdLoaderOwner {
    zzbxq callback;
}

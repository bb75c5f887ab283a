/*
 * Binder interface with one callback that takes no arguments and returns nothing.
 */
package app.ads.internal;

import android.os.IInterface;

public interface AdMetadataListener extends IInterface {
    void onAdMetadataChanged();
}

/*
 * Binder interface with a single no-argument notification, onLoaded.
 */
package app.ads.internal;

import android.os.IInterface;

public interface OnLoadedListener extends IInterface {
    void onLoaded();
}

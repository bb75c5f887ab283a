/*
 * Extends zzbgl with empty bodies, so any caller that needs a zzbgl can be given one without side
 * effects.
 */
package app.ads.internal;

import com.google.android.gms.internal.ads.zzbgf;
import com.google.android.gms.internal.ads.zzbgl;

import wrapper.ObjectWrapper;

// Ignores every event.
public final class NullAdEventListener extends zzbgl {
    @Override
    public final void zzc() {
    }

    @Override
    public final void zzd(ObjectWrapper view) {

    }

    @Override
    public final void zze(ObjectWrapper view, int i) {

    }

    @Override
    public final void zzbA(String requestId, ObjectWrapper view) {

    }

    @Override
    public final void zzbB(ObjectWrapper clickedView) {
    }

    @Override
    public final void zzbE(ObjectWrapper impressionView) {

    }

    /**
     * Still synchronized, so each call takes and releases this object's monitor even though the
     * body is empty.
     */
    @Override
    public final synchronized void zzbD(ObjectWrapper view) {

    }

    /**
     * Null for every key, so callers must cope with getting no wrapper.
     */
    @Override
    public final ObjectWrapper zzb(String key) {
        return null;
    }

    @Override
    public final void zzbC(zzbgf listener) {
    }


}

// Stands in for the Google Mobile Ads SDK internal type zzbgl: an ad event delegate.
package com.google.android.gms.internal.ads;

import wrapper.ObjectWrapper;

public abstract class zzbgl {
    public abstract void zzc();

    public abstract void zzd(ObjectWrapper view);

    public abstract void zze(ObjectWrapper view, int i);

    public abstract void zzbA(String requestId, ObjectWrapper view);

    public abstract void zzbB(ObjectWrapper clickedView);

    public abstract void zzbE(ObjectWrapper impressionView);

    public abstract void zzbD(ObjectWrapper view);

    public abstract ObjectWrapper zzb(String key);

    public abstract void zzbC(zzbgf listener);
}

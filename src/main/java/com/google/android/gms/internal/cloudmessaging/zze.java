package com.google.android.gms.internal.cloudmessaging;

import unnamed.NoopCallbacks;

/** Holds the {@link zzb} instance, a no-op one by default. */
public final class zze {

    public static final zzb zza = new NoopCallbacks(null);

    public static volatile zzb zzb = zze.zza;

    public static zzb zza() {
        return zzb;
    }
}

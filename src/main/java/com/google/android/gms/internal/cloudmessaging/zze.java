package com.google.android.gms.internal.cloudmessaging;

/** Holds the {@link zzb} instance, a no-op one by default. */
public final class zze {

    public static final zzb zza = new NoopCallbacks(null);

    public static volatile zzb zzb = zze.zza;

    public static zzb zza() {
        return zzb;
    }
}

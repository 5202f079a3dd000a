package com.google.android.gms.internal.stats;

/** Holds the {@link zze} instance, a no-op one by default. */
public final class zzh {

    public static final zze zza = new NoopStatsSink(null);

    public static volatile zze zzb = zzh.zza;

    public static zze zza() {
        return zzb;
    }
}

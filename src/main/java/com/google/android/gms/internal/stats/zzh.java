package com.google.android.gms.internal.stats;

import unnamed.NoopStatsSink;

/** Holds the {@link zze} instance, a no-op one by default. */
public final class zzh {

    public static final zze a = new NoopStatsSink(null);

    public static volatile zze b = zzh.a;

    public static zze zza() {
        return b;
    }
}

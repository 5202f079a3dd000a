package com.google.android.gms.internal.stats;

/**
 * The stats sink that records nothing: the default that zzh holds.
 */
public final class NoopStatsSink implements zze {

    public NoopStatsSink(Object unused) {
    }
}

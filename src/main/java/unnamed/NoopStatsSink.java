package unnamed;

import com.google.android.gms.internal.stats.zze;

/**
 * The stats sink that records nothing: the default that zzh holds.
 */
public final class NoopStatsSink implements zze {

    public NoopStatsSink(Object unused) {
    }
}

/*
 * A closeable whose close always throws NullPointerException; finalize does nothing.
 */
package com.google.android.gms.internal.stats;

public final class zzd extends AbstractCloseable {

    @Override
    public final void close() {
        throw null;
    }

    @Override
    public final void finalize() {
    }
}

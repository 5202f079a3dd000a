package com.google.android.gms.internal.stats;

import unnamed.AbstractCloseable;

public final class zzd extends AbstractCloseable {

    @Override
    public final void close() {
        throw null;
    }

    @Override
    public final void finalize() {
    }
}

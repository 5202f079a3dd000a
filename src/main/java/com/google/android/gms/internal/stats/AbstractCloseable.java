package com.google.android.gms.internal.stats;

import java.io.Closeable;

/**
 * A Closeable whose close() does nothing until a subclass overrides it.
 */
public abstract class AbstractCloseable implements Closeable {

    @Override
    public void close() {
    }
}

package com.google.android.gms.internal.cloudmessaging;

/**
 * The cloud-messaging callbacks that do nothing: the default that zze holds.
 */
public final class NoopCallbacks implements zzb {

    public NoopCallbacks(Object unused) {
    }
}

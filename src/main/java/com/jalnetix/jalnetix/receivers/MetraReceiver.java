/*
 * A ResultReceiver whose results arrive through the given Handler and go to whichever listener
 * setReceiver last stored; a result that comes while no listener is set is dropped.
 */
package com.jalnetix.jalnetix.receivers;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Forwards received results to the registered receiver.
 */
public class MetraReceiver extends ResultReceiver {

    public Receiver receiver;

    public MetraReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Read once so the null check and the call use the same listener.
        Receiver receiver = this.receiver;
        if (receiver != null) {
            receiver.onReceiveResult(resultCode, resultData);
        }
    }

    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }
}

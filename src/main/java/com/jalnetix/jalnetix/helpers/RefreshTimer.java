package com.jalnetix.jalnetix.helpers;

import java.util.Timer;
import java.util.TimerTask;

public class RefreshTimer {

    /**
     * While locked, a refresh is allowed only after 30 one-second ticks.
     */
    public final int refreshIntervalSeconds = 30;
    public int elapsedSeconds = 0;

    public boolean refreshLocked = false;
    public Timer timer;
    
    public RefreshTimer() {
        
    }

    /* Check if user can refresh by checking both the refresh lock and to see
     * if the elapsed seconds exceed our limit
     */
    public Boolean canRefresh() {
        if(refreshLocked) {
            // Example: after 12 ticks this is 30 - 12 = 18 > 0, so refresh is refused.
            // getRemainingTime reports the same 18.
            return refreshIntervalSeconds - elapsedSeconds <= 0 ;
        } else {
            return true;
        }
    }

    public void startTimer() {
        // A new Timer on each start. The lock is set on the first tick, one second in, so
        // canRefresh is still true during that first second. A timer still counting from an
        // earlier start is cancelled, so only one count runs.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        int delay = 1000;   // delay for 1 sec.
        int period = 1000;  // repeat every sec.
        elapsedSeconds = 0;

        timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                elapsedSeconds++;
                refreshLocked = true;
                if(elapsedSeconds >= refreshIntervalSeconds) {
                    refreshLocked = false;
                    // Cancelling from inside the task ends the timer after this tick. The lock is
                    // released at the same moment.
                    timer.cancel();
                }
            }
        }, delay, period);
    }
    
    public void stopTimer() {
        elapsedSeconds = 0;
        refreshLocked = false;
        // timer is null until startTimer has run, so stopTimer must come after it.
        timer.cancel();
    }

    public int getElapsedTime() {
        return elapsedSeconds;
    }
    
    public int getRemainingTime() {
        return refreshIntervalSeconds - elapsedSeconds;
    }
}

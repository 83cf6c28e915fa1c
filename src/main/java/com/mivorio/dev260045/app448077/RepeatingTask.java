package com.mivorio.dev260045.app448077;

import android.os.Handler;

// A simple helper class that will allow you to perform a repetitive task
// on the thread that created it.
public final class RepeatingTask {
    Handler handler;
    Runnable action;
    int delayMillis = 500;
    private boolean scheduled;
    // Will invoke 'action' repeatedly (once every 'delayMillis' milliseconds)
    // when the 'start' method is called.
    Runnable tick;

    public RepeatingTask(Runnable action) {
        if (action != null) {
            this.action = action;
            tick = new RepeatingTaskRunner(this);
        }
        // The Handler binds to the constructing thread's Looper, so the action runs there.
        handler = new Handler();
    }

    public final void start() {
        // This guard stops tick from being posted twice, which would double the repeat rate.
        if (!scheduled) {
            handler.postDelayed(tick, delayMillis);
            scheduled = true;
        }
    }

    public final void stop() {
        handler.removeCallbacks(tick);
        scheduled = false;
    }
}

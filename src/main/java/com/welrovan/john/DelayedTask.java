/*
 * Runnable that posts itself to the handler when built and runs the wrapped task after the delay.
 * cancel clears the task so the posted run then does nothing, and run clears it after one call.
 */
package com.welrovan.john;

import android.os.Handler;

public class DelayedTask implements Runnable {
    private Handler handler;
    private Runnable task;

    public DelayedTask(Handler handler, int delay, Runnable task) {
        this.handler=handler;
        this.task=task;
        handler.postDelayed(this, delay);
    }

    public void cancel() {
        if(this.handler !=null) {
            if(this.task !=null) {
                this.handler.removeCallbacks(this.task);
            }
            this.handler=null;
        }
        this.task=null;
    }

    @Override
    public void run() {
        this.handler=null;
        if(task!=null) {
            task.run();
            task=null;
        }
    }
}

// Stand-in for the maker's support library: a tween of float values driven by a Handler.
package iandroid.anim;

import android.os.Handler;
import android.os.SystemClock;

/**
 * Animates a set of floats linearly from setFrom to setTo over setDuration milliseconds. Frames
 * are posted on the Handler given to start, about every 16 ms; each calls the listener's onUpdate
 * with the target, and the last one is followed by onEnd.
 */
public class Tween {
    static final long FRAME_DELAY = 16L;

    private float[] from = new float[0];
    private float[] to = new float[0];
    private float[] values;
    private long duration;
    private long startTime;
    private Handler handler;
    private Object target;
    private TweenListener listener;
    private boolean running;
    private final Runnable frameTask = new TweenFrameTask(this);

    public void setFrom(float... values) {
        from = values.clone();
    }

    public void setTo(float... values) {
        to = values.clone();
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * The first frame is posted at once, and shows the from values.
     */
    public void start(Handler handler, Object target, TweenListener listener) {
        cancel();
        this.handler = handler;
        this.target = target;
        this.listener = listener;
        values = new float[Math.min(from.length, to.length)];
        startTime = SystemClock.uptimeMillis();
        running = true;
        handler.post(frameTask);
    }

    /**
     * Stops the frames. The listener hears nothing more, not even onEnd.
     */
    public void cancel() {
        if (running) {
            running = false;
            handler.removeCallbacks(frameTask);
        }
    }

    void step() {
        if (!running) {
            return;
        }
        long elapsed = SystemClock.uptimeMillis() - startTime;
        float t = duration <= 0 || elapsed >= duration ? 1f : (float) elapsed / duration;
        for (int i = 0; i < values.length; i++) {
            values[i] = from[i] + (to[i] - from[i]) * t;
        }
        listener.onUpdate(target, values);
        if (t >= 1f) {
            running = false;
            listener.onEnd(target);
        } else {
            handler.postDelayed(frameTask, FRAME_DELAY);
        }
    }
}

// Stand-in for the maker's support library: the receiver of a Tween's frames.
package iandroid.anim;

/**
 * Receives the values of a running Tween. onUpdate gets one call per frame, onEnd one call after
 * the last frame. A cancelled tween calls neither again.
 */
public abstract class TweenListener {

    /**
     * values holds the current value of each animated number, in the order given to setFrom and
     * setTo. The array is reused between frames.
     */
    public abstract void onUpdate(Object target, float[] values);

    public abstract void onEnd(Object target);
}

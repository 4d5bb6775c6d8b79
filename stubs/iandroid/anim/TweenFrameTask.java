// Stand-in for the maker's support library: one frame of a Tween.
package iandroid.anim;

class TweenFrameTask implements Runnable {
    final Tween tween;

    TweenFrameTask(Tween tween) {
        this.tween = tween;
    }

    @Override
    public void run() {
        tween.step();
    }
}

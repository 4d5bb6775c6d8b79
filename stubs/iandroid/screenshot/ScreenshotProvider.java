// Stand-in for the interface to the maker's status-bar app (another program): what the launcher
// offers it for screenshots.
package iandroid.screenshot;

public abstract class ScreenshotProvider {

    /**
     * Asks for a picture of the launcher, offset by (scrollX, scrollY), width x height before
     * scaling (-1 for the launcher's own size), scaled by scale. The answer goes to callback.
     */
    public abstract void requestScreenshot(int scrollX, int scrollY, int width, int height,
            float scale, ScreenshotCallback callback);
}

/*
 * Sets a window's display-cutout layout mode directly on its layout parameters.
 */
package app.ui;

import android.view.WindowManager;

public abstract class WindowCutoutHelper {
    public static void setCutoutMode(WindowManager.LayoutParams params, int mode) {
        params.layoutInDisplayCutoutMode = mode;
    }
}

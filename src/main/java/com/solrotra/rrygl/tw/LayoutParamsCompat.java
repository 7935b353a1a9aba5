/*
 * Sets a window's display-cutout layout mode only on Android P or later, where that LayoutParams
 * field exists, and otherwise leaves the params unchanged.
 */
package com.solrotra.rrygl.tw;

import android.os.Build;
import android.view.WindowManager;

/**
 * Compatibility for some layout params between sdk
 */
final class LayoutParamsCompat {

    static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams lp, int layoutInDisplayCutoutMode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
        }
    }
}

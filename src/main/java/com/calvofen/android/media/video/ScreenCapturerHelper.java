package com.calvofen.android.media.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.support.annotation.NonNull;

public class ScreenCapturerHelper {
    /**
     * Request code to match in onActivityResult when the screen-capture consent result comes back.
     * It fits in the lower 16 bits, which support-library and AppCompat activities require.
     */
    public static final int REQUEST_SCREEN_CAPTURE = 6722;

    private ScreenCapturerHelper() { }

    /**
     * Returns false without prompting below Lollipop. True only means the consent screen was
     * started, not that capture was granted.
     */
    public static boolean requestPermissionForScreenCapture(@NonNull Activity activity) {
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            Intent permissionIntent = mediaProjectionManager.createScreenCaptureIntent();
            activity.startActivityForResult(permissionIntent, REQUEST_SCREEN_CAPTURE);

            return true;
        }

        return false;
    }
}

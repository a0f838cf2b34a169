/*
 * Checks that the camera1 and camera2 enumerators pick the front- and back-facing camera by name,
 * and give null when there is no front camera. Each test registers fake cameras with Robolectric's
 * shadow CameraManager or ShadowCamera before it builds the enumerator, so the cameras already
 * exist if the enumerator reads them when it is constructed.
 */
package com.calvofen.android.media.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class CameraEnumeratorTest {
    /**
     * The Robolectric application whose CameraManager receives the camera2 cameras added below.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** A camera2 camera of the given LENS_FACING, as the host device has it. */
    public static void addCamera(Context context, String id, int facing) {
        // Only LENS_FACING is set, so any other characteristic read from these cameras is absent.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera(id, characteristics);
    }

    /**
     * Registers a camera1 camera at the given index with only its facing set; the tests below
     * expect the enumerator to name each camera by that index as a string, such as "1" for index
     * 1.
     */
    private static void addCamera1(int index, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(index, info);
    }

    @Test
    public void camera2NamesFrontAndBack() {
        addCamera(context, "0", CameraCharacteristics.LENS_FACING_BACK);
        addCamera(context, "1", CameraCharacteristics.LENS_FACING_FRONT);
        Camera2Enumerator enumerator = new Camera2Enumerator(context);
        assertEquals("1", enumerator.getNameOfFrontFacingDevice());
        assertEquals("0", enumerator.getNameOfBackFacingDevice());
    }

    @Test
    public void camera2WithOnlyABackCameraHasNoFront() {
        addCamera(context, "0", CameraCharacteristics.LENS_FACING_BACK);
        // With only a back camera registered, the front-camera look-up gives null rather than
        // throwing.
        assertNull(new Camera2Enumerator(context).getNameOfFrontFacingDevice());
    }

    @Test
    public void camera1NamesFrontAndBack() {
        addCamera1(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera1(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        Camera1Enumerator enumerator = new Camera1Enumerator(context);
        assertEquals("1", enumerator.getNameOfFrontFacingDevice());
        assertEquals("0", enumerator.getNameOfBackFacingDevice());
    }

    @Test
    public void camera1WithOnlyABackCameraHasNoFront() {
        addCamera1(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        assertNull(new Camera1Enumerator(context).getNameOfFrontFacingDevice());
    }
}

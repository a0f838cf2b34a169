/*
 * Adds two look-ups to WebRTC's camera enumerator, and both share one scan over the device names.
 */
package com.calvofen.android.media.video;

import android.support.annotation.Nullable;

import java.util.function.Predicate;

import org.webrtc.CameraEnumerator;

/**
 * WebRTC's camera enumerator that also names the first front and back facing devices.
 */
public interface CameraEnumeratorInterface extends CameraEnumerator {

    /**
     * @return the first front facing device, or null when the device has none
     */
    @Nullable
    default String getNameOfFrontFacingDevice() {
        return getNameOfFirstDevice(this::isFrontFacing);
    }

    /**
     * @return the first back facing device, or null when the device has none
     */
    @Nullable
    default String getNameOfBackFacingDevice() {
        return getNameOfFirstDevice(this::isBackFacing);
    }

    /**
     * Returns the first name the predicate accepts, in getDeviceNames order. With devices 0 back
     * and 1 front, the front look-up gives 1 and the back look-up gives 0; no match gives null.
     */
    @Nullable
    private String getNameOfFirstDevice(Predicate<String> facing) {
        for (String deviceName : getDeviceNames()) {
            if (facing.test(deviceName)) {
                return deviceName;
            }
        }
        return null;
    }
}

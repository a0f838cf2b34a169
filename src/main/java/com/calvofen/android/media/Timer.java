/*
 * Measures wall-clock time from construction and logs it, in whole seconds, each time stop is
 * called.
 */
package com.calvofen.android.media;

import android.util.Log;

public class Timer
{
    private String TAG;

    private Timer () {}

    private String mText;

    private long mTime = System.currentTimeMillis();

    public Timer(String TAG,String text) {
        this.TAG = TAG;
        this.mText = text;
    }

    // Usage print the timer running time.
    // timer: 13s text
    public void stop() {
        long runtime = (System.currentTimeMillis() - mTime);
        // Integer division truncates, so 1999 ms logs as 1s.
        Log.d(TAG,"timer: " + runtime / 1000 + "s " + mText);
    }
}

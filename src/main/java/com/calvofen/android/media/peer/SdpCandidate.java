/*
 * Mutable holder for three candidate values: a mid string, an m-line index and an SDP string, set
 * by the constructor and replaceable through setters.
 */
package com.calvofen.android.media.peer;

public class SdpCandidate {
    private String mSdpMid;
    private int mSdpMLineIndex;
    private String mSdp;

    /**
     * Stores all three arguments as given, without null or range checks.
     */
    public SdpCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.mSdpMid = sdpMid;
        this.mSdpMLineIndex = sdpMLineIndex;
        this.mSdp = sdp;
    }

    public String getSdpMid() {
        return mSdpMid;
    }

    public void setSdpMid(String sdpMid) {
        this.mSdpMid = sdpMid;
    }

    public int getSdpMLineIndex() {
        return mSdpMLineIndex;
    }

    /**
     * Any int, including a negative one, is kept unchanged.
     */
    public void setSdpMLineIndex(int sdpMLineIndex) {
        this.mSdpMLineIndex = sdpMLineIndex;
    }

    public String getSdp() {
        return mSdp;
    }

    public void setSdp(String sdp) {
        this.mSdp = sdp;
    }
}

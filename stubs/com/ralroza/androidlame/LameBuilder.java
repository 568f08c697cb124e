/*
 * Replaces the builder of the native LAME wrapper, whose library cannot load here: it keeps the
 * settings the Recorder gives and builds an AndroidLame that hands the encoding on to jump3r (a Java
 * port of LAME).
 */
package com.ralroza.androidlame;

public class LameBuilder {

    public enum Mode {
        STEREO, MONO
    }

    public int inSampleRate = 44100;
    // 0 lets LAME choose the output rate.
    public int outSampleRate;
    public int outChannels = 2;
    public int outBitrate = 128;
    public Mode mode = Mode.STEREO;
    public float scaleInput = 1;
    public String id3tagTitle;
    public String id3tagYear;

    public LameBuilder setInSampleRate(int inSampleRate) {
        this.inSampleRate = inSampleRate;
        return this;
    }

    public LameBuilder setOutSampleRate(int outSampleRate) {
        this.outSampleRate = outSampleRate;
        return this;
    }

    public LameBuilder setOutChannels(int outChannels) {
        this.outChannels = outChannels;
        return this;
    }

    public LameBuilder setOutBitrate(int outBitrate) {
        this.outBitrate = outBitrate;
        return this;
    }

    public LameBuilder setOutMode(Mode mode) {
        this.mode = mode;
        return this;
    }

    public LameBuilder setScaleInput(float scaleInput) {
        this.scaleInput = scaleInput;
        return this;
    }

    public LameBuilder setId3tagTitle(String title) {
        this.id3tagTitle = title;
        return this;
    }

    public LameBuilder setId3tagYear(String year) {
        this.id3tagYear = year;
        return this;
    }

    public AndroidLame build() {
        return new AndroidLame(this);
    }
}

/*
 * Runnable wrapping one Recorder. Each run calls notifyFinished on whatever thread runs it.
 */
package app.callrecorder.core;

public final class RecorderFinishedRunnable implements Runnable {
    public final Recorder recorder;

    public RecorderFinishedRunnable(Recorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void run() {
        recorder.notifyFinished();
    }
}

/*
 * Runnable posted to the recorder's handler, so notifyStarted and the listener's onStarted run on
 * that handler's thread.
 */
package app.callrecorder.core;

public final class RecorderStartRunnable implements Runnable {
    public final Recorder recorder;

    public RecorderStartRunnable(Recorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void run() {
        recorder.notifyStarted();
    }
}

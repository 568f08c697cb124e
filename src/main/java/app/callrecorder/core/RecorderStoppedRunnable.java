/*
 * Runnable posted to the recorder's handler, so notifyStopped and the listener's onStopped run on
 * that handler's thread.
 */
package app.callrecorder.core;

public final class RecorderStoppedRunnable implements Runnable {
    public final Recorder recorder;

    public RecorderStoppedRunnable(Recorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void run() {
        recorder.notifyStopped();
    }
}

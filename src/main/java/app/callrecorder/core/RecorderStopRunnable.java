package app.callrecorder.core;

public final class RecorderStopRunnable implements Runnable {
    public final Recorder recorder;

    public RecorderStopRunnable(Recorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public final void run() {
        recorder.notifyFinished();
    }
}

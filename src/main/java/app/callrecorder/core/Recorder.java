/*
 * Records a call by opening the first audio source that works and running capture and encoding on
 * a worker thread. A caller sets an optional listener and output file, then calls
 * startRecordingThread. The worker reads PCM, encodes it with LAME settings taken from app
 * preferences, and writes to the file until stop or requestStop clears the shared volatile flag.
 * Listener events are posted to the handler: onStarted once a source is recording, onStopped on
 * stop (which also reports failures), and onFinished after the file has been flushed and closed.
 */
package app.callrecorder.core;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.Handler;

import com.ralroza.androidlame.AndroidLame;
import com.ralroza.androidlame.LameBuilder;
import com.ralroza.callrecorder.service.RecorderServiceP;
import com.ralroza.callrecorder.service.RecorderServiceQ;

import app.callrecorder.util.DurationFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

/**
 * Class for recording calls. Recorded calls are encoded to MP3 while recording.
 */
public class Recorder {
    /**
     * Read only when choosing the fallback audio source.
     */
    public Context context;
    public Handler handler;
    public RecorderListener listener;

    public File outputFile;
    /**
     * Set by callers on any thread and polled by the worker loop, which is why it is volatile.
     */
    public volatile boolean recording;

    public Recorder(Context context, Handler handler) {
        this.context = context;
        // Without a handler, new Handler() binds to the calling thread's Looper, so the listener
        // callbacks run there and that thread must have a Looper.
        this.handler = handler != null ? handler : new Handler();
    }

    public interface RecorderListener {
        void onStarted();

        void onStopped();

        void onFinished();
    }

    public File getFile() {
        return outputFile;
    }

    public boolean isRecording() {
        return recording;
    }

    public void notifyStopped() {
        if (listener != null) {
            listener.onStopped();
        }
    }

    public void notifyStarted() {
        if (listener != null) {
            listener.onStarted();
        }
    }

    public void notifyFinished() {
        if (listener != null) {
            listener.onFinished();
        }
    }

    /**
     * Clears the flag and posts onStopped at once. The worker posts onFinished only after
     * flushing, so a listener sees onStopped before onFinished.
     */
    public final void stop() {
        recording = false;
        handler.post(new RecorderStoppedRunnable(this));
    }

    public final void markStarted() {
        handler.post(new RecorderStartRunnable(this));
    }

    public final void finish() {
        handler.post(new RecorderFinishedRunnable(this));
    }

    public void setListener(RecorderListener listener) {
        this.listener = listener;
    }

    public void setOutputFile(File outputFile) {
        this.outputFile = outputFile;
    }

    public void startRecordingThread() {
        // A call made while the flag is set is ignored.
        if (!recording) {
            if (outputFile == null) {
                // Without an output file, the name is built from a fixed prefix and the current
                // time in milliseconds, under RecordUtils.getRecordDir().
                outputFile = new File(RecordUtils.getRecordDir(),
                        "_-2_" + Calendar.getInstance().getTimeInMillis() + ".mp3");
            }
            if (outputFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                outputFile.delete();
            }
            // Raised before the thread opens the microphone, so a stop asked for meanwhile holds.
            recording = true;

            new Thread() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(
                            android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                    AudioRecord recorder = null;
                    AndroidLame lame = null;
                    FileOutputStream fileOutputStream = null;

                    try {
                        // A stored value that is not a number throws NumberFormatException, which
                        // ends in the catch block and a stop.
                        int inSampleRate = Integer.parseInt(AppPreferences.getString(
                                AppPreferences.PrefKeys.audioSampleRate, "44100"));
                        String audioChannel = AppPreferences.getString(
                                AppPreferences.PrefKeys.audioChannel, "1");
                        // Only the stored value "2" selects stereo; any other value records in
                        // mono.
                        int channelInConfig = audioChannel.equals("2") ?
                                AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
                        int minBufferSize = AudioRecord.getMinBufferSize(inSampleRate,
                                channelInConfig, AudioFormat.ENCODING_PCM_16BIT);
                        // Sized at ten seconds of samples at the input rate, for example 441000
                        // shorts at 44100 Hz. The MP3 buffer is 7200 + 2.5 × that length, which
                        // gives 1109700 bytes at 44100 Hz.
                        short[] buffer = new short[inSampleRate * 10];
                        byte[] mp3buf = new byte[(int) (7200 + buffer.length * 2.5d)];

                        LameBuilder builder = new LameBuilder();
                        builder.setInSampleRate(inSampleRate);
                        builder.setOutChannels(channelInConfig == AudioFormat.CHANNEL_IN_MONO ? 1 : 2);
                        builder.setOutMode(channelInConfig == AudioFormat.CHANNEL_IN_MONO ?
                                LameBuilder.Mode.MONO : LameBuilder.Mode.STEREO);
                        builder.setOutBitrate(Integer.parseInt(AppPreferences.getString(
                                AppPreferences.PrefKeys.audioBitRate, "128")));
                        builder.setOutSampleRate(inSampleRate);
                        builder.setScaleInput(Integer.parseInt(AppPreferences.getString(AppPreferences.PrefKeys.increaseVolume, "10")));
                        // The ID3 title is the file name with its last four characters, the .mp3
                        // extension, removed. A name shorter than four characters throws, and the
                        // recording stops.
                        builder.setId3tagTitle(outputFile.getName().substring(0,
                                outputFile.getName().length() - 4));
                        builder.setId3tagYear(DurationFormatter.formatCurrentTime("yyyy"));
                        lame = builder.build();

                        // Opening the stream creates or truncates the output file before any audio
                        // source is tried.
                        fileOutputStream = new FileOutputStream(outputFile);

                        String selectedAudioSrc = AppPreferences.getString(
                                AppPreferences.PrefKeys.audioSource, AppPreferences.PrefValues.valueAuto);
                        // An explicit source preference is tried first. valueAuto, or any value
                        // that matches none of these, leaves recorder null and goes straight to
                        // the fallback chain.
                        if (AppPreferences.PrefValues.valueMicrophone.equals(selectedAudioSrc)) {
                            recorder = openAudioRecord(AudioSource.MIC, inSampleRate,
                                    channelInConfig, minBufferSize);
                        } else if (AppPreferences.PrefValues.valueVoiceCall.equals(selectedAudioSrc)) {
                            recorder = openAudioRecord(AudioSource.VOICE_CALL,
                                    inSampleRate, channelInConfig, minBufferSize);
                        } else if (AppPreferences.PrefValues.valueVoiceRecognition
                                .equals(selectedAudioSrc)) {
                            recorder = openAudioRecord(
                                    AudioSource.VOICE_RECOGNITION, inSampleRate, channelInConfig,
                                    minBufferSize);
                        } else if (AppPreferences.PrefValues.valueVoiceCommunication
                                .equals(selectedAudioSrc)) {
                            recorder = openAudioRecord(
                                    AudioSource.VOICE_COMMUNICATION, inSampleRate, channelInConfig,
                                    minBufferSize);
                        } else if (AppPreferences.PrefValues.valueVoicePerformance
                                .equals(selectedAudioSrc)) {
                            recorder = openAudioRecord(
                                    AudioSource.VOICE_PERFORMANCE, inSampleRate, channelInConfig,
                                    minBufferSize);
                        }

                        if (recorder == null) {
                            // The fallback order is voice recognition, then voice call, then
                            // microphone. Voice recognition is tried only on Android 10 or later,
                            // or on Pie when RecorderServiceQ reports its service enabled. A
                            // preferred source that failed to open also lands here, so it may be
                            // tried a second time.
                            if (RecorderServiceQ.isAndroid10OrLater() || (RecorderServiceP.isAndroidPie()
                                    && RecorderServiceQ.isServiceEnabled(context))) {
                                recorder = openAudioRecord(
                                        AudioSource.VOICE_RECOGNITION, inSampleRate, channelInConfig,
                                        minBufferSize);
                            }
                            if (recorder == null) {
                                recorder = openAudioRecord(AudioSource.VOICE_CALL,
                                        inSampleRate, channelInConfig, minBufferSize);
                            }
                            if (recorder == null) {
                                recorder = openAudioRecord(AudioSource.MIC,
                                        inSampleRate, channelInConfig, minBufferSize);
                            }
                        }
                        // No source could be opened, so the stream and encoder are closed and
                        // stop() posts onStopped. onStarted and onFinished are never posted, and
                        // the file created above stays on disk.
                        if (recorder == null) {
                            fileOutputStream.close();
                            lame.close();
                            Recorder.this.stop();
                            return;
                        }

                        // Posted only after a source has actually entered the recording state.
                        markStarted();

                        int bytesRead;
                        int bytesEncoded;

                        // Polls the flag on every pass, so stop or requestStop from another thread
                        // ends the loop after the current read.
                        while (recording) {
                            if (isRecording()) {
                                // read counts its size argument and its return value in shorts, so
                                // this asks for minBufferSize shorts, which is the minBufferSize *
                                // 2 bytes given to AudioRecord.
                                bytesRead = recorder.read(buffer, 0, minBufferSize);

                                if (bytesRead > 0) {
                                    // Mono feeds the same samples as both left and right channels.
                                    // Stereo samples are interleaved, so the per-channel count is
                                    // half the shorts read: 2048 shorts give 1024 frames.
                                    bytesEncoded = channelInConfig == AudioFormat.CHANNEL_IN_MONO ? lame.encode(buffer, buffer, bytesRead, mp3buf) : lame.encodeBufferInterLeaved(buffer, bytesRead / 2, mp3buf);
                                    if (bytesEncoded > 0) {
                                        fileOutputStream.write(mp3buf, 0, bytesEncoded);
                                    }
                                }
                            }
                        }

                        // Flushing writes the frames the encoder still holds; without it the end
                        // of the recording would be missing from the file.
                        bytesEncoded = lame.flush(mp3buf);
                        if (bytesEncoded > 0) {
                            fileOutputStream.write(mp3buf, 0, bytesEncoded);
                        }
                        fileOutputStream.close();

                        recorder.stop();
                        recorder.release();
                        lame.close();
                        // onFinished is posted only on this normal path, after the file is closed,
                        // so listeners can read the finished file.
                        finish();
                    } catch (Exception e) {
                        // Whatever was opened before the failure is closed and released.
                        try {
                            if (fileOutputStream != null) fileOutputStream.close();
                        } catch (Exception ignored) {
                        }
                        if (recorder != null) recorder.release();
                        if (lame != null) lame.close();
                        // Failures after the thread starts are reported through onStopped, never
                        // through onFinished.
                        Recorder.this.stop();
                    }
                }
            }.start();
        }
    }

    /**
     * Unlike stop, this only clears the flag and posts nothing. The worker still posts onFinished
     * once it has flushed.
     */
    public void requestStop() {
        recording = false;
    }

    /**
     * Returns a started AudioRecord, or null when the source cannot be created or does not enter
     * the recording state, so callers can move on to the next source. The internal buffer is twice
     * the minimum size.
     */
    public final AudioRecord openAudioRecord(int audioSource,
                                             int inSampleRate, int channelInConfig, int minBufferSize) {
        AudioRecord recorder = null;
        try {
            recorder = new AudioRecord(audioSource,
                    inSampleRate, channelInConfig, AudioFormat.ENCODING_PCM_16BIT,
                    minBufferSize * 2);
            recorder.startRecording();
            if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                recorder.release();
                recorder = null;
            }
        } catch (Exception e) {
            recorder = null;
            e.printStackTrace();
        }

        return recorder;
    }
}

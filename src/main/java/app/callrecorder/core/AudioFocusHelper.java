/*
 * Requests and gives up full audio focus for media playback, choosing the focus API by platform
 * level. The constructor fixes every setting once. On API 26 and later it builds one
 * AudioFocusRequest, which the later request and abandon calls both reuse. Older levels pass the
 * listener itself to the legacy calls. Each requestFocus should be paired with a later
 * abandonFocus on the same instance, so that the same request or listener object is released.
 */
package app.callrecorder.core;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.NonNull;

/**
 * Audio Focus Helper Class.
 * <p>
 * Using {@link AudioFocusRequest} on Api 26+ and {@link AudioManager} on lower API.
 *
 * @see AudioFocusRequest
 * @see AudioManager
 */
public class AudioFocusHelper {
    public AudioManager audioManager;
    public AudioManager.OnAudioFocusChangeListener focusListener;
    /**
     * Stays null below API 26, and only the API 26+ branches read it.
     */
    public AudioFocusRequest focusRequest;

    public AudioFocusHelper(@NonNull Context context,
                            @NonNull AudioManager.OnAudioFocusChangeListener listener,
                            @NonNull Handler handler) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        focusListener = listener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Delayed gain is accepted, so a request may come back as AUDIOFOCUS_REQUEST_DELAYED,
            // with the gain arriving later through the listener on the given handler.
            focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .build())
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(focusListener, handler)
                    .build();
        }
    }

    public void abandonFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioManager.abandonAudioFocusRequest(focusRequest);
        } else audioManager.abandonAudioFocus(focusListener);
    }

    public void requestFocus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The grant result is dropped, so callers learn about focus changes only through the
            // listener.
            audioManager.requestAudioFocus(focusRequest);
        } else audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }
}

/*
 * Click handler that holds an AudioPlayer and forwards each click, with the clicked view, to its
 * togglePlayback method.
 */
package app.ui.listener;

import android.view.View;

import com.ralroza.callrecorder.activity.AudioPlayer;

public final class AudioPlayerClickListener implements View.OnClickListener {
    public final AudioPlayer audioPlayer;

    public AudioPlayerClickListener(AudioPlayer audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    @Override
    public final void onClick(View view) {
        audioPlayer.togglePlayback(view);
    }
}

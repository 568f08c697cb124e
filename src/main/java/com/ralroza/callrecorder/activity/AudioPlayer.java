/*
 * Shows a playback panel for one recorded call, anchored to the bottom of the screen, and starts
 * playing as soon as it opens. The record comes in the launching intent and its file is opened
 * with MediaPlayer. A Runnable on the main-thread Handler moves the seek bar and the elapsed-time
 * label once a second. The pause paths (button, focus loss, completion and seek-bar touch) remove
 * that Runnable, and resuming posts it again. The play button's selected state mirrors whether
 * audio is playing. Audio focus is requested before each start, and on destroy it is abandoned and
 * the player released.
 */
package com.ralroza.callrecorder.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralroza.callrecorder.R;
import com.ralroza.callrecorder.model.Record;

import app.callrecorder.core.AudioFocusHelper;
import app.callrecorder.core.RecordUtils;
import app.ui.listener.AudioPlayerClickListener;
import app.callrecorder.util.DurationFormatter;

public class AudioPlayer extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener,
		MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnErrorListener {
	public ImageView playButton;
	public TextView currentTimeView;
	public SeekBar seekBar;
	public MediaPlayer mediaPlayer;
	public AudioFocusHelper audioFocus;
	public Handler handler = new Handler();
	/**
	 * Posts itself again every 1000 ms until removed. Progress is the player position in
	 * milliseconds, the same value onStopTrackingTouch passes back to seekTo.
	 */
	public Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			seekBar.setProgress(mediaPlayer.getCurrentPosition());
			currentTimeView.setText(DurationFormatter.format(mediaPlayer.getCurrentPosition()));
			handler.postDelayed(this, 1000L);
		}
	};

	/**
	 * When the context is an Activity, this launches for a result with request code 15; otherwise
	 * it starts the screen without one.
	 */
	public static void start(Context context, Record record) {
		Intent intent = RecordUtils.createRecordIntent(record);
		intent.setClass(context, AudioPlayer.class);
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, 15);
		} else {
			context.startActivity(intent);
		}
	}

	public void togglePlayback(View view) {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				playButton.setSelected(false);
				handler.removeCallbacks(progressUpdater);
				mediaPlayer.pause();
			} else {
				if (audioFocus != null) {
					audioFocus.requestFocus();
				}
				mediaPlayer.start();
				handler.post(progressUpdater);
				playButton.setSelected(true);
			}
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Focus-loss codes are zero or negative, so any loss pauses playback. Regaining focus does
		// not resume it.
		if (focusChange <= 0 && mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				playButton.setSelected(false);
				handler.removeCallbacks(progressUpdater);
				mediaPlayer.pause();
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		playButton.setSelected(false);
		handler.removeCallbacks(progressUpdater);
		// Fills the bar to its maximum so it doesn't stop short at the last one-second update.
		seekBar.setProgress(seekBar.getMax());
		currentTimeView.setText(DurationFormatter.format(mediaPlayer.getDuration()));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_player);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		Record record = RecordUtils.getRecordExtra(getIntent());
		try {
			// MediaPlayer.create can return null instead of throwing, so null is turned into an
			// exception. Both failure paths end in onError, which closes the screen, and the early
			// return skips all view setup.
			mediaPlayer = MediaPlayer.create(this, Uri.parse("file://" + record.getPath()));
			if (mediaPlayer == null) {
				throw new IllegalArgumentException("Create failed");
			}
		} catch (Exception e) {
			onError(mediaPlayer, 0, 0);
			return;
		}
		playButton = findViewById(R.id.mp_button);
		seekBar = findViewById(R.id.mp_seek_bar);
		currentTimeView = findViewById(R.id.mp_time_current);
		TextView totalTimeView = findViewById(R.id.mp_time_duration);
		TextView nameView = findViewById(R.id.record_name);
		playButton.setOnClickListener(new AudioPlayerClickListener(this));
		String number = "";
		String name = "";
		if (record.getContact() != null) {
			number = record.getContact().getNumber();
			name = record.getContact().getName();
		}
		// The label uses "name - number" when both are present, otherwise whichever one exists,
		// otherwise the unknown string. For example, an empty name with number "5551234" shows
		// "5551234".
		if (TextUtils.isEmpty(name)) {
			if (TextUtils.isEmpty(number)) {
				nameView.setText(R.string.unknown);
			} else {
				nameView.setText(number);
			}
		} else if (TextUtils.isEmpty(number)) {
			nameView.setText(name);
		} else {
			nameView.setText(name + " - " + number);
		}
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnCompletionListener(this);
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setMax(record.getDuration());
		currentTimeView.setText(DurationFormatter.format(0L));
		totalTimeView.setText(DurationFormatter.format(record.getDuration()));
		audioFocus = new AudioFocusHelper(this, this, handler);
		audioFocus.requestFocus();
		mediaPlayer.start();
		handler.post(progressUpdater);
		playButton.setSelected(true);
	}

	@Override
	public void onDestroy() {
		// The updater is stopped before release so it never calls into a released player. The null
		// checks cover the early return in onCreate.
		handler.removeCallbacks(progressUpdater);
		if (audioFocus != null) {
			audioFocus.abandonFocus();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		super.onDestroy();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Toast.makeText(this, R.string.msg_error_create_player, Toast.LENGTH_SHORT).show();
		finish();
		return true;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags update the label here, because programmatic moves are already labelled
		// by the Runnable.
		if (fromUser) {
			currentTimeView.setText(DurationFormatter.format(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Stops the updates so the Runnable doesn't pull the thumb back while the user drags.
		handler.removeCallbacks(progressUpdater);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(seekBar.getProgress());
			// While paused, the updates stay off and the label keeps the dragged position.
			if (mediaPlayer.isPlaying()) {
				handler.post(progressUpdater);
				playButton.setSelected(true);
			}
		}
	}
}

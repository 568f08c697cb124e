/*
 * Shows one row of a color picker for a single channel: a name label, a value text and a seek bar.
 * The constructor takes the channel's starting value from a color, checks it is in range, then
 * inflates the row into itself and binds the widgets. Each seek bar move writes the new value back
 * into the shared Channel object, refreshes the text and tells the listener, so the owner can
 * recompute the color.
 */
package com.ralroza.vintagechroma.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import lib.core.chroma.Ids;
import lib.core.chroma.Layouts;
import lib.core.chroma.channel.Channel;

public class ChannelView extends RelativeLayout {

	public interface ChannelListener {
		void onChanged();
	}

	/**
	 * The seek bar changes this instance in place, and the owner reads the same instance back
	 * through getChannel.
	 */
	public final Channel channel;
	public final int displayMode;
	public Context context;
	public ChannelListener listener;

	public ChannelView(Channel channel,
					   @ColorInt int color,
					   int displayMode,
					   Context context) {
		super(context);
		this.channel = channel;
		this.displayMode = displayMode;
		this.context = context;
		// Initial init
		channel.setProgress(channel.getColorExtractor().extract(color));
		// The check runs before any view is inflated. For example, with min 0 and max 255, an
		// extracted value of 300 throws.
		if (channel.getProgress() < channel.getMin() || channel.getProgress() > channel.getMax()) {
			throw new IllegalArgumentException("Initial progress for channel: " + channel.getClass().getSimpleName() + " must be between " + channel.getMin() + " and " + channel.getMax());
		}
		// Passing this as the root attaches the row layout as a child of this view and returns the
		// root that is searched below.
		View root = inflate(context, Layouts.channel_row, this);
		bindViews(root);
	}

	public final void bindViews(View root) {
		// bind label
		TextView label = root.findViewById(Ids.label);
		label.setText(context.getString(channel.getNameResourceId()));
		// bind progress text
		final TextView progressText = root.findViewById(Ids.progress_text);
		setProgressText(progressText, channel.getProgress());
		// bind seek bar
		SeekBar seekBar = root.findViewById(Ids.seekbar);
		seekBar.setMax(channel.getMax());
		// The progress is set before the change listener is attached, so the starting value
		// neither fires onChanged nor rewrites the channel.
		seekBar.setProgress(channel.getProgress());
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The channel is updated before the listener is called, so onChanged sees the new
				// value.
				channel.setProgress(progress);
				setProgressText(progressText, progress);
				// The listener stays null until setListener is called, and moves made before then
				// update only the channel and the text.
				if (listener != null) {
					listener.onChanged();
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	public void setListener(ChannelListener listener) {
		this.listener = listener;
	}

	public final void setProgressText(TextView textView, int progress) {
		// Display mode 1 shows lower-case hex, so 255 shows as "ff". Any other mode shows decimal
		// "255".
		textView.setText(displayMode == 1 ? Integer.toHexString(progress) : String.valueOf(progress));
	}

	public Channel getChannel() {
		return channel;
	}
}

/*
 * Builds a color picker panel: a preview view, one ChannelView row per channel of the color mode,
 * and an optional confirm/cancel button bar. setupViews creates the rows from the starting color
 * and gives them all one shared listener. That listener evaluates the color again from every
 * channel, stores it in currentColor and repaints the preview. setListener shows or hides the
 * button bar and wires its buttons to report currentColor.
 */
package com.ralroza.vintagechroma.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;

import com.ralroza.vintagechroma.colormode.ColorMode;

import lib.core.chroma.Dimens;
import lib.core.chroma.Ids;
import lib.core.chroma.Layouts;
import lib.core.chroma.channel.Channel;

import java.util.ArrayList;
import java.util.List;

public class ChromaView extends RelativeLayout {
    /**
     * Used by the one-argument constructor.
     */
    public static final ColorMode defaultMode = ColorMode.RGB;
    /**
     * Used to listen button click
     */
    public interface ChromaListener {

        void onConfirm(@ColorInt int color);

        void onCancel();
    }

    public final ColorMode colorMode;
    public int indicatorMode;
    @ColorInt
    public int currentColor;

    public ChromaView(@ColorInt int color,
                      ColorMode colorMode,
                      int indicatorMode,
                      Context context) {
        super(context);
        this.indicatorMode = indicatorMode;
        this.colorMode = colorMode;
        this.currentColor = color;
        // setupViews reads the three fields, so they must be assigned before it runs.
        setupViews();
    }

    public ChromaView(Context context) {
        // Uses gray, RGB and indicator mode 0, which is passed to each row as its display mode and
        // so shows decimal values.
        this(Color.GRAY, defaultMode, 0, context);
    }

    public void setListener(final ChromaListener listener) {
        // Depends on the layout that setupViews already inflated in the constructor; the button
        // bar is looked up there each call.
        LinearLayout buttonRow = findViewById(Ids.button_bar);
        Button positive = buttonRow.findViewById(Ids.positive_button);
        Button negative = buttonRow.findViewById(Ids.negative_button);
        // A non-null listener shows the bar and wires both buttons. Null hides the bar and clears
        // both click handlers.
        if (listener != null) {
            buttonRow.setVisibility(VISIBLE);
            positive.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirm(listener, v);
                }
            });
            negative.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel(listener, v);
                }
            });
        } else {
            buttonRow.setVisibility(GONE);
            positive.setOnClickListener(null);
            negative.setOnClickListener(null);
        }
    }

    public static void cancel(ChromaListener listener, View v) {
        listener.onCancel();
    }

    public void confirm(ChromaListener listener, View v) {
        // Reports the color as it is at click time, after any slider moves.
        listener.onConfirm(currentColor);
    }

    public final void setupViews() {
        inflate(getContext(), Layouts.chroma_view, this);
        // Disable clip to padding
        setClipToPadding(false);
        // Setup color view
        final View colorView = findViewById(Ids.color_view);
        // The preview shows the given color until a channel is first moved.
        colorView.setBackgroundColor(currentColor);
        // Get channels
        List<Channel> channels = colorMode.getMode().getChannels();
        // Setup channel views
        final List<ChannelView> channelRows = new ArrayList<>();
        for (Channel channel : channels) {
            // Each row takes its own value from the same color; a value outside a channel's range
            // makes the ChannelView constructor throw and stops setup.
            channelRows.add(new ChannelView(channel, currentColor, indicatorMode, getContext()));
        }
		// A single listener serves every row, so any slider move re-evaluates all channels
		// together.
		ChannelView.ChannelListener channelListener = new ChannelView.ChannelListener() {
			@Override
			public void onChanged() {
				updateCurrentColor(channelRows, colorView);
			}
		};
		ViewGroup rowContainer = findViewById(Ids.channel_container);
        for (ChannelView channelRow : channelRows) {
            rowContainer.addView(channelRow);
            // addView gives the row the container's default layout params; the cast requires those
            // to be LinearLayout.LayoutParams, and the margins are set on them afterwards.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) channelRow.getLayoutParams();
            layoutParams.topMargin = getResources().getDimensionPixelSize(Dimens.channel_view_margin_top);
            layoutParams.bottomMargin = getResources().getDimensionPixelSize(Dimens.channel_view_margin_bottom);
            // Register channel listener
            channelRow.setListener(channelListener);
        }
    }

    /**
     * Gathers the rows' channels in row order each time and lets the mode combine them into one
     * color int.
     */
    public void updateCurrentColor(List<ChannelView> channelRows, View colorView) {
        List<Channel> channels = new ArrayList<>();
        for (ChannelView channelRow : channelRows) {
            channels.add(channelRow.getChannel());
        }
        this.currentColor = colorMode.getMode().evaluateColor(channels);
        colorView.setBackgroundColor(currentColor);
    }

    public ColorMode getColorMode() {
        return this.colorMode;
    }

    /**
     * Reflects the latest slider state, or the starting color if nothing has moved.
     */
    public int getCurrentColor() {
        return this.currentColor;
    }

    /**
     * Get indicator mode
     */
    public int getIndicatorMode() {
        return this.indicatorMode;
    }
}

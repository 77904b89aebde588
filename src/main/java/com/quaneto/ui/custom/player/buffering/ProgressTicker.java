/*
 * Polls a video player's position on an Android Handler and passes (position, duration) to every
 * registered ProgressListener. An inner player listener, registered in the constructor, caches the
 * content duration on prepare. It starts the repeating tick on start or playback start and cancels
 * it on pause, stop, error and completion. Each tick reports only when the player is seekable and
 * the duration is above zero, then reschedules itself. On completion one last tick at (duration,
 * duration) is posted.
 */
package com.quaneto.ui.custom.player.buffering;

import android.os.Handler;

import com.quaneto.ui.custom.player.BufferState;

import java.util.ArrayList;
import java.util.List;

public class ProgressTicker {
	private final Handler handler;
	private int intervalMs = 100;
	private VideoPlayer player;
	private final TickerPlayerListener listenerAdapter = new TickerPlayerListener();
	private List<ProgressListener> listeners = new ArrayList<>(2);

	private class TickerPlayerListener extends PlayerListener {
		/**
		 * Cached on prepare or in the constructor; tick() reports nothing while this is 0 or less.
		 */
		private long duration;

		@Override
		public void onPrepared() {
			super.onPrepared();
			duration = player.getContentDuration();
			for (ProgressListener listener : listeners) {
				// The first report after prepare is position 0 of the full duration.
				listener.onTick(0, duration);
			}
		}

		@Override
		public void onVideoSizeChanged(int width, int height) {
			super.onVideoSizeChanged(width, height);
		}

		@Override
		public void onError(int code, Exception e) {
			super.onError(code, e);
			handler.removeCallbacks(tickRunnable);
		}

		@Override
		public void onSeekComplete(long position) {
			super.onSeekComplete(position);
		}

		@Override
		public void onBufferStateChanged(BufferState state, float bufferedPercentage) {
			super.onBufferStateChanged(state, bufferedPercentage);
		}

		@Override
		public void onBufferingChanged(boolean playing) {
			super.onBufferingChanged(playing);
		}

		@Override
		public void onStart() {
			super.onStart();
			scheduleTick();
		}

		@Override
		public void onPause() {
			super.onPause();
			handler.removeCallbacks(tickRunnable);
		}

		@Override
		public void onCompletion() {
			super.onCompletion();
			// Posted as a separate Runnable, so the removeCallbacks(tickRunnable) below cancels
			// the polling but not this final full-length report.
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (ProgressListener listener : listeners) {
						listener.onTick(duration, duration);
					}

				}
			});
			handler.removeCallbacks(tickRunnable);
		}

		@Override
		public void onPlaybackStarted() {
			super.onPlaybackStarted();
			scheduleTick();
		}

		@Override
		public void onTimelineChanged() {
			super.onTimelineChanged();
		}

		@Override
		public void onResetComplete() {
			super.onResetComplete();
		}

		@Override
		public void onStop() {
			super.onStop();
			handler.removeCallbacks(tickRunnable);
		}
	}

	ProgressTicker(VideoPlayer player, Handler handler) {
		this.player = player;
		this.handler = handler;

		this.player.addVideoListener(listenerAdapter);
		// A player that is already playing sends no onStart, so the duration and the first tick
		// are set up here.
		if (this.player.isPlaying()) {
			listenerAdapter.duration = this.player.getContentDuration();
			scheduleTick();
		}
	}

	/**
	 * Removing first keeps at most one tick pending, so repeated onStart and onPlaybackStarted
	 * calls do not speed up polling.
	 */
	private void scheduleTick() {
		// Cancel any pending tick and schedule a new one.
		handler.removeCallbacks(tickRunnable);
		handler.postDelayed(tickRunnable, intervalMs);
	}

	/**
	 * One shared instance lets removeCallbacks match the pending tick. Field initializers run
	 * before the constructor body, so this is set when the constructor calls scheduleTick().
	 */
	private final Runnable tickRunnable = this::tick;

	private void tick() {
		if (player.isSeekable()) {
			long duration = listenerAdapter.duration;
			if (0 < duration) {
				long currentPosition = player.getCurrentPosition();
				for (ProgressListener listener : listeners) {
					listener.onTick(currentPosition, duration);
				}
			}
		}
		// Rescheduled whether or not anything was reported, so polling continues until a pause,
		// stop, error or completion removes it.
		scheduleTick();
	}

	public void setInterval(int intervalMs) {
		// Negative values are clamped to 0; the new interval applies from the next scheduled tick.
		this.intervalMs = Math.max(0, intervalMs);
	}

	public void addListener(ProgressListener listener) {
		listeners.add(listener);
	}

	public void removeListener(ProgressListener listener) {
		// Passing null removes every listener instead of one.
		if (listener != null) {
			listeners.remove(listener);
		} else {
			listeners.clear();
		}
	}


	public interface ProgressListener {
		void onTick(long currentPosition, long duration);
	}
}

/*
 * Keeps one boolean flag for a video player and reports each change of it to a single listener.
 * The constructor registers one inner listener with both the player and the ticker. onStart sets
 * the flag, onPause, onStop and onError clear it, and each tick makes it match player.isPlaying().
 * The listener fires only when the value flips.
 */
package com.quaneto.ui.custom.player.buffering;

public class BufferingMonitor {
	private final VideoPlayer player;
	private BufferingListener listener;

	public interface BufferingListener {
		void onBufferingChanged(boolean buffering);
	}

	BufferingMonitor(VideoPlayer player, ProgressTicker ticker, BufferingListener listener) {
		this.player = player;
		this.listener = listener;
		PlayerBufferingListener playerListener = new PlayerBufferingListener();
		ticker.addListener(playerListener);
		// An interval of 0 makes the ticker repost each tick with no delay, so the flag is
		// rechecked on every handler pass.
		ticker.setInterval(0);
		player.addListener(playerListener);
	}

	private class PlayerBufferingListener extends PlayerListener implements ProgressTicker.ProgressListener {
		private boolean buffering;

		@Override
		public void onError(int code, Exception e) {
			super.onError(code, e);
			if (buffering) {
				buffering = false;
				listener.onBufferingChanged(false);
			}
		}

		@Override
		public void onTick(long position, long length) {
			// Toggling when the two differ leaves the flag equal to isPlaying(): flag true while
			// the player is not playing becomes false, and flag false while playing becomes true.
			if (buffering != player.isPlaying()) {
				buffering = !buffering;
				listener.onBufferingChanged(buffering);
			}
		}

		@Override
		public void onStart() {
			super.onStart();
			if (!buffering) {
				buffering = true;
				listener.onBufferingChanged(true);
			}
		}

		@Override
		public void onPause() {
			super.onPause();
			if (buffering) {
				buffering = false;
				listener.onBufferingChanged(false);
			}
		}

		@Override
		public void onStop() {
			super.onStop();
			if (buffering) {
				buffering = false;
				listener.onBufferingChanged(false);
			}
		}
	}
}

/*
 * Wraps a VideoPlayer engine in a FrameLayout with its own surface container, thumbnail and lazily
 * inflated controller, and exposes play, pause, seek, reset, release and fullscreen calls. Engine
 * events arrive through EngineCallback, which forwards them to StateListener. That listener moves
 * playState, refreshes the controls and relays each event to an optional external monitor.
 * SurfaceCallback tracks the surfaces and handles clicks, keys, touches and seek-bar drags; a
 * prepare requested before any surface exists waits in pendingPrepare. Fullscreen moves the player
 * container into a shared container under the activity content view, so bindActivity must be
 * called first.
 */
package com.quaneto.ui.custom.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalrodex.kdz.R;
import com.quaneto.tools.AnimationHelper;
import com.quaneto.tools.FileUtils;
import com.quaneto.tools.NetworkState;
import com.quaneto.tools.SystemUtils;
import com.quaneto.tools.TimeUtils;
import com.quaneto.tools.ViewUtils;
import com.quaneto.tools.log.Logger;
import com.quaneto.tools.motion.GestureListener;
import com.quaneto.tools.motion.IntPair;
import com.quaneto.tools.motion.TouchDispatcher;
import com.quaneto.ui.base.BaseDialog;
import com.quaneto.ui.base.UiHost;
import com.quaneto.ui.custom.RotateImageView;
import com.quaneto.ui.custom.container.AspectRatio;
import com.quaneto.ui.custom.container.SuperFrameLayout;
import com.quaneto.ui.custom.container.SurfaceContainer;
import com.quaneto.ui.custom.dialog.DialogChain;
import com.quaneto.ui.custom.dialog.MessageDialog;
import com.quaneto.ui.custom.player.buffering.VideoPlayer;
import com.quaneto.ui.util.inflate.InflaterHelper;

public class ExoPlayerView extends SuperFrameLayout {
	
	/**
	 * Static, so shared by every instance in the process: once a network dialog has been shown,
	 * onNetworkChanged skips the dialog for all players and runs the continuation directly.
	 */
	private static boolean alertShown;
	/**
	 * Static switch set through setAlertEnable; when false, onNetworkChanged never shows the
	 * dialog and runs the continuation at once.
	 */
	private static boolean alertEnable = true;
	/**
	 * Static guard that stays true while one network dialog is on screen, so a second player
	 * cannot open another one; it is cleared in the dialog's onDismiss.
	 */
	private static boolean networkAlertShowing;
	private Animation fadeInAnim;
	private Animation.AnimationListener fadeInListener;
	private Animation fadeOutAnim;
	private Animation.AnimationListener fadeOutListener;
	private Activity activity;
	private ViewGroup fullscreenContainer;
	private ViewGroup contentContainer;
	/**
	 * Written only by StateListener.onBufferStateChanged and returned by getBufferState.
	 */
	private BufferState bufferState = BufferState.BUFFER_IDLE;
	/**
	 * Limits automatic retries: recover consumes a permit through acquire, while onPrepared and
	 * onError both call reset to restore the budget.
	 */
	private RetryLimiter retryPolicy = new RetryLimiter();
	private EngineCallback engineCallback = new EngineCallback();
	private Animation controllerFadeOut;
	private Animation extraFadeOut;
	private StateListener playerListener;
	private boolean autoPlay;
	private boolean loop;
	/**
	 * When false, initViews inflates the controller stub at once. When true, the stub is inflated
	 * only by setControlsClickable, and until then every runWhenInflated job is dropped rather
	 * than queued.
	 */
	private boolean lazyController = true;
	// default true.seek play video default.
	private boolean seekPlay = true;
	/**
	 * Gates the loading spinner in updateLoadingView together with the paused, loading and cached
	 * conditions.
	 */
	private boolean loadAble = true;
	private boolean logEnable = true;
	/**
	 * Besides logging, the logger times preparation: onComplete starts it and onPrepared stops it
	 * and logs the elapsed milliseconds.
	 */
	private final Logger logger = Logger.forInstance(this);
	private VideoPlayer mediaPlayer;
	// 视频宽高,大小
	private IntPair videoSize = new IntPair(0, 0);
	// 进度条最大值
	private float maxProgress = 100;
	private View playerContainer;
	private ControllerViews controller;
	// 暂停按钮资源
	private int pauseIconRes = R.mipmap.ui_player_pause;
	// 播放按钮资源
	private int playIconRes = R.mipmap.ui_player_play;
	// 播放状态
	private PlayState playState = PlayState.PLAY_IDLE;
	private ScaleMode scaleMode = ScaleMode.adjustSize;
	// false use SurfaceView instead
	private boolean textureEnable = true;
	// the global default volume:[0,1]
	private float defaultVolume = 0.6f;
	private String sourceUri = "";
	private String cacheDir;
	private boolean cacheEnable;
	private PlayerListener monitor;
	private boolean manualMode;
	private boolean smartFullscreen;
	/**
	 * Chooses the progress tick period in scheduleProgress: 16 ms when true, 300 ms otherwise.
	 */
	private boolean progressUiInterval;
	private boolean enableController;
	private boolean enableFullscreen;
	private ImageView ivThumb;
	private Drawable background;
	private SurfaceContainer surfaceContainer;
	/**
	 * One object serves as surface listener, click, key, touch, seek-bar and gesture listener, so
	 * every control event is routed through its methods.
	 */
	private SurfaceCallback surfaceCallback;
	/**
	 * Full-area view whose clicks can bring up the controller and whose touches feed the gesture
	 * detector.
	 */
	private View outsideHolder;

	public ExoPlayerView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		// Black is the default background; a drawable given in the layout attributes replaces it
		// below, and switchFullscreen reuses the same drawable for the fullscreen container.
		background = context.getResources().getDrawable(R.color.black);
		surfaceCallback = new SurfaceCallback();
		final TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.ExoPlayerView);
		// Maps the integer attribute onto ScaleMode; an index with no value keeps the current
		// mode, and so does any value outside 0 to 3, since no case matches.
		switch (typedArray.getInteger(12, this.scaleMode.getValue())) {
			case SCALE_ADJUST_SIZE: {
				scaleMode = ScaleMode.adjustSize;
				break;
			}
			case SCALE_FIT_XY: {
				scaleMode = ScaleMode.fitXY;
				break;
			}
			case SCALE_ADJUST_VIDEO: {
				scaleMode = ScaleMode.adjustVideo;
				break;
			}
			case SCALE_WRAP_CONTENT: {
				scaleMode = ScaleMode.fitCenter;
				break;
			}
		}
		autoPlay = typedArray.getBoolean(0, autoPlay);
		loop = typedArray.getBoolean(8, loop);
		textureEnable = typedArray.getBoolean(4, true);
		enableController = typedArray.getBoolean(2, enableController);
		enableFullscreen = typedArray.getBoolean(3, enableFullscreen);
		lazyController = typedArray.getBoolean(11, lazyController);
		Drawable d = typedArray.getDrawable(1);
		if (null != d) background = d;
		typedArray.recycle();
		// Runs after every attribute is read, because initViews depends on lazyController and on
		// the background drawable.
		initViews();
	}

	private static final int SCALE_ADJUST_SIZE = 0;
	private static final int SCALE_FIT_XY = 1;
	private static final int SCALE_ADJUST_VIDEO = 2;
	private static final int SCALE_WRAP_CONTENT = 3;

	public static void setAlertEnable(boolean enable) {
		// Static, so the setting applies to every player instance, not only this one.
		alertEnable = enable;

	}

	/**
	 * do all initialize works
	 */
	private void initViews() {
		// Inflates the layout with this view as the attached root; contentContainer is the view
		// itself, so switchFullscreen's removeAllViews on it detaches these inflated children.
		InflaterHelper.inflateView(getClass().getSimpleName(), getContext(), getLayoutId(), this, true);
		this.contentContainer = this;
		this.playerContainer = findViewById(R.id.ui_player_rl_container);
		surfaceContainer = (SurfaceContainer) findViewById(R.id.ui_player_texture);
		surfaceContainer.setSurfaceListener(surfaceCallback);
		ivThumb = (ImageView) findViewById(R.id.iv_thumb);
		outsideHolder = findViewById(R.id.holder_outside);
		setBackground(background);
		this.controller = new ControllerViews((ViewStub) findViewById(R.id.ui_player_stub_controller));
		// In the layout editor no listener, animation or player is created, so playerListener and
		// mediaPlayer stay null there.
		if (!isInEditMode()) {
			if (!lazyController) controller.inflateController();
			//init playerListener
			this.playerListener = new StateListener();
			//init animations
			initAnimations();
			//create media player
			initPlayer();
		}
	}

	/**
	 * create a new VideoPlayer
	 */
	private void initPlayer() {
		// 判断状态是否为空,为空则新开一个
		if (PlayState.PLAY_RESET.ordinal() > playState.ordinal()) {
			// Runs when playState is ordered before PLAY_RESET. onRelease moves the state to
			// PLAY_INIT, then an existing engine is reset rather than recreated. Repeat mode is
			// forced off because looping is handled in StateListener.onSeekEnd.
			playerListener.onRelease();
			// 初始化player
			if (null == mediaPlayer) {
				mediaPlayer = new VideoPlayer(getContext());
				mediaPlayer.flushLog();
			} else mediaPlayer.reset();
			mediaPlayer.setRepeatMode(false);
			mediaPlayer.setPrimaryListener(engineCallback);
		} else if (!isReleased() && PlayState.PLAY_INIT.ordinal() > playState.ordinal()) {
			// Reached only when a live player exists and the state is at or after PLAY_RESET but
			// before PLAY_INIT in declaration order. It re-attaches the listener and current
			// surface, re-applies the layout and shows the thumbnail again.
			mediaPlayer.setPrimaryListener(engineCallback);
			mediaPlayer.setSurface(surfaceCallback.currentSurface);
			applyVideoLayout();
			ivThumb.setVisibility(VISIBLE);
		}
	}

	/**
	 * set full screen mode
	 *
	 * @param fullscreen enable full screen
	 */
	public void setFullscreen(boolean fullscreen) {
		// Needs the activity from bindActivity, both for orientation requests and for
		// ViewUtils.setFullScreen.
		if (null == activity) {
			logger.error("please invoke bindActivity() first.");
			return;
		}
		// A no-op when fullscreen support is off or the requested mode already matches, so
		// repeated calls do not reparent the container again.
		if (!enableFullscreen || playerListener.fullscreen == fullscreen) {
			return;
		}

		if (shouldRotateFullscreen()) {
			// Orientation changes only when shouldRotateFullscreen holds; the stored orientation
			// also feeds isFullscreen, and it keeps its earlier value when no rotation is
			// requested.
			activity.setRequestedOrientation(playerListener.orientation = fullscreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		playerListener.fullscreen = fullscreen;
		switchFullscreen(fullscreen);
	}

	public void seekToFraction(float percent) {
		// percent is a 0 to 1 fraction of the content duration, truncated to int; for example,
		// 0.25 of a 200000 ms duration seeks to 50000.
		if (isPlayable()) seekTo((int) (percent * mediaPlayer.getContentDuration()));
	}

	public void seekTo(final int position) {
		if (isPlayable()) {
			mediaPlayer.seekTo(position);
		}
	}

	/**
	 * bind the host activity used for fullscreen switching and dialogs
	 *
	 * @param activity the host activity.
	 */
	public void bindActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * set player listener
	 *
	 * @param monitor the external player monitor
	 */
	public void setMonitor(PlayerListener monitor) {
		// Refreshing controls runs onInterceptBack, which may consult the new monitor about the
		// play button.
		this.monitor = monitor;
		//refreshing controls
		playerListener.updateControls();
	}

	/**
	 * try to play contents from a given Uri auto
	 *
	 * @param url
	 */
	public boolean setDataSource(String url) {
		// An empty URI, or one equal to the current source, is ignored and returns false. To
		// replay the same URI, reset must clear sourceUri first, which is what recover does.
		if (!TextUtils.isEmpty(url) && !url.equals(sourceUri)) {
			logger.error("setDataSource");
			this.sourceUri = url;
			try {
				initPlayer();
				// If applySource rejects the URI, false is returned but sourceUri keeps the new
				// value. Any exception is turned into a StateListener error instead of being
				// thrown.
				if (applySource(sourceUri)) {
					checkNetworkAndPlay();
					return true;
				}
			} catch (Exception e) {
				playerListener.onError(new MediaException(e.getLocalizedMessage()));
			}
		} else logger.warn("This data source equals to current path", new String[0]);
		return false;
	}

	protected int getLayoutId() {
		return R.layout.ui_view_media_player;
	}

	public boolean isCached(String url) {
		// True when the path exists locally, or when the engine reports that it is caching; the
		// second check does not look at the given URL.
		return FileUtils.pathsExist(new String[]{url}) || (null != mediaPlayer && mediaPlayer.isCaching());
	}

	public void onPause() {
		logger.debug("onPause");
		this.pause();
		// Full release happens only when a bound activity is finishing; otherwise the player just
		// stays paused.
		if (null != activity && activity.isFinishing()) {
			release();
		} else logger.warn("Activity must be bind with invoking bindActivity()", new String[0]);
	}

	public void play() {
		// In the error state a recovery is tried first; if the retry budget is spent or recover
		// fails, play does nothing.
		if (isError() && !recover()) {
			return;
		}
		if (!TextUtils.isEmpty(sourceUri)) {
			if (null != mediaPlayer && mediaPlayer.isSeekable() && !isPlaying()) {
				// defer start until a surface is available.
				if (null == surfaceCallback.currentSurface) {
					// No surface yet: the start is parked in pendingPrepare, and
					// SurfaceCallback.onSurfaceAvailable runs it once and clears it.
					playerListener.pendingPrepare = new Runnable() {
						@Override
						public void run() {
							mediaPlayer.start();
							playerListener.onStart();
						}
					};
				} else if (mediaPlayer.start()) playerListener.onStart();
			} else if (checkNetworkAndPlay()) playerListener.pendingAction = new Runnable() {
				@Override
				public void run() {
					mediaPlayer.start();
					playerListener.onStart();
				}
			};
		}
	}

	/**
	 * pause playing.
	 */
	public void pause() {
		// The paused flag keeps the pause callback from firing twice. Passing false to
		// requestController shows the controller without scheduling its auto-hide.
		if (!playerListener.paused) playerListener.onPause();
		if (isPrepared()) {
			if (isPlaying()) mediaPlayer.pause();
			requestController(false);
		} else logger.warn("player is not prepared.", new String[0]);
	}

	/**
	 * play or pause.
	 */
	public void togglePlayPause() {
		// Starting playback also shows the controller with the 2000 ms auto-hide; pausing shows it
		// with no auto-hide.
		if (isPlaying()) pause();
		else {
			this.play();
			requestController(true);
		}
	}

	public void stop() {
		if (isPlayable()) {
			mediaPlayer.stop();
			// onReload marks PLAY_STOP and clears the prepared flag, so isPlayable is false until
			// the next prepare.
			playerListener.onReload();
		} else logger.warn("player has not prepared.", new String[0]);
	}

	public long getAudioSessionId() {
		// Returns 0, and the position and duration getters below return -1, whenever the player is
		// not prepared or has no active surface.
		return isPrepared() ? mediaPlayer.getAudioSessionId() : 0;
	}

	public BufferState getBufferState() {
		return bufferState;
	}

	public String getCacheDir() {
		return cacheDir;
	}

	public long getCurrentPosition() {
		return isPlayable() ? mediaPlayer.getCurrentPosition() : -1;
	}

	public long getDuration() {
		return isPlayable() ? mediaPlayer.getContentDuration() : -1;
	}

	public ImageView getIvThumb() {
		return ivThumb;
	}

	public PlayState getPlayState() {
		return playState;
	}

	public ScaleMode getScaleMode() {
		return scaleMode;
	}

	public String getSourceUri() {
		return sourceUri;
	}

	public IntPair getVideoSize() {
		return videoSize;
	}

	public boolean recover() {
		if (PlayState.PLAY_RELEASE != playState) {
			logger.error("Player error occured, auto recovering");
			// The URI is saved before reset because reset clears sourceUri. That cleared value is
			// also what lets setDataSource accept the same URI again instead of rejecting it as a
			// duplicate.
			if (retryPolicy.acquire()) {
				String uri = sourceUri;
				this.reset();
				return setDataSource(uri);
			} else playerListener.onError(new MediaException("播放异常，请重试"));
		} else logger.warn("Player has already released.", new String[0]);
		return false;
	}

	public boolean reload() {
		logger.error("reload");
		// Playback restarts only if recovery succeeded and the user had not paused; a successful
		// recover while paused still returns false.
		if (this.recover()) {
			if (!playerListener.paused) {
				this.play();
				return true;
			}
		}
		return false;
	}

	public void reset() {
		// Skipped in the reset, initial and released states. Otherwise it leaves fullscreen,
		// resets the engine, moves to PLAY_RESET through onSeekStart, and clears the URI and video
		// size.
		if (PlayState.PLAY_RESET != playState && PlayState.PLAY_INIT != playState && PlayState.PLAY_RELEASE != playState) {
			setFullscreen(false);
			mediaPlayer.reset();
			playerListener.onSeekStart();
			this.sourceUri = "";
			videoSize.set(0, 0);
			requestController(true);
		} else logger.warn("player has already released.", new String[0]);
	}

	public void release() {
		if (PlayState.PLAY_RELEASE != playState) {
			// Order matters: reset still needs the engine and the fullscreen state, the listener
			// is marked PLAY_RELEASE before the engine is freed, and the activity link is dropped,
			// so bindActivity must be called again.
			reset();
			this.surfaceCallback.currentSurface = this.surfaceCallback.surface = null;
			playerListener.onDestroy();
			setMonitor(null);
			mediaPlayer.release();
			mediaPlayer = null;
			activity = null;
		} else logger.warn("player has already released.", new String[0]);
	}

	private String formatTime(long millis) {
		return TimeUtils.formatTime(millis, 0);
	}

	private void postSafely(final Runnable runnable) {
		// Posts to this view's message queue; any exception thrown by the task is reported through
		// onError instead of crashing the looper.
		post(new Runnable() {
			@Override
			public void run() {
				runSafely(runnable);
			}
		});
	}

	private void runSafely(Runnable runnable) {
		try {
			runnable.run();
		} catch (Exception e) {
			playerListener.onError(new MediaException(e.getLocalizedMessage()));
		}
	}

	/**
	 * hand the source to the player; only network streams and existing local paths are accepted.
	 */
	private boolean applySource(String url) {
		// Any URL starting with "http", which includes "https", goes to the engine and uses
		// cacheDir as the cache key when caching is on. Other URLs must be an existing local path
		// or start with rtsp, rtmp or hls; anything else stops the player and returns false.
		if (!url.startsWith("http") && !url.startsWith("https")) {
			if (!FileUtils.pathsExist(new String[]{url}) && !url.startsWith("rtsp") && !url.startsWith("rtmp") && !url.startsWith("hls")) {
				stop();
				return false;
			}
		} else if (cacheEnable) {
			mediaPlayer.setCacheKey(cacheDir);
		}
		mediaPlayer.setSource(url);
		return true;
	}

	/**
	 * handle full screen switching
	 *
	 * @param fullscreen enable full screen of disable
	 */
	private void switchFullscreen(boolean fullscreen) {
		// The thumbnail is shown while paused, because reparenting the surface may leave no frame
		// on screen.
		if (isPaused()) ivThumb.setVisibility(View.VISIBLE);
		if (fullscreen) {
			// 设置全屏
			controller.runWhenInflated(new Runnable() {
				@Override
				public void run() {
					showCloseButton();
				}
			});
			// Both containers are emptied before adding, since playerContainer may have only one
			// parent. Focus on the fullscreen container lets the back key reach
			// SurfaceCallback.onKey.
			ViewUtils.setFullScreen(activity, true, shouldRotateFullscreen());
			fullscreenContainer.setAlpha(1);
			contentContainer.removeAllViews();
			fullscreenContainer.removeAllViews();
			fullscreenContainer.setBackground(background);
			fullscreenContainer.addView(playerContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			fullscreenContainer.setFocusable(true);
			fullscreenContainer.setFocusableInTouchMode(true);
			fullscreenContainer.requestFocus();
			playerListener.onBufferInfo(playerListener.orientation, true);
		} else {
			// 恢复窗口
			controller.runWhenInflated(new Runnable() {
				@Override
				public void run() {
					hideCloseButton();
				}
			});
			// The exit path mirrors the entry path: system fullscreen off, the close button hidden
			// and the fullscreen button shown again when supported.
			ViewUtils.setFullScreen(activity, false, false);
			if (enableFullscreen) {
				controller.runWhenInflated(new Runnable() {
					@Override
					public void run() {
						showFullscreenButton();
					}
				});
			}
			fullscreenContainer.removeAllViews();
			contentContainer.removeAllViews();
			fullscreenContainer.setBackground(null);
			contentContainer.addView(playerContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			playerListener.onBufferInfo(playerListener.orientation, false);
		}
		// A visible controller is shown again with auto-hide in its new parent.
		if (playerListener.controllerVisible) {
			requestController(true);
		}
		//apply video layout
		post(new Runnable() {
			@Override
			public void run() {
				applyVideoLayoutLater();
			}
		});
	}

	/**
	 * apply view layout policy
	 */
	public void applyVideoLayout() {
		// Dropped silently if the controller has not been inflated yet.
		controller.runWhenInflated(new Runnable() {
			@Override
			public void run() {
				updateFullscreenButton();
			}
		});

		// 获取容器的大小和视频的大小
		ViewGroup.LayoutParams containerLp = playerContainer.getLayoutParams();
		ViewGroup.LayoutParams surfaceLp = surfaceContainer.getLayoutParams();
		// videoWidth holds the video's x divided by y, an aspect ratio, or 1 when either side is
		// 0. containerWidth and fullScreenWidth are ratios in the same way; for example, a 1080 by
		// 1080 view gives 1.
		float videoWidth = (videoSize.getX() * videoSize.getY() != 0 ? videoSize.getX() * 1.0f / videoSize.getY() : 1f);
		float containerWidth = getMeasuredWidth() * 1.0f / getMeasuredHeight();
		float fullScreenWidth = (null != fullscreenContainer ? 1.0f * fullscreenContainer.getMeasuredWidth() / fullscreenContainer.getMeasuredHeight() : 1.0f);
		float width = -1f, height = 0f;
		int videoW = videoSize.getX(), videoH = videoSize.getY();
		if (videoW * videoH != 0) {
			if (ScaleMode.adjustSize == scaleMode) {
				// adjustSize fits the whole video inside the view. For example, 1920x1080 (ratio
				// 1.78) in a 1080x1080 view (ratio 1) is wider, so the surface becomes 1080 wide
				// and 1080/1.78 ≈ 607 high.
				if (videoWidth > containerWidth) {
					width = getMeasuredWidth();
					height = width / videoWidth;
				} else {
					height = getMeasuredHeight();
					width = height * videoWidth;
				}
				if (!isFullscreen()) {
					containerLp.width = contentContainer.getMeasuredWidth();
					containerLp.height = contentContainer.getMeasuredHeight();
				} else {
					// In fullscreen the same fit is repeated against the fullscreen container, and
					// the player container fills that container.
					if (videoWidth > fullScreenWidth) {
						width = fullscreenContainer.getMeasuredWidth();
						height = fullscreenContainer.getMeasuredWidth() / videoWidth;
					} else {
						height = fullscreenContainer.getMeasuredHeight();
						width = fullscreenContainer.getMeasuredHeight() * videoWidth;
					}
					containerLp.width = fullscreenContainer.getMeasuredWidth();
					containerLp.height = fullscreenContainer.getMeasuredHeight();
				}
			} else if (ScaleMode.fitXY == scaleMode) {
				// fitXY stretches the surface to the full container, whatever the video ratio.
				if (isFullscreen()) {
					containerLp.width = fullscreenContainer.getMeasuredWidth();
					containerLp.height = fullscreenContainer.getMeasuredHeight();
				} else {
					containerLp.width = contentContainer.getMeasuredWidth();
					containerLp.height = contentContainer.getMeasuredHeight();
				}
				width = containerLp.width;
				height = containerLp.height;
			} else if (ScaleMode.adjustVideo == scaleMode) {
				// adjustVideo keeps the view's width and derives the height; for example, a
				// 1080-wide view and a 16:9 video give a 1080x607 container outside fullscreen.
				width = getMeasuredWidth();
				height = width / videoWidth;
				if (!isFullscreen()) {
					containerLp.width = (int) width;
					containerLp.height = (int) height;
				} else {
					containerLp.width = fullscreenContainer.getMeasuredWidth();
					containerLp.height = fullscreenContainer.getMeasuredHeight();
				}
			} else if (ScaleMode.fitCenter == scaleMode) {
				// shrink only when the video is larger than the view
				float fitWidth = videoW, fitHeight = videoH;
				// fitCenter shrinks but never enlarges. For example, 640x360 in a 1080x1080 view
				// stays 640x360, because 1080 is not below 640.
				if (videoWidth > containerWidth) {
					if (getMeasuredWidth() < fitWidth) {
						fitWidth = getMeasuredWidth();
						fitHeight = fitWidth / videoWidth;
					}
				} else if (getMeasuredHeight() < fitHeight) {
					fitHeight = getMeasuredHeight();
					fitWidth = fitHeight * videoWidth;
				}
				width = fitWidth;
				height = fitHeight;
				if (!isFullscreen()) {
					containerLp.width = (int) width;
					containerLp.height = (int) height;
				} else {
					containerLp.width = fullscreenContainer.getMeasuredWidth();
					containerLp.height = fullscreenContainer.getMeasuredHeight();
				}
			} else {
				// Any other mode gives the surface -1, the value of MATCH_PARENT, on both axes,
				// since width starts at -1.
				height = -1f;
			}
		} else {
			// With an unknown video size the container matches its parent, while the surface keeps
			// width -1 (MATCH_PARENT) and height 0.
			containerLp.width = containerLp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		surfaceLp.height = (int) height;
		surfaceLp.width = (int) width;
		// In fullscreen the back-key listener moves to the fullscreen container, and its
		// descendants are blocked from focus so the container itself keeps key focus.
		if (isFullscreen()) {
			contentContainer.setOnKeyListener(null);
			fullscreenContainer.setOnKeyListener(surfaceCallback);
			fullscreenContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		}
		playerContainer.requestLayout();
	}

	/**
	 * check is full screen
	 */
	public boolean isFullscreen() {
		// Landscape orientation counts as fullscreen only once a fullscreen container exists;
		// otherwise the explicit fullscreen flag decides.
		return (null != fullscreenContainer && playerListener.orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) || playerListener.fullscreen;
	}

	public boolean isBuffering() {
		return null != mediaPlayer && mediaPlayer.isPreparing();
	}

	public boolean isPrepared() {
		return isPlayable() && mediaPlayer.isReady();
	}

	/**
	 * 准备后播放
	 *
	 * @return true ready and play.otherwise play later.
	 */
	private boolean checkNetworkAndPlay() {
		// Nothing is started when the player is already prepared or preparing, and the method then
		// returns true.
		if (!isPrepared() && PlayState.PLAY_PREPARING != playState) {
			if (isCurrentSourceCached()) return startPlayer();
			else // Only network that should be alert.saving your money.
			{
				// Cached sources and any network state other than ISP start at once. On ISP the
				// start is handed to onNetworkChanged, which may show a dialog first, yet true is
				// returned right away.
				if (NetworkState.ISP != SystemUtils.getNetworkState(getContext()))
					return startPlayer();
				//=========alert network hint===============
				playerListener.onNetworkChanged(NetworkState.ISP, new Runnable() {
					@Override
					public void run() {
						startPlayer();
					}
				});
			}
		}
		return true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The fullscreen container is looked up by id under the content view, so several players
		// in one window share it. It is created only when fullscreen is enabled at attach time;
		// being added last, it is drawn above the existing content.
		ViewGroup content = (ViewGroup) getRootView().findViewById(android.R.id.content);
		if (null != content && enableFullscreen) {
			fullscreenContainer = (ViewGroup) content.findViewById(R.id.player_fullscreen_container);
			if (null == fullscreenContainer) {
				fullscreenContainer = new FrameLayout(getContext());
				fullscreenContainer.setId(R.id.player_fullscreen_container);
				content.addView(fullscreenContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				applyVideoLayout();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * to check is ready
	 */
	public boolean isPlayable() {
		// A prepared engine is not enough: an active surface must also exist, so duration and
		// position read -1 until a surface is attached.
		return null != mediaPlayer && mediaPlayer.isSeekable() && playerListener.prepared && surfaceCallback.getActiveSurface() != null;
	}

	public boolean isPlaying() {
		return isPrepared() && mediaPlayer.isPlaying();
	}

	public boolean isError() {
		return PlayState.PLAY_ERROR == playState;
	}

	public boolean isPaused() {
		return PlayState.PLAY_PAUSE == playState;
	}

	/**
	 * set aspect ratio
	 *
	 * @param ratio the ratio value
	 */
	@Override
	public void setAspectRatio(float ratio) {
		super.setAspectRatio(ratio);
		// The ratio is also passed to the surface container, so the surface follows the same ratio
		// as this view.
		surfaceContainer.setSurfaceRatio(ratio);
	}

	/**
	 * set aspect ratio
	 *
	 * @param ratio the aspect ratio
	 */
	@Override
	public void setAspectRatio(AspectRatio ratio) {
		super.setAspectRatio(ratio);
		surfaceContainer.setSurfaceRatio(ratio);
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	/**
	 * Has no effect.
	 */
	public void setAutoRotate(boolean autoRotate) {
	}

	public void setCacheEnable(boolean cacheEnable) {
		this.cacheEnable = cacheEnable;
	}

	/**
	 * 设置是否启用控制器 要与{@link #enableFullscreen}配合使用
	 *
	 * @param enableController boolean
	 */
	public void setEnableController(boolean enableController) {
		if (this.enableController != enableController) {
			// Reloads the animations and re-binds controller listeners; the fullscreen button and
			// seek bar get listeners only while the controller is enabled.
			this.enableController = enableController;
			initAnimations();
		}
	}

	/**
	 * Set true to enable fullscreen support.
	 *
	 * @param enableFullscreen
	 */
	public void setEnableFullscreen(boolean enableFullscreen) {
		this.enableFullscreen = enableFullscreen;
	}

	/**
	 * set false if you don't need to display loading view.
	 *
	 * @param loadAble
	 */
	public void setLoadAble(boolean loadAble) {
		this.loadAble = loadAble;
	}

	/**
	 * set enable debug log.
	 *
	 * @param enable
	 */
	public void setLogEnable(boolean enable) {
		// The flag can change only in debuggable builds.
		if (SystemUtils.isDebuggable()) this.logEnable = enable;
	}

	public void setLoop(boolean loop) {
		this.loop = loop;
	}

	/**
	 * set manual mode flag.
	 *
	 * @param manualMode true to set
	 */
	public void setManMode(boolean manualMode) {
		this.manualMode = manualMode;
	}

	/**
	 * set progress ui update interval mode
	 */
	public void setProgressUiInterval(boolean progressUiInterval) {
		this.progressUiInterval = progressUiInterval;
	}

	/**
	 * set display rect scale mode
	 *
	 * @param mode {@link #scaleMode}
	 */
	public void setScaleMode(ScaleMode mode) {
		this.scaleMode = mode;
	}

	public void setSeekPlay(boolean seekPlay) {
		this.seekPlay = seekPlay;
	}

	/**
	 * set smart fullscreen mode
	 *
	 * @param smartFullscreen
	 */
	public void setSmartFullscreen(boolean smartFullscreen) {
		this.smartFullscreen = smartFullscreen;
	}

	/**
	 * set an external surface
	 *
	 * @param surface
	 */
	public void setSurface(Surface surface) {
		// The external surface takes priority over the internal one while it is valid, as
		// getActiveSurface decides.
		surfaceCallback.surface = surface;
		mediaPlayer.setSurface(surfaceCallback.getActiveSurface());
	}

	/**
	 * set the wrapper type of the internal surface view
	 *
	 * @param textureMode the wrapper type
	 */
	public void setSurfaceMode(int textureMode) {
		surfaceContainer.setWrapperType(textureMode);
	}

	/**
	 * set voice enable default true.
	 *
	 * @param voiceEnable
	 */
	public void setVoiceEnable(boolean voiceEnable) {
		// Passes voiceEnable as the second of the three renderer flags and keeps the other two
		// true.
		if (!isReleased()) mediaPlayer.setRendererEnabled(true, voiceEnable, true);
	}

	/**
	 * set volume:[0,1]
	 *
	 * @param volume
	 */
	public void setVolume(float volume) {
		if (isPrepared()) mediaPlayer.setVolume(volume);
	}

	public boolean isReleased() {
		return (PlayState.PLAY_RELEASE == playState) || null == mediaPlayer;
	}

	public boolean isCurrentSourceCached() {
		return isCached(this.sourceUri);
	}

	private boolean shouldRotateFullscreen() {
		// Rotation is requested only with smartFullscreen on, a prepared player, and a video
		// format whose l divided by m exceeds 1.
		return smartFullscreen && isPrepared() && ((mediaPlayer.getVideoFormat().l * 1.0f) / mediaPlayer.getVideoFormat().m) > 1.0f;
	}

	private void applyVideoLayoutLater() {
		applyVideoLayout();
	}

	private void updateFullscreenButton() {
		// With the controller disabled, or before preparation, the whole controller layout is
		// hidden rather than just the fullscreen button.
		if (enableController && isPrepared()) {
			if (enableFullscreen) {
				this.controller.fullscreenButton.setVisibility(View.VISIBLE);
				this.controller.fullscreenButton.setActivated(isFullscreen());
			} else this.controller.fullscreenButton.setVisibility(View.GONE);
		} else controller.controllerLayout.setVisibility(GONE);
	}

	private void hideCloseButton() {
		controller.closeButton.setVisibility(GONE);
	}

	private void showCloseButton() {
		controller.closeButton.setVisibility(View.VISIBLE);
	}

	private void showFullscreenButton() {
		controller.fullscreenButton.setVisibility(View.VISIBLE);
	}

	private void bindControllerListeners() {
		// All buttons share surfaceCallback, which tells them apart by view id in onClick.
		controller.playButton.setOnClickListener(surfaceCallback);
		controller.closeButton.setOnClickListener(surfaceCallback);
		controller.actionButton.setOnClickListener(surfaceCallback);
		if (enableController) {
			controller.fullscreenButton.setOnClickListener(surfaceCallback);
			controller.progressBar.setOnSeekBarChangeListener(surfaceCallback);
		}
	}

	private void prepareMedia() {
		// onComplete moves the state to PLAY_PREPARING and starts the timer that onPrepared
		// reports.
		mediaPlayer.prepareFromStart();
		playerListener.onComplete();
	}

	private void initAnimations() {
		fadeInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.ui_fade_in_from_bottom);
		fadeOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.ui_fade_out_from_bottom);
		controllerFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.ui_fade_out_from_bottom);
		extraFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.ui_fade_out_from_bottom);
		// Fill-after keeps the controller at its final faded state. The end listeners toggle
		// clickability, so a hidden controller does not take taps.
		fadeInAnim.setFillAfter(true);
		fadeOutAnim.setFillAfter(true);
		fadeInListener = new AnimationHelper.AnimationEndListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				setControlsClickable(true);
			}
		};
		fadeOutListener = new AnimationHelper.AnimationEndListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				setControlsClickable(false);
			}
		};
		fadeInAnim.setAnimationListener(fadeInListener);
		fadeOutAnim.setAnimationListener(fadeOutListener);
		outsideHolder.setOnClickListener(surfaceCallback);
		outsideHolder.setOnTouchListener(surfaceCallback);
		controller.runWhenInflated(new Runnable() {
			@Override
			public void run() {
				bindControllerListeners();
			}
		});
	}

	/**
	 * call start the real player.
	 *
	 * @return
	 */
	private boolean startPlayer() {
		try {
			initPlayer();
			// The prepare waits in pendingPrepare. It runs now if the internal surface exists;
			// otherwise onSurfaceAvailable runs it later. Any failure is logged and yields false.
			playerListener.pendingPrepare = new Runnable() {
				@Override
				public void run() {
					prepareMedia();
				}
			};
			if (null != surfaceCallback.currentSurface) {
				playerListener.pendingPrepare.run();
				playerListener.pendingPrepare = null;
			}

			return true;
		} catch (Throwable throwable) {
			logger.warnWithStack(throwable);
		}
		return false;
	}

	private void setControlsClickable(boolean clickable) {
		// Inflating here is a no-op once done; with a lazy controller this is the only place the
		// stub is inflated.
		controller.inflateController();
		controller.progressBar.setClickable(clickable);
		controller.actionButton.setClickable(clickable);
		controller.fullscreenButton.setClickable(clickable);
	}

	private void requestController(final boolean delay) {
		if (enableController) {
			controller.runWhenInflated(new Runnable() {
				@Override
				public void run() {
					scheduleController(delay);
				}
			});
		}
	}

	private void scheduleController(final boolean delay) {
		// The controller appears 300 ms after the request.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				displayController(delay);
			}
		}, 300);
	}

	private void displayController(final boolean delay) {
		// a touch handled by the gesture detector wont show controller.
		if (surfaceCallback.gestureDetector.wasRecentlyTapped()) return;
		// The fade-in and onReady(true) happen only on the hidden-to-visible change, so repeated
		// requests just move the hide timer.
		if (enableController) controller.controllerLayout.setVisibility(View.VISIBLE);
		if (!playerListener.controllerVisible) {
			controller.controllerLayout.clearAnimation();
			controller.controllerLayout.startAnimation(fadeInAnim);
			playerListener.controllerVisible = true;

			playerListener.onReady(playerListener.controllerVisible);
		}
		// Any pending hide is cancelled first. With delay the controller hides after 2000 ms;
		// without delay it stays visible until the next request with delay.
		removeCallbacks(surfaceCallback.hideTask);
		if (delay) postDelayed(surfaceCallback.hideTask, 2000);
	}

	private final class StateListener extends PlayerListener {

		/**
		 * Tracks controller visibility for updateProgressBar, updatePlayControls and
		 * displayController.
		 */
		boolean controllerVisible;
		/**
		 * Set by onPause and cleared by onStart, onReload and onSeekStart; while true, onPrepared
		 * does not start playback and EngineCallback.onError neither reloads nor reports.
		 */
		boolean paused;
		boolean loading;
		/**
		 * A start queued by play before preparation, run once in onPrepared and cleared by
		 * onPause, onReload and onSeekStart.
		 */
		Runnable pendingAction;
		/**
		 * A prepare or start waiting for a surface; it is run and cleared by startPlayer or by
		 * onSurfaceAvailable.
		 */
		Runnable pendingPrepare;
		/**
		 * Cleared by onReload and onSeekStart; isPlayable requires it.
		 */
		boolean prepared;
		/**
		 * Updated only when setFullscreen requests a rotation; isFullscreen reads it, and
		 * onBufferInfo reports it.
		 */
		int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		int rotation = -1;
		boolean fullscreen;
		long currentPosition;
		/**
		 * True while the seek bar is dragged, so progress ticks do not move the thumb under the
		 * finger.
		 */
		boolean userSeeking;
		boolean loadingEnabled = true;
		/**
		 * Self-rescheduling task: progressTick posts it again every run, so the chain ends only
		 * through removeCallbacks.
		 */
		private final Runnable progressTask = new Runnable() {
			@Override
			public void run() {
				progressTick();
			}
		};

		@Override
		public void onPrepared() {
			// Logs the time since onComplete started the timer.
			logger.stop();
			logger.error("prepared--->" + logger.elapsedMillis() + "ms");
			this.prepared = true;
			retryPolicy.reset();
			playState = PlayState.PLAY_PREPARED;
			// Hiding the loading view also restarts the progress tick.
			playerListener.onVisibilityChanged(false);
			if (null != monitor) monitor.onPrepared();
			// A start queued by play wins over autoPlay. The queue is cleared in both cases, so a
			// pause before preparation drops the queued start.
			if (!paused) {
				if (null != pendingAction) pendingAction.run();
				else if (autoPlay) {
					mediaPlayer.start();
					playerListener.onCache();
				}
			} else logger.debug("isPause--->" + paused);
			pendingAction = null;
		}

		@Override
		public void onBandwidth(float progress, long currentTicks, long durationTicks) {
			// Stores the position for other callbacks; the bar refresh is skipped while the user
			// drags it.
			this.currentPosition = currentTicks;
			if (!userSeeking) refreshProgress();
			if (null != monitor) monitor.onBandwidth(progress, currentTicks, durationTicks);
		}

		private void updateSecondaryProgress(final float progress) {
			if (enableController && controllerVisible) {
				controller.progressBar.setSecondaryProgress((int) progress);
			}
		}

		@Override
		public void onVideoSizeChanged(int width, int height) {
			logger.debug("sizeChanged:width:" + width + ": height:" + height);
			// Only a real size change triggers a posted layout, so repeated reports of the same
			// size cost nothing.
			if ((width != videoSize.getX()) || (height != videoSize.getY())) {
				videoSize.set(width, height);
				if (null != monitor) monitor.onVideoSizeChanged(width, height);
				postSafely(new Runnable() {
					@Override
					public void run() {
						//adjust video layout to match the screen.
						applyVideoLayout();
					}
				});
			}
		}

		@Override
		public void onBufferInfo(int orientation, boolean fullscreen) {
			String scheme = "rotateAndFullScreen:" + orientation;
			logger.error(scheme);
			if (null != monitor) monitor.onBufferInfo(orientation, fullscreen);
		}

		@Override
		public void onSeek(long ticks) {
			logger.debug("seekTo:" + ticks);
			// With seekPlay on, a seek past 20 while not playing marks playback as started through
			// onStart; this changes state and UI only and does not call the engine.
			if (seekPlay && !isPlaying() && ticks > 20) {
				playerListener.onStart();
			}
			// Reports the progress fraction; for example, ticks 30000 with a duration of 120000
			// gives 0.25.
			onBandwidth(1.0f * ticks / getDuration(), ticks, getDuration());
			if (null != monitor) monitor.onSeek(ticks);
		}

		@Override
		public void onTouchEvent(MotionEvent event, boolean doubleTap, boolean moving) {
			super.onTouchEvent(event, doubleTap, moving);
			if (null != monitor) monitor.onTouchEvent(event, doubleTap, moving);
		}

		@Override
		public void onSurfaceReady(Surface surface) {
			super.onSurfaceReady(surface);
			logger.error("onSurfaceChanged");
			if (null != monitor) monitor.onSurfaceReady(surface);
		}

		@Override
		public void onNetworkChanged(NetworkState networkState, final Runnable done) {
			String scheme = "networkAlert: " + networkState;
			logger.error(scheme);
			if (alertEnable && !alertShown) {
				// With alerts on and not yet shown, a dialog opens only for ISP and only if no
				// other dialog is showing; in any other case nothing runs here, not even done.
				if (!networkAlertShowing) if (networkState == NetworkState.ISP) {
					networkAlertShowing = true;
					// MessageDialog needs the bound activity cast to UiHost.
					MessageDialog dialog = MessageDialog.create((UiHost) activity, getContext().getString(R.string.ui_player_alert_title),
							getContext().getString(R.string.ui_player_alert_network_cost)
							, getContext().getString(R.string.ui_continue)
							, getContext().getString(R.string.ui_cancel));
					dialog.setCancelable(false, true, false, true).setListener(new DialogChain(null) {
						@Override
						public void onShow(BaseDialog dialog) {
							super.onShow(dialog);
							alertShown = true;
							// MessageDialog calls onShow for the continue button, so playback
							// continues only then; cancel dismisses without running done.
							if (null != done) done.run();
						}

						@Override
						public void onDismiss(BaseDialog dialog) {
							super.onDismiss(dialog);
							networkAlertShowing = false;
						}
					}).show();
				}
			} else done.run();
			// The monitor hears every network notice, whether or not a dialog appeared.
			if (monitor != null) monitor.onNetworkChanged(networkState, done);
		}

		@Override
		public void onBufferStateChanged(BufferState state, final float secondary) {
			// The secondary progress reaches the bar only if the controller is inflated, enabled
			// and visible.
			bufferState = state;
			controller.runWhenInflated(new Runnable() {
				@Override
				public void run() {
					updateSecondaryProgress(secondary);
				}
			});
			if (null != monitor) monitor.onBufferStateChanged(state, secondary);
		}

		@Override
		public void onError(MediaException error) {
			// An error stops the progress tick and the keep-screen-on flag, and restores the retry
			// budget so a later recover gets its full allowance.
			playState = PlayState.PLAY_ERROR;
			removeCallbacks(progressTask);
			setKeepScreenOn(false);
			String scheme = "error:" + error.getLocalizedMessage();
			logger.error(scheme);
			updateControls();
			//recover retry mode
			retryPolicy.reset();
			if (null != monitor) monitor.onError(error);
		}

		@Override
		public boolean onInterceptBack(final boolean intercept) {
			// Returns true in every case. With an inflated controller the play button is updated,
			// and there the monitor is asked; otherwise the monitor is told directly.
			super.onInterceptBack(intercept);
			if (controller.isInflated()) {
				controller.runWhenInflated(new Runnable() {
					@Override
					public void run() {
						updatePlayButton(intercept);
					}
				});
			} else if (null != monitor) monitor.onInterceptBack(intercept);
			return true;
		}

		@Override
		public void onStart() {
			logger.error("start");
			// Marks PLAY_START, keeps the screen on and restarts the progress tick from a clean
			// state.
			setKeepScreenOn(true);
			playState = PlayState.PLAY_START;
			this.loading = false;
			this.paused = false;
			updateControls();
			removeCallbacks(progressTask);
			scheduleProgress();
			if (null != monitor) monitor.onStart();
		}

		@Override
		public void onVisibilityChanged(boolean isVisible) {
			logger.debug("loadUpdate: " + isVisible);
			// The tick stops while loading and restarts once loading ends.
			loading = isVisible;
			controller.runWhenInflated(new Runnable() {
				@Override
				public void run() {
					updateLoadingView();
				}
			});
			updateControls();
			removeCallbacks(progressTask);
			if (!isVisible) scheduleProgress();
			if (null != monitor) monitor.onVisibilityChanged(loading);
		}

		@Override
		public void onPause() {
			logger.error("pause");
			playState = PlayState.PLAY_PAUSE;
			this.paused = true;
			setKeepScreenOn(false);
			updateControls();
			// Dropping pendingAction cancels a start that was waiting for onPrepared.
			this.pendingAction = null;
			removeCallbacks(progressTask);
			if (null != monitor) monitor.onPause();
		}

		@Override
		public void onReady(boolean overlay) {
			super.onReady(overlay);
			updateControls();
			if (null != monitor) monitor.onReady(overlay);
		}

		@Override
		public void onRelease() {
			logger.error("init");
			// initPlayer reads this PLAY_INIT state when it is called again.
			playState = PlayState.PLAY_INIT;
			updateControls();
			if (null != monitor) monitor.onRelease();
		}

		@Override
		public void onComplete() {
			logger.error("preparing");
			logger.start();
			// Marks PLAY_PREPARING, which checkNetworkAndPlay checks to avoid starting a second
			// prepare.
			playState = PlayState.PLAY_PREPARING;
			updateControls();
			if (null != monitor) monitor.onComplete();
		}

		@Override
		public void onCache() {
			super.onCache();
			logger.debug("onStart");
			// Moves to PLAY_START and restarts ticks without touching the paused flag or the
			// keep-screen-on flag.
			playState = PlayState.PLAY_START;
			removeCallbacks(progressTask);
			scheduleProgress();
			updateControls();
			if (null != monitor) monitor.onCache();
		}

		@Override
		public void onRetry() {
			super.onRetry();
			// Called on the first rendered frame; the thumbnail is hidden only once real video is
			// on screen.
			ivThumb.setVisibility(GONE);
			if (null != monitor) monitor.onRetry();
		}

		@Override
		public void onReload() {
			logger.error("stop");
			setKeepScreenOn(false);
			playState = PlayState.PLAY_STOP;
			this.prepared = false;
			this.paused = false;
			this.currentPosition = 0;
			updateControls();
			this.pendingAction = null;
			removeCallbacks(progressTask);
			if (null != monitor) monitor.onReload();
		}

		@Override
		public void onSeekStart() {
			logger.error("reset");
			// Puts every flag back to its initial value for a new source, and brings back the
			// thumbnail and play cover.
			playState = PlayState.PLAY_RESET;
			this.prepared = false;
			this.loading = false;
			this.paused = false;
			this.rotation = -1;
			this.currentPosition = 0;
			this.pendingAction = null;
			setKeepScreenOn(false);
			updateControls();
			ivThumb.setVisibility(VISIBLE);
			controller.runWhenInflated(new Runnable() {
				@Override
				public void run() {
					showCover();
				}
			});
			removeCallbacks(progressTask);
			if (null != monitor) monitor.onSeekStart();
		}

		@Override
		public void onSeekEnd() {
			// Completion reports are ignored in the error or buffering state.
			if (isError() || isBuffering()) return;
			logger.debug("complete");
			playState = PlayState.PLAY_COMPLETE;
			updateControls();
			if (null != monitor) monitor.onSeekEnd();
			// When looping and not paused, a seekable engine is started again after the progress
			// UI and monitor are set to 0; otherwise startPlayer prepares again.
			if (loop && !paused) {
				if (mediaPlayer.isSeekable()) {
					onSeek(0);
					mediaPlayer.start();
					playerListener.onCache();
				} else startPlayer();
			} else {
				// Without looping, ticks stop, the screen may turn off, and progress is shown at
				// 0.
				removeCallbacks(progressTask);
				setKeepScreenOn(false);
				onSeek(0);
			}
		}

		@Override
		public void onIdle() {
			super.onIdle();
			if (null != monitor) monitor.onIdle();
		}

		@Override
		public void onDestroy() {
			logger.error("release");
			removeCallbacks(progressTask);
			// isReleased and release read this PLAY_RELEASE state.
			playState = PlayState.PLAY_RELEASE;
			if (null != monitor) monitor.onDestroy();
		}

		private void showCover() {
			controller.playContainer.setVisibility(View.VISIBLE);
			controller.loadingView.setVisibility(View.GONE);
		}

		private void updateLoadingView() {
			// The spinner needs all of these: loading allowed, not paused, loading enabled,
			// currently loading, and a source that is not cached.
			controller.loadingView.setVisibility(loadAble && !paused && loadingEnabled && loading && !isCurrentSourceCached() ? VISIBLE : GONE);
		}

		/**
		 * refresh the controls that depend on the play state.
		 */
		private void updateControls() {
			if (isInEditMode()) return;
			// intercept stays null in every state except PLAY_START, so onInterceptBack gets true,
			// and the play button is visible unless playing or unless the monitor claims it.
			Integer intercept = (playState == PlayState.PLAY_START) ? View.GONE : null;
			playerListener.onInterceptBack(intercept == null);
			controller.runWhenInflated(new Runnable() {
				@Override
				public void run() {
					updatePlayControls();
				}
			});
		}

		private void updatePlayControls() {
			// The close button is shown only while the controller is visible in fullscreen.
			if (playerListener.controllerVisible && isFullscreen())
				controller.closeButton.setVisibility(View.VISIBLE);
			else controller.closeButton.setVisibility(GONE);
			if (isPlaying() || isPaused() || isError()) {
				controller.loadingView.setVisibility(GONE);
			}
			controller.playButton.setImageResource(isPlaying() ? R.mipmap.ui_player_pause_btn : R.mipmap.ui_player_play_btn);

		}

		void refreshProgress() {
			controller.runWhenInflated(new Runnable() {
				@Override
				public void run() {
					updateProgressBar();
				}
			});
		}

		private void updatePlayButton(boolean intercept) {
			if (null != monitor && monitor.onInterceptBack(intercept))
				controller.playButton.setVisibility(GONE);
			else controller.playButton.setVisibility(intercept ? VISIBLE : GONE);
		}

		private void updateProgressBar() {
			if (enableController && controllerVisible && prepared) {
				long currentMillis = getCurrentPosition();
				long durationMillis = getDuration();
				// The bar is scaled to 0 to 100; for example, 30000 of 120000 ms gives
				// Math.round(25.0) = 25.
				float percent = 1.0f * currentMillis / durationMillis;
				controller.progressBar.setProgress(Math.round(percent * 100.0f));
				controller.currentTimeView.setText(formatTime(currentMillis));
				controller.durationView.setText(formatTime(durationMillis));
			}
		}

		private void progressTick() {
			long currentMillis = getCurrentPosition();
			long durationMillis = getDuration();
			// The divisor is at least 1, so a duration of -1 or 0 before playback cannot divide by
			// zero.
			float percent = 1.0f * currentMillis / (1 < durationMillis ? durationMillis : 1);
			playerListener.onBandwidth(percent, currentMillis, durationMillis);
			// The screen is kept on at each tick; the task then posts itself again.
			setKeepScreenOn(true);
			scheduleProgress();
		}

		private void scheduleProgress() {
			// 16 ms gives roughly one update per frame; 300 ms is the lighter default.
			postDelayed(progressTask, progressUiInterval ? 16 : 300);
		}
	}

	/**
	 * video player callbacks wrapper
	 *
	 */
	private class EngineCallback extends com.quaneto.ui.custom.player.buffering.PlayerListener {
		@Override
		public void onBufferStateChanged(BufferState state, float percent) {
			super.onBufferStateChanged(state, percent);
			playerListener.onBufferStateChanged(state, percent);
		}

		@Override
		public void onPrepared() {
			super.onPrepared();
			playerListener.onPrepared();
		}

		@Override
		public void onCompletion() {
			super.onCompletion();
			playerListener.onSeekEnd();
		}

		@Override
		public void onVideoSizeChanged(int width, int height) {
			super.onVideoSizeChanged(width, height);
			playerListener.onVideoSizeChanged(width, height);
		}

		@Override
		public void onResetComplete() {
			super.onResetComplete();
			// Resets the listener only when the state is ordered before PLAY_RESET, so a reset
			// that already ran onSeekStart is not repeated.
			if (PlayState.PLAY_RESET.ordinal() > playState.ordinal()) {
				playerListener.onSeekStart();
			}
		}

		@Override
		public void onFirstFrameRendered() {
			super.onFirstFrameRendered();
			playerListener.onRetry();
		}

		/**
		 * error callback
		 *
		 * @param errno the error number
		 * @param e
		 */
		@Override
		public void onError(int errno, Exception e) {
			super.onError(errno, e);
			String msg;
			MediaException error;
			// Every branch builds a message from a string resource plus the code; for example,
			// errno 3 takes the default branch and ends in "(C-3)". Only -1 uses the timeout text.
			switch (errno) {
				case -1: {
					msg = getContext().getString(R.string.erro_timeout);
					error = new MediaException(errno, msg + "(C-" + errno + ")", e);
					break;
				}
				case 0: {
					msg = getContext().getString(R.string.prompt_normal);
					error = new MediaException(errno, msg + "(C-" + errno + ")", e);
					break;
				}
				case 1: {
					msg = getContext().getString(R.string.prompt_normal);
					error = new MediaException(errno, msg + "(C-" + errno + ")", e);
					break;
				}
				case 2: {
					msg = getContext().getString(R.string.prompt_normal);
					error = new MediaException(errno, msg + "(C-" + errno + ")", e);
					break;
				}
				default: {
					msg = getContext().getString(R.string.prompt_normal);
					error = new MediaException(errno, msg + "(C-" + errno + ")", e);
					break;
				}
			}
			// Unless paused, a reload is tried first and the error is reported only if it fails;
			// while paused the error is not reported at all.
			if (!playerListener.paused && !reload()) {
				playerListener.onError(error);
			}
		}

		@Override
		public void onPlaybackStarted() {
			super.onPlaybackStarted();
			playerListener.onCache();
		}

		@Override
		public void onBufferingChanged(boolean loading) {
			super.onBufferingChanged(loading);
			playerListener.onVisibilityChanged(loading);
		}

		@Override
		public void onStop() {
			super.onStop();
		}
	}

	/**
	 * Holds the views of the controller stub; a null stub means the views have been looked up.
	 */
	private class ControllerViews {
		RotateImageView loadingView;
		RelativeLayout controllerLayout;
		ImageView actionButton;
		ImageView fullscreenButton;
		SeekBar progressBar;
		TextView currentTimeView;
		TextView durationView;
		ImageView playButton;
		FrameLayout playContainer;
		View closeButton;
		TextView seekInfoView;
		private ViewStub stub;

		ControllerViews(ViewStub stub) {
			this.stub = stub;
		}

		boolean isInflated() {
			return null == stub;
		}

		void inflateController() {
			if (null != stub) {
				// Inflated at most once, because the stub reference is cleared afterwards and
				// isInflated reads that.
				stub.inflate();
				seekInfoView = (TextView) findViewById(R.id.tv_seek_info);
				loadingView = (RotateImageView) findViewById(R.id.riv_loading);
				controllerLayout = (RelativeLayout) findViewById(R.id.ui_player_rl_controller);
				actionButton = (ImageView) findViewById(R.id.ui_player_iv_action);
				fullscreenButton = (ImageView) findViewById(R.id.ui_player_iv_fullscreen);
				progressBar = (SeekBar) findViewById(R.id.progress);
				currentTimeView = (TextView) findViewById(R.id.tv_current);
				durationView = (TextView) findViewById(R.id.tv_duration);
				playButton = (ImageView) findViewById(R.id.iv_player);
				closeButton = findViewById(R.id.ui_iv_close);
				playContainer = (FrameLayout) findViewById(R.id.fl_play);
				// The action button starts with the play icon resource.
				actionButton.setBackgroundResource(playIconRes);
				this.stub = null;
			}
		}

		void runWhenInflated(Runnable job) {
			// A job given before inflation is dropped rather than kept, so callers must repeat it
			// once the controller exists.
			if (null != job && null == this.stub) job.run();
		}
	}

	class SurfaceCallback extends SurfaceContainer.SurfaceListener implements View.OnClickListener,
			View.OnKeyListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener, GestureListener {

		/**
		 * The external surface from setSurface; getActiveSurface prefers it while it is valid.
		 */
		Surface surface;
		/**
		 * The internal surface from the container; startPlayer and play check it before preparing
		 * or starting.
		 */
		Surface currentSurface;
		/**
		 * Posted by displayController with a 2000 ms delay and cancelled there on each new
		 * request.
		 */
		final Runnable hideTask = new Runnable() {
			@Override
			public void run() {
				hideController();
			}
		};
		// 手势检测器
		TouchDispatcher gestureDetector = new TouchDispatcher(ExoPlayerView.this.getContext(), this);


		@Override
		public boolean onSurfaceDestroyed(View container, Surface surface) {
			// The engine is detached from the dying surface, and the monitor gets null.
			if (!isReleased()) {
				currentSurface = null;
				mediaPlayer.setSurface(null);
				if (null != monitor) monitor.onSurfaceReady(null);
			}
			return super.onSurfaceDestroyed(container, surface);
		}

		@Override
		public void onSurfaceUpdated(View container, Surface surface, int width, int height) {
			super.onSurfaceUpdated(container, surface, width, height);
			if (!isReleased()) {
				this.currentSurface = surface;
				mediaPlayer.setSurface(getActiveSurface());
			}
		}

		Surface getActiveSurface() {
			// Falls back to the internal surface when no valid external one exists; the result is
			// null only when neither exists.
			return null != surface && surface.isValid() ? surface : currentSurface;
		}

		@Override
		public void onSurfaceAvailable(View container, Surface surface, int width, int height) {
			// A prepare or start parked while no surface existed runs here once and is cleared.
			if (!isReleased()) {
				this.currentSurface = surface;
				mediaPlayer.setSurface(getActiveSurface());
				playerListener.onSurfaceReady(currentSurface);
				if (null != playerListener.pendingPrepare) {
					playerListener.pendingPrepare.run();
					playerListener.pendingPrepare = null;
				}
			}
		}

		private void updateSeekText(int position) {
			if (playerListener.controllerVisible) {
				// position is on the 0 to 100 bar scale; for example, 50 with a 200000 ms duration
				// shows 100000 ms.
				controller.currentTimeView.setText(formatTime((long)(position/100.0f* getDuration())));
			}
		}

		private void hideController() {
			controller.controllerLayout.clearAnimation();
			controller.controllerLayout.startAnimation(fadeOutAnim);
			// Marks the controller hidden and notifies onReady(false); clickability is removed
			// when the fade-out ends.
			playerListener.controllerVisible = false;
			playerListener.onReady(false);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public boolean onTapEvent(MotionEvent e, boolean singleDetected, boolean doubleDetected) {
			// Returning false lets other handlers still see the event.
			playerListener.onTouchEvent(e, singleDetected, doubleDetected);
			return false;
		}

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			if (R.id.holder_outside == viewId) {
				// A tap outside shows the controller with auto-hide once it is visible or the
				// player is prepared.
				if (playerListener.controllerVisible || isPrepared()) {
					requestController(true);
				}
			} else if (R.id.ui_player_iv_fullscreen == viewId) {
				if (!isFullscreen()) setFullscreen(true);
				else {
					setFullscreen(false);
					playerListener.onIdle();
				}
			} else if (R.id.ui_player_iv_action == viewId || R.id.iv_player == viewId) {
				// Before preparation the button press becomes a synthetic ACTION_UP at the
				// button's screen center, passed to onTouchEvent and on to the monitor.
				if (isPrepared()) {
					togglePlayPause();
				} else if (null != playerListener) {
					Rect rect = ViewUtils.getScreenRect(v);
					playerListener.onTouchEvent(MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(), MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0), false, false);
				}
			} else if (R.id.ui_iv_close == viewId) {
				//if close is clicked,always return a non-fullscreen mode
				setFullscreen(false);
				playerListener.onIdle();
			}
			// Controls are refreshed after every click, whichever view was tapped.
			playerListener.updateControls();
		}

		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			// Only the key-up of back is handled, and it is consumed only when leaving fullscreen.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_UP == event.getAction()) {
				if (isFullscreen()) {
					setFullscreen(false);
					return true;
				}
			}
			return false;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {
			controller.runWhenInflated(new Runnable() {
				@Override
				public void run() {
					updateSeekText(progress);
				}
			});
			// A user drag shows the controller without auto-hide while the finger is down.
			if (fromUser) requestController(false);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			playerListener.userSeeking = true;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (playerListener.controllerVisible) {
				// The seek is applied only while the controller is visible; the fraction is
				// progress over max, for example 40 of 100 seeks to 0.4 of the duration.
				seekToFraction(seekBar.getProgress() * 1.0f / seekBar.getMax());
			}
			playerListener.userSeeking = false;
			requestController(true);
		}

		@Deprecated
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false leaves the event to the click listener, so taps on the outside
			// holder still reach onClick.
			gestureDetector.dispatchTouch(event, true);
			return false;
		}
	}


}

/*
 * Receiver for player events: preparation and ready state, video size, buffer info and state,
 * bandwidth, seeking, touch, surface readiness, network changes, and errors. It also covers the
 * lifecycle of start, pause, completion, reload, retry, release and destroy. Each method is an
 * empty default, and onInterceptBack returns false. A subclass therefore overrides only the
 * callbacks it needs and can be registered without handling the rest.
 */
package com.quaneto.ui.custom.player;

import android.view.MotionEvent;
import android.view.Surface;

import com.quaneto.tools.NetworkState;

/**
 * @Description: 用于接收操作状态信息的接口
 *
 */
public abstract class PlayerListener {
    /**
     * 当媒体准备完成时的回调
     */
    public void onPrepared() {
    }

    /**
     * 占用带宽
     */
    public void onBandwidth(float KBytes, long milliSecond, long size) {
    }

    /**
     * 当视频宽高比改变
     */
    public void onVideoSizeChanged(int width, int height) {
    }

    /**
     * 当buffer信息
     *
     * @param type    类型
     * @param percent 当前缓冲percent
     */
    public void onBufferInfo(int type, boolean percent) {
    }

    /**
     * 在这个方法中会返回选择进度的百分比
     */
    public void onSeek(long progress) {
    }

    /**
     * 触摸即将拖动seebar时
     */
    public void onTouchEvent(MotionEvent event, boolean mute, boolean displayingTopControl) {
    }


    /**
     * surface is ready
     *
     * @param surface
     */
    public void onSurfaceReady(Surface surface) {
    }

    /**
     * 当网络改变
     *
     * @param state 网络状态
     */
    public void onNetworkChanged(NetworkState state, Runnable unmountCallback) {
    }


    /**
     * 当buffer state改变
     */
    public void onBufferStateChanged(BufferState state, float speed) {
    }

    /**
     * exoPlayer的一些错误信息
     *
     * @param e 错误
     */
    public void onError(MediaException e) {
    }

    /**
     * 在这个方法中控制是否跳出返回键
     */
    public boolean onInterceptBack(boolean backCount) {
        // The default answer is false whatever backCount is.
        return false;
    }

    /**
     * 开始播放
     */
    public void onStart() {
    }

    /**
     * activity对player的横屏竖屏的处理
     */
    public void onVisibilityChanged(boolean isVisible) {
    }

    /**
     * 暂停播放
     */
    public void onPause() {
    }

    /**
     * 当媒体准备完成时的回调
     */
    public void onReady(boolean isPlayWhenReady) {
    }

    /**
     * 清除exoPlayer
     */
    public void onRelease() {
    }

    /**
     * 结束播放
     */
    public void onComplete() {
    }

    /**
     * 缓存回调
     */
    public void onCache() {
    }

    /**
     * 重试回调
     */
    public void onRetry() {
    }

    /**
     * 暂停播放或者重新加载回调
     **/
    public void onReload() {
    }

    /**
     * 拖动开始
     */
    public void onSeekStart() {
    }

    /**
     * 拖动结束
     */
    public void onSeekEnd() {
    }

    /**
     * 没有播放源时的空闲状态
     */
    public void onIdle() {
    }

    public void onDestroy() {
    }
}

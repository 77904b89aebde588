/*
 * Checked exception for playback failures that carries an error code and a message; both
 * constructors set isPlayerError to true.
 */
package com.quaneto.ui.custom.player;

/**
 * @Description: 播放出错异常
 */
public class MediaException extends Exception {

    /**
     * 错误码
     */
    private int errorCode = -1;

    /**
     * 错误信息
     */
    private String msg = "";

    /**
     * 是否是播放器错误
     */
    private boolean isPlayerError;

    /**
     * 异常类
     *
     * @param errorCode 错误码
     * @param ex        异常
     */
    public MediaException(int errorCode, String msg, Throwable ex) {
        // The message reads code, colon, text: code 404 with "not found" gives "404:not found".
        super(errorCode + ":" + msg, ex);
        this.errorCode = errorCode;
        this.msg = msg;
        this.isPlayerError = true;
    }

    /**
     * 异常类
     *
     * @param msg 异常信息
     */
    public MediaException(String msg) {
        // Without a code, errorCode keeps its initial -1 and the message is the plain text.
        super(msg);
        this.msg = msg;
        this.isPlayerError = true;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isPlayerError() {
        return isPlayerError;
    }

    @Override
    public String toString() {
        return "MediaException{" +
                "errorCode=" + errorCode +
                ", msg='" + msg + '\'' +
                '}';
    }
}

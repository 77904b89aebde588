/*
 * Runs speech recognition as a chain of callbacks. recognize checks the input, and uploadAudio
 * asks the access endpoint for an upload URL and signature. The audio bytes are then posted to
 * that URL to get an orderId. A RepeatTimer on the page's handler reports estimated progress, and
 * when it finishes, queryResult polls getResult until a final status arrives. Outcomes reach the
 * caller through one TripleCallback of progress, result and message. Most failures and progress
 * ticks are posted through page, while polling results are delivered directly.
 */
package com.jalrodex.kdz.ui.recognize;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.jalrodex.kdz.net.Api;
import com.jalrodex.kdz.net.HttpCallback;
import com.jalrodex.kdz.net.NetworkClient;
import com.jalrodex.kdz.net.ToastResponseListener;
import com.quaneto.tools.data.QuintCallback;
import com.quaneto.tools.data.TripleCallback;
import com.quaneto.tools.data.ValueBox;
import com.quaneto.tools.log.Logger;
import com.quaneto.tools.polling.RequestPoller;
import com.quaneto.tools.timer.RepeatTimer;
import com.quaneto.ui.base.UiHost;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.c;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.i;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import third.asr.xunfei.RecognizeResult;
import third.asr.xunfei.ResultParser;

/**
 * Uploads an audio file, waits an estimated time while reporting progress, then polls for the
 * recognition result. Progress goes to the TripleCallback: -1 means failure, 1 means a result is
 * ready.
 */
public class XunfeiRecognizer {

    /**
     * Host whose post and getHandler move failures and progress ticks onto its thread.
     */
    private UiHost page;
    private Logger logger = Logger.forObject(this);

    public XunfeiRecognizer(UiHost dialog) {
        page = dialog;
    }

    /**
     * Signals failure as progress -1 with no result and no message.
     */
    private static void notifyFailure(TripleCallback callback) {
        callback.onValued(-1.0F, null, null);
    }

    /**
     * Reports the access reply through callback: on success the urls string, the signature, a null
     * taskId, a null estimate and a fixed timeout of 2000. A reply missing either key, a JSON
     * error or a failed request gives five nulls, which recognize treats as failure.
     */
    private void uploadAudio(File file, int duration, QuintCallback<String, String, String, Integer, Integer> callback) {
        i req = new i(Api.baseUrl + "/xunfei/access", RequestMethod.POST);
        req.c("fileName", file.getName())
           .c("fileSize", String.valueOf(file.length()))
           .c("duration", String.valueOf(duration));
        ToastResponseListener resp = new ToastResponseListener(new HttpCallback<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                JSONObject obj = JSON.parseObject(response.get());
                try {
                    if (obj.containsKey("signature") && obj.containsKey("urls")) {
                        callback.accept(obj.getString("urls"), obj.getString("signature"), null, null, 2000);
                    } else {
                        callback.accept(null, null, null, null, null);
                    }
                } catch (JSONException e) {
                    callback.accept(null, null, null, null, null);
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                callback.accept(null, null, null, null, null);
                logger.error("request fail " + response.getException());
            }
        });
        NetworkClient.getInstance().execute(req, resp);
    }

    /**
     * Polls getResult for the order. isDone returning true stops polling. Unlike the upload
     * steps, these callbacks are not posted through page.
     */
    private void queryResult(final String taskId, final String orderId, final int waitForDelayed, TripleCallback<Float, RecognizeResult, String> callback) {
        i req = new i(Api.baseUrl + "/Xunfei/getResult", RequestMethod.POST);
        req.c("orderId", orderId);
        // waitForDelayed is handed to the poller as its second limit, and when the poller reports
        // times up the caller gets failure. shouldStop always returns false, so only isDone or the
        // poller's limits end polling.
        RequestPoller.createWithLimits(100, waitForDelayed).poll(req, new RequestPoller.PollCallback() {
            @Override
            public void onTimesUp(int what) {
                callback.onValued(-1.0F, null, null);
            }

            @Override
            public void onFinished(Response response) {

            }

            @Override
            public boolean shouldStop(int what, c request) {
                return false;
            }

            @Override
            public boolean isDone(Response response) {
                // rt starts true, so only statuses -1 and 4 stop polling, and both call the
                // callback. Every other status keeps polling.
                boolean rt = true;
                try {
                    JSONObject obj = JSON.parseObject((String) response.get());
                    int status = obj.getIntValue("xunfei_status");
                    switch (status) {
                        case -1:// 生成预览失败：包含违禁词
                            callback.onValued(-1.0F, null, "生成预览失败：包含违禁词");
                            break;
                        case 4:// 表示可以获取到识别结果
                            // Success with progress 1 requires both an orderResult with a lattice
                            // key and a non-null parse result. Any other status 4 reply falls
                            // through to failure.
                            JSONObject orderResult = obj.getJSONObject("result").getJSONObject("orderResult");
                            if (orderResult.containsKey("lattice")) {
                                RecognizeResult result = ResultParser.parse(orderResult.toString());
                                if (result != null) {
                                    callback.onValued(1.0F, result, null);
                                    break;
                                }
                            }
                            callback.onValued(-1.0F, null, null);
                            break;
                        case 0:
                        case 3:
                        default:
                            // not finished yet, keep polling
                            rt = false;
                            break;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    logger.errorWithStack(e);
                    callback.onValued(-1.0F, null, null);
                }
                return rt;
            }
        });
    }

    public void recognize(File audio, int durationS, TripleCallback<Float, RecognizeResult, String> callback) {
        // A missing file returns without calling callback at all, so the caller gets no failure
        // signal in that case.
        if (!audio.exists())
            return;
        ValueBox<Integer> duration = ValueBox.of(durationS);
        // A zero duration is rejected before any request, because the estimated wait below is
        // derived from it.
        if (duration.getValue() == 0) {
            logger.error("duration == 0");
            page.post(() -> notifyFailure(callback));
            return;
        }
        uploadAudio(audio, duration.getValue(), new QuintCallback<String, String, String, Integer, Integer>() {
            @Override
            public void accept(String uri, String signature, String taskId, Integer estimate, Integer timeout) {
                // A null uri or signature is how uploadAudio signals any access failure.
                if (uri == null || signature == null) {
                    page.post(() -> notifyFailure(callback));
                } else {
                    i req = new i(uri, RequestMethod.POST);
                    req.a("signature", signature);
                    try {
                        req.a(new FileInputStream(audio), "application/octet-stream");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    ToastResponseListener resp = new ToastResponseListener(new HttpCallback<String>() {
                        @Override
                        public void onSucceed(int what, Response<String> response) {
                            try {
                                JSONObject obj = JSON.parseObject(response.get());
                                obj = obj.getJSONObject("content");
                                String orderId = obj.getString("orderId");
                                // uploadAudio always passes a null estimate, so the wait is the
                                // duration divided by 5 with integer division. A duration of 30
                                // gives 6, and any duration from 1 to 4 gives 0.
                                final int estimated = estimate == null ? duration.getValue() / 5 : estimate;
                                // The timer runs on the page's handler. Each tick posts a progress
                                // value, and onFinish starts polling without going through page.
                                RepeatTimer.create(page.getHandler(), 100, estimated, 100, 100, new RepeatTimer.Callback() {
                                    @Override
                                    public void onTick(int millisLeft) {
                                        // Progress is (millisLeft - 100) / estimated as a float.
                                        // With estimated 6000 and millisLeft 3100 the caller sees
                                        // 0.5.
                                        page.post(() -> callback.onValued((millisLeft - 100) * 1.f / estimated, null, "正在识别你的声音，请稍等！"));
                                    }

                                    @Override
                                    public void onFinish() {
                                        // On this path taskId is null and timeout is 2000 from
                                        // uploadAudio, so unboxing timeout into queryResult's int
                                        // parameter does not meet a null.
                                        queryResult(taskId, orderId, timeout, callback);
                                    }
                                }).start();
                            } catch (Exception e) {
                                e.printStackTrace();
                                page.post(() -> notifyFailed(callback));
                            }
                        }

                        @Override
                        public void onFailed(int what, Response<String> response) {
                            page.post(() -> notifyFailure(callback));
                        }
                    });
                    NetworkClient.getInstance().execute(req, resp);
                }
            }
        });
    }

    /**
     * Reports failure exactly like notifyFailure, with progress -1 and no result or message.
     */
    private static void notifyFailed(TripleCallback callback) {
        callback.onValued(-1.0F, null, null);
    }

}

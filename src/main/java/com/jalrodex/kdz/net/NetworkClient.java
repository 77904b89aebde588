package com.jalrodex.kdz.net;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SyncRequestExecutor;
import com.yanzhenjie.nohttp.rest.c;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests on worker threads and hands each outcome to its callback on the main thread.
 */
public class NetworkClient {

    private static final NetworkClient instance = new NetworkClient();
    private final ExecutorService workers = Executors.newCachedThreadPool();

    public static NetworkClient getInstance() {
        return instance;
    }

    public <T> void execute(c<T> request, HttpCallback<T> callback) {
        workers.execute(() -> {
            Response<T> response = SyncRequestExecutor.INSTANCE.execute(request);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (response.isSucceed())
                    callback.onSucceed(0, response);
                else
                    callback.onFailed(0, response);
            });
        });
    }
}

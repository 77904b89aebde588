/*
 * Stops every service whose Intent is recorded in a shared name-to-Intent map and logs each name.
 * It then empties the map, so a later call stops only services recorded after this one.
 */
package com.quaneto.ui.content;

import android.content.Context;
import android.content.Intent;

import com.quaneto.tools.log.Logger;

/**
 * 服务统一管理
 */
public final class ServiceStopper {

    private static final android.support.v4.util.ArrayMap<String, Intent> services = new android.support.v4.util.ArrayMap<>();
    private static final Logger logger = Logger.forClass(ServiceStopper.class);


    /**
     * 关闭所有服务
     */
    public static synchronized void stopAll(Context context) {
        synchronized (ServiceStopper.class) {
            for (String s : services.keySet()) {
                context.stopService(services.get(s));
                logger.error("kill-service: " + s);
            }
            services.clear();
        }
    }

}

/*
 * Holds the WeChat app id and API object in static fields shared by every instance and by the
 * login and share subclasses. Each call to createApi replaces the shared api with a new one built
 * on the application context and registered for that id.
 */
package third.social;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quaneto.tools.log.Logger;

class WechatApiHolder {
    protected final static Logger logger = Logger.forClass(WechatApiHolder.class);
    protected static IWXAPI api;
    protected static String appId;

    protected WechatApiHolder(Context context) {
        appId = "YOUR_WECHAT_APP_ID";
    }

    protected static String createTransactionId() {
        return String.valueOf(System.currentTimeMillis());
    }

    static WechatApiHolder create(Context context) {
        return new WechatApiHolder(context);
    }

    IWXAPI createApi(Context context) {
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
        api.registerApp(appId);
        return api;
    }
}

/*
 * Gives each share or launch target four strings: an app package name, a launch class name, a
 * Chinese display name and a share channel name, where an empty string means no value. Only five
 * entries carry a launch class and a share name, and two pairs of those share a package and a
 * launch class. The fields are set once in the constructor and returned unchanged by the getters.
 */
package com.quaneto.tools;

public enum  Platform {
    //电话
    Phone("phone", "", "手机", ""),
    //邮箱
    Email("email", "", "邮箱", ""),
    //应用宝
    YYB("com.tencent.android.qqdownloader", "", "应用宝", ""),
    //脸书(Facebook)
    Facebook("com.facebook.katana", "", "Facebook", ""),
    //推特(Twitter)
    Twitter("com.twitter.android", "", "Twitter", ""),
    //Instagram
    Instagram("com.instagram.android", "", "Instagram", ""),
    //Whatsapp
    WhatsApp("com.whatsapp", "", "WhatsApp", ""),
    //Line
    Line("jp.naver.line.android", "", "Line", ""),
    //Youtube
    YouTube("com.google.android.youtube", "", "YouTube", ""),
    //美拍
    MeiPai("com.meitu.meipaimv", "", "美拍", ""),
    //Message facebook 的 messenger
    Messenger("com.facebook.orca", "", "Messenger", ""),
    
    //微信
    WechatCircle("com.tencent.mm", "com.tencent.mm.ui.LauncherUI", "微信朋友圈", "wxtimeline"),
    /**
     * Same package and launch class as the entry above, so only the share name tells the two
     * apart.
     */
    Wechat("com.tencent.mm", "com.tencent.mm.ui.LauncherUI", "微信", "wxsession"),
    //QQ空间
    QZone("com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity", "QQ空间", "qzone"),
    //QQ
    QQ("com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity", "QQ", "qq"),
    //新浪微博
    Sina("com.sina.weibo", "com.sina.weibo.SplashActivity", "微博", "sina"),
    //Alipay
    Alipay("com.eg.android.AlipayGphone", "", "支付宝", ""),
    //复制
    Copy("copy", "", "复制", ""),
    //更多
    More("more", "", "更多", ""),
    /**
     * All four fields are empty strings.
     */
    None("", "", "", "");

    private String packageName;
    private String launchClazz;
    private String cnName;
    private String shareName;

    /**
     * The arguments are taken in the order package, launch class, display name, share name, and
     * the third one is stored as cnName.
     */
    private Platform(String packageName, String launchClazz, String cn, String shareName) {
        this.packageName = packageName;
        this.launchClazz = launchClazz;
        this.cnName = cn;
        this.shareName = shareName;
    }

    public String getCnName() {
        return this.cnName;
    }

    public String getLaunchClazz() {
        return this.launchClazz;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getShareName() {
        return this.shareName;
    }
}

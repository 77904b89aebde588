package com.jalrodex.kdz.wxapi;

import third.social.WechatEntryActivity;

/**
 * The entry activity WeChat starts with its login and share results; WechatLogin looks it up by
 * the name "<package>.wxapi.WXEntryActivity".
 */
public class WXEntryActivity extends WechatEntryActivity {
}

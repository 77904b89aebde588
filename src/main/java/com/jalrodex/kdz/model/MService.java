/*
 * Membership limits and feature flags as int fields, plus the membership expiry notice and date as
 * strings that start empty.
 */
package com.jalrodex.kdz.model;

public class MService extends ModelBase<MService> {
    public int videoImportMaxTime;
    public int videoShootMaxTime;
    public int diyFont;     //自定义字体.是
    public int longVideo;   //剪视频.是
    public int noWatermark; //无水印.是
    public int noAD;        //无广告.是
    public int videoCompression;//视频压缩.是

    public int vipExpired;//是否过了有效期
    public String isVipWillPassed = "";//是否将过vip
    public String vipPassDate = "";//vip过期日期

    public MService() {}
}

/*
 * Settings read from JSON: an update notice (version, link, title, text, force flag) and optional
 * share defaults; NativeUser keeps one instance and persists it.
 */
package com.jalrodex.kdz.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MConfig extends ModelBase<MConfig> {
    private static final long serialVersionUID = 8923087335816301087L;

    public int version_code = 0;
    public String version_name = "";
    @SerializedName("url")      public String update_url = "";
    @SerializedName("title")    public String update_title = "";
    @SerializedName("text")     public String update_text = "";
    @SerializedName("force")    public int force = 0;

    /**
     * Stays null unless the JSON carries it or it is assigned, so callers must check it before
     * reading share defaults.
     */
    public MShare shareInfo;

    /**
     * Inner, not static, so each MShare holds a reference to its enclosing MConfig, and Java
     * serialization writes that MConfig too; the defaults below apply only when an MShare object
     * is actually created.
     */
    public class MShare implements Serializable{
        private static final long serialVersionUID = 8923087335816301081L;
        @SerializedName("icon")
        public String def_share_img = "http://assets.appvendor.example/img/20181207/m_07100651737838.png";
        @SerializedName("title")
        public String def_share_title = "给你分享个好东西";
        @SerializedName("info")
        public String def_share_text = "文字动画视频原来可以这么玩";
        @SerializedName("url")
        public String def_share_url = "";
    }
}

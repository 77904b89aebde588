/*
 * Process-wide holder of the account, settings and login flag, saved with Java serialization to
 * the app-private file "security.dat". Each setter (setUser, setConfig, clear) writes the whole
 * holder at once through store(). read() loads the file and, on success, swaps the loaded object
 * in as the singleton, so references taken earlier from getInstance() keep the old state.
 */
package com.jalrodex.kdz.model;

import android.content.Context;
import android.text.TextUtils;

import com.jalrodex.kdz.App;
import com.quaneto.tools.MiscUtils;
import com.quaneto.tools.log.Logger;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;

public final class NativeUser implements Serializable{

    private static final long serialVersionUID = 1L;
    private static final String saveName = "security.dat";
    /**
     * Raw flag; isLogin() also checks the user's uid and nickname before it reports a login.
     */
    private boolean isLogin;
    public String installId = "";

    private Muser muser;
    private MConfig mConfig;

    private static NativeUser instance;
    private static final Object lock = new Object();
    private static final transient Logger logcat = Logger.forClass(NativeUser.class);

    private NativeUser(){
    }

    private Object filter(Object model){
        try {
            for( Field field : model.getClass().getDeclaredFields() ){
                if( field.getGenericType().toString().equals("class java.lang.String") ){
                    field.setAccessible(true);
                    if( field.get(model) == null ){
                        field.set(model, "");
                    }
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * Double-checked creation under lock, so threads that race at first use share one instance.
     */
    public static NativeUser getInstance(){
        if( instance == null ){
            synchronized (lock) {
                if (instance == null) {
                    instance = new NativeUser();
                }
            }
        }
        return instance;
    }

    /**
     * Logs out and persists at once; mConfig is left as it is.
     */
    public void clear(){
        muser = new Muser();
        isLogin = false;
        installId = "";
        store();
    }

    /**
     * Creates an empty config on first access, so this never returns null.
     */
    public MConfig getConfig() {
        return mConfig != null ? mConfig : (mConfig = new MConfig());
    }

    public Muser getUser() {
        return muser != null ? muser : (muser = new Muser());
    }

    /**
     * 是否登录
     */
    public boolean isLogin(){
        // Example: flag true, uid 42 but empty nickname gives false.
        return isLogin && getUser().uid > 0 && !TextUtils.isEmpty(getUser().nickname);
    }

    public boolean isVip(){
        return isLogin() && getUser().vip == 1;
    }

    /**
     * Replaces the singleton only when the file yields an object; if the file is missing or
     * unreadable, the error is printed and null is returned.
     */
    public synchronized NativeUser read(Context context, boolean currVersionOnly){
        NativeUser result;
        try {
            result = MiscUtils.readFromStream(context.openFileInput(saveName), NativeUser.class);
            if (result != null) {
                instance = result;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setConfig(MConfig config) {
        mConfig = config != null ? config : new MConfig();
        store();
    }

    /**
     * Sets the flag to true and then recomputes it through isLogin(), so a user with uid 0 or an
     * empty nickname is saved as logged out.
     */
    public void setUser(Muser user) {
        if( user == null ){
            isLogin = false;
            muser = new Muser();
        } else {
            isLogin = true;
            muser = user;
            isLogin = isLogin();
        }
        store();
    }

    /**
     * Always writes getInstance(), so called on an object that read() has since replaced, it saves
     * the current singleton rather than this object; an IOException is logged, not thrown.
     */
    public synchronized void store(){
        try {
            MiscUtils.writeToStream(App.getApp().openFileOutput("security.dat", Context
                    .MODE_PRIVATE), getInstance());
        } catch (IOException e) {
            e.printStackTrace();
            logcat.errorWithStack(e);
        }
    }
}

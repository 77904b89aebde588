/*
 * Keeps one instance per workspace class, created by reflection in init with the Application as
 * its Context and returned by get. init must run before get, and each class may be registered only
 * once. A class whose construction fails is logged and left unregistered, so get later throws for
 * it.
 */
package com.quaneto.tools.workspace;

import android.app.Application;
import android.content.Context;
import android.util.ArrayMap;

import com.quaneto.tools.log.Logger;

import java.lang.reflect.Constructor;
import java.util.Map;

/**
 * 工作空间注册表
 */
public final class WorkspaceRegistry {

    private static final Logger logger = Logger.forClass(WorkspaceRegistry.class);

    /**
     * workspace 初始化注册表
     */
    private static final Map<Class<? extends FileWorkspace>, FileWorkspace> workspaces = new ArrayMap<>();

    /**
     * Also serves as the flag that get checks to confirm init has run.
     */
    private static Application application;

    /**
     * 获取workspace对象
     *
     * @param type workspace类
     * @return workspace对象
     */
    public static FileWorkspace get(Class<? extends FileWorkspace> type) {
        if (null == application) {
            throw new IllegalStateException("请先调用init()初始化方法");
        }
        if (!workspaces.containsKey(type)) {
            throw new IllegalStateException(String.format("此模块[%s]还未注册，请先调用init()或者register()方法", type.getSimpleName()));
        }
        return workspaces.get(type);
    }

    /**
     * 初始化默认的工作空间
     *
     * @param app        实例 application
     * @param workspaces workspace 类
     */
    @SafeVarargs
    public static void init(Application app, Class<? extends FileWorkspace>... workspaces) {
        application = app;
        for (Class<? extends FileWorkspace> workspace : workspaces) {
            // A duplicate throws before anything is constructed, and classes earlier in the same
            // call stay registered.
            if (WorkspaceRegistry.workspaces.containsKey(workspace)) {
                throw new IllegalArgumentException(String.format("请勿重复注册[%s]", workspace.getSimpleName()));
            }
            try {
                // Each class needs a constructor taking exactly a Context; setAccessible lets a
                // non-public one be used.
                Constructor<? extends FileWorkspace> cts = workspace.getDeclaredConstructor(Context.class);
                if (null != cts) {
                    cts.setAccessible(true);
                    WorkspaceRegistry.workspaces.put(workspace, cts.newInstance(application));
                }
            } catch (Throwable throwable) {
                // Any Throwable, such as a missing constructor or an exception inside the
                // workspace constructor, is logged and the loop moves on.
                logger.errorWithStack(throwable);
            }
        }
    }

}

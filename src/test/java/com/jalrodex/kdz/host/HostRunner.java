package com.jalrodex.kdz.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * The host's part: a device starts a new process, with empty process-wide registries, for each App it
 * creates; Robolectric creates an App for every test in one JVM. This empties the registry that App
 * fills once per process before each test's App is created.
 */
public class HostRunner extends RobolectricTestRunner {
    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Field workspaces = sandbox.bootstrappedClass(com.quaneto.tools.workspace.WorkspaceRegistry.class)
                .getDeclaredField("workspaces");
        workspaces.setAccessible(true);
        ((Map<?, ?>) workspaces.get(null)).clear();
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}

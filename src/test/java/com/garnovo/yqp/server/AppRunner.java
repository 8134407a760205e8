package com.garnovo.yqp.server;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.IOException;

/**
 * Robolectric, with the server replacement started once on a free loopback port and the app
 * pointed at it (yqp.server). This package stays outside the sandbox, so tests share the server.
 * Each test gets a sandbox of its own, so the app's singletons start afresh, as in a new process.
 */
public class AppRunner extends RobolectricTestRunner {
    public static final FakeServer SERVER;

    static {
        try {
            SERVER = FakeServer.start(0);
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("yqp.server", "http://127.0.0.1:" + SERVER.getPort());
    }

    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.garnovo.yqp.server")
                .doNotAcquireClass(method.getDeclaringClass().getName() + "#" + method.getName()).build();
    }
}

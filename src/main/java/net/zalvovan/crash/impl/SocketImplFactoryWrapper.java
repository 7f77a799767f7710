/*
 * Implements SocketImplFactory by taking each SocketImpl from a delegate factory, or by creating
 * one reflectively from a given class, and wrapping it in a SocketWrapper that carries the crash
 * config and report builder. isAvailable probes creation once. After disable(), new sockets come
 * back unwrapped, and wrappers already handed out are left as they are.
 */
package net.zalvovan.crash.impl;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.SocketImpl;
import java.net.SocketImplFactory;

class SocketImplFactoryWrapper implements SocketImplFactory {
    private LogHandlerComponent reportBuilder;
    private Class<?> socketImplClass;
    private CrashReportComponent config;
    private SocketImplFactory factory;
    private boolean disabled = false;

    /**
     * Class-based form: factory stays null, so creation goes through socketImplClass.
     */
    SocketImplFactoryWrapper(CrashReportComponent config, LogHandlerComponent reportBuilder, Class<?> socketImplClass) throws Exception {
        if(!ArgumentValidator.isValid(config) || !ArgumentValidator.isValid(reportBuilder))
            throw new Exception("Invalid construct arguments.");

        this.socketImplClass = socketImplClass;
        this.config = config;
        this.reportBuilder = reportBuilder;
    }

    /**
     * Delegate form: socketImplClass stays null, so the SocksSocketImpl fallbacks never apply.
     */
    SocketImplFactoryWrapper(CrashReportComponent config, LogHandlerComponent reportBuilder, SocketImplFactory factory) throws Exception {
        if(!ArgumentValidator.isValid(config) || !ArgumentValidator.isValid(reportBuilder))
            throw new Exception("Invalid construct arguments.");

        this.factory = factory;
        this.config = config;
        this.reportBuilder = reportBuilder;
    }

    /**
     * Affects only later createSocketImpl calls.
     */
    void disable() {
        this.disabled = true;
    }

    /**
     * Probes by creating one instance. A class whose name contains "SocksSocketImpl" counts as
     * available when plain instantiation fails only if its declared constructor, which
     * createSocketImpl uses, can create an instance.
     */
    public boolean isAvailable() {
        Object object = null;
        ReflectiveOperationException exception = null;
        if(null != factory) {
            object = factory.createSocketImpl();
        } else {
            try {
                object = socketImplClass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                exception = e;
            }
        }

        // Reached when the factory or class yields nothing, or when instantiation threw.
        if(null == object || null != exception) {
            if (null == socketImplClass || !socketImplClass.getCanonicalName().contains("SocksSocketImpl"))
                return false;
            try {
                Constructor<?> constructor = socketImplClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                return null != constructor.newInstance();
            } catch (ReflectiveOperationException | RuntimeException e) {
                return false;
            }
        }

        return true;
    }

    @Override
    public final SocketImpl createSocketImpl() {
        Object result = null;
        if(null != factory) {
            result = factory.createSocketImpl();
        } else {
            try {
                result = socketImplClass.newInstance();
            } catch (InstantiationException | IllegalAccessException ignored) {}
            // For a SocksSocketImpl class, the declared no-arg constructor, made accessible,
            // replaces the plain newInstance result; if it fails, the earlier result, possibly
            // null, is kept.
            if (null != socketImplClass && socketImplClass.getCanonicalName().contains("SocksSocketImpl")) {
                try {
                    Constructor<?> constructor = socketImplClass.getDeclaredConstructor();
                    if (null != constructor) {
                        constructor.setAccessible(true);
                        try {
                            result = constructor.newInstance();
                        } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                        }
                    }
                } catch (NoSuchMethodException e) {
                }
            }
        }

        // A null result, or a disabled wrapper, returns the raw result, which may be null;
        // otherwise the result is wrapped.
        return (SocketImpl) (!(null == result || disabled) ?
                new SocketWrapper((SocketImpl) result, config, reportBuilder)
                : result);
    }
}

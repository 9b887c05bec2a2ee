package com.ss.union.gamecommon.reflect;

import com.ss.union.gamecommon.util.LogUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Small reflection helper: ReflectInvoker.forClass(name).invoke(method, args) calls a static
 * method; ReflectInvoker.on(type).create().get() makes an instance with the no-arg constructor.
 */
public class ReflectInvoker {

    private final Class<?> type;
    private final Object object;

    private ReflectInvoker(Class<?> type, Object object) {
        this.type = type;
        this.object = object;
    }

    /**
     * A class that cannot be loaded gives an invoker whose calls do nothing.
     */
    public static ReflectInvoker forClass(String className) {
        // Throwable is caught because a failed load can be an Error, such as NoClassDefFoundError,
        // and the result must still be usable.
        try {
            return new ReflectInvoker(Class.forName(className), null);
        } catch (Throwable e) {
            LogUtil.w("ReflectInvoker", "class not found: " + className);
            return new ReflectInvoker(null, null);
        }
    }

    /**
     * A null type gives the same do-nothing invoker as a failed forClass; create on it throws.
     */
    public static ReflectInvoker on(Class<?> type) {
        return new ReflectInvoker(type, null);
    }

    /**
     * Calls the public method with that name and argument count on the object, or statically on
     * the class; returns its result, or null when it cannot be called.
     */
    public Object invoke(String methodName, Object[] args) {
        if (type == null) {
            return null;
        }
        int count = args == null ? 0 : args.length;
        // getMethods lists public methods only, inherited ones included. Overloads are told apart
        // only by argument count, and their order is unspecified. When a call throws, the next
        // match is tried.
        for (Method method : type.getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterTypes().length == count) {
                try {
                    // Without an object the call is static, so an instance method fails with a
                    // NullPointerException, which is logged.
                    return method.invoke(object, args);
                } catch (Throwable e) {
                    LogUtil.w("ReflectInvoker", "invoke " + methodName + " failed: " + e);
                }
            }
        }
        // Null here cannot be told apart from a void method or a method that returned null.
        return null;
    }

    /**
     * A new instance made with the class's no-arg constructor.
     */
    public ReflectInvoker create() {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            // Lets a private no-arg constructor be used.
            constructor.setAccessible(true);
            return new ReflectInvoker(type, constructor.newInstance());
        } catch (Exception e) {
            throw new RuntimeException("cannot create " + type, e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        // Unchecked: a wrong T fails with ClassCastException where the caller assigns it. Null
        // before create.
        return (T) object;
    }
}

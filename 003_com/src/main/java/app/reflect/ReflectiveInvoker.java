package app.reflect;

import app.strings.StringTable;

import java.beans.Expression;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import lombok.SneakyThrows;

/**
 * Centralizes the small helper methods used to call methods and fields through
 * reflection.
 */
public final class ReflectiveInvoker {

    @SneakyThrows
    public final static Object invokeWithArgs(Object obj, String methodName,
            Object[] args) {
        Object result = null;

        if (obj == null) {
            throw new NullPointerException(StringTable.getString(1266));
        }

        Class cls = obj.getClass();
        Class[] argsCls = new Class[args.length];

        for (int i = 0; i < args.length; i++) {
            // A null argument has no class; only the lookup below can match it.
            argsCls[i] = args[i] == null ? null : args[i].getClass();
        }

        try {
            Method method = cls.getMethod(methodName, argsCls);
            result = method.invoke(obj, args);
        } catch (NoSuchMethodException ex) {
            // With no arguments, a public field of that name is read instead. This lets a field be
            // read through the same call as a no-argument getter.
            if (args == null || args.length == 0) {
                Field field = cls.getField(methodName);
                result = field.get(obj);
            } else {
                // No method takes exactly the arguments' classes: one whose parameters accept
                // them (a primitive, interface or supertype, or any object for null) is called.
                // Checked exceptions, NoSuchMethodException among them, propagate undeclared
                // through @SneakyThrows.
                result = new Expression(obj, methodName, args).getValue();
            }
        }

        return result;
    }

    public final static Object invokeWithArg(Object obj, String methodName,
            Object arg) {
        return ReflectiveInvoker.invokeWithArgs(obj, methodName,
                new Object[] { arg });
    }

    public final static Object invokeNoArgs(Object obj, String methodName) {
        return ReflectiveInvoker.invokeWithArgs(obj, methodName, new Object[] {});
    }

    @SneakyThrows
    public final static Object invokeWithTypes(Object obj, String methodName,
            Class[] argCls, Object[] args) {
        Object result = null;

        if (obj == null) {
            throw new NullPointerException(StringTable.getString(1266));
        }

        Class cls = obj.getClass();

        try {
            Method method = cls.getMethod(methodName, argCls);
            result = method.invoke(obj, args);
        } catch (NoSuchMethodException ex) {
            if (argCls == null || argCls.length == 0) {
                Field field = cls.getField(methodName);
                result = field.get(obj);
            } else {
                throw ex;
            }
        }

        return result;
    }
}

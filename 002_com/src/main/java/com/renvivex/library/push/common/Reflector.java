/*
 * Fluent reflection helper. forClass or forObject wraps a type with a receiver, call finds and
 * invokes a method by name, and construct builds an instance. Each returns a new Reflector around
 * the result, so steps can be chained and the value read with get. Lookup first tries an exact
 * signature built from the runtime argument classes. It then falls back to any same-named method
 * or constructor whose parameters accept the arguments after boxing, where a null argument fits
 * any parameter. Every reflective failure surfaces as ReflectException.
 */
package com.renvivex.library.push.common;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

/**
 * 反射操作辅助工具类
 *
 */
public final class Reflector {

    /**
     * Class searched for methods and constructors.
     */
    private final Class<?> type;

    /**
     * Receiver passed to Method.invoke; for a forClass wrapper it is the Class object itself,
     * which suits static methods because their receiver is ignored.
     */
    private final Object target;

    private Reflector(Class<?> type) {
        this.type = type;
        this.target = type;
    }

    private Reflector(Class<?> type, Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * Stands in for the type of a null argument; paramsMatch accepts it for any parameter type.
     */
    private static class NullMarker {
    }

    /**
     * Wrap a class.
     */
    public static Reflector forClass(Class<?> type) {
        return new Reflector(type);
    }

    /**
     * Wrap an object.
     */
    private static Reflector wrap(Class<?> type, Object target) {
        return new Reflector(type, target);
    }

    /**
     * Wrap an object.
     */
    public static Reflector forObject(Object target) {
        // A null target is wrapped with Object as its type, so get returns null.
        return new Reflector((target == null ? Object.class : target.getClass()), target);
    }

    /**
     * Wrap an object Constructor
     *
     * @param constructor  to be  wrapped
     * @return Construct a Reflector using objects constructor and the given type
     */
    private static Reflector creatInstance(Constructor<?> constructor, Object... args) throws ReflectException {

        try {
            // The constructor is made accessible first so non-public ones work; any failure,
            // including an exception thrown inside the constructor, is wrapped in
            // ReflectException.
            return wrap(constructor.getDeclaringClass(), accessible(constructor).newInstance(args));
        } catch (Exception e) {
            throw new ReflectException(e);
        }
    }


    /**
     *  代理一个方法，自定义指定类型
     *
     * @param method the method to invoke
     * @param target  the object instance
     *
     * @return a new Reflector that call the delegate target
     */
    private static Reflector invokeMethod(Method method, Object target, Object... args) throws ReflectException {
        try {
            accessible(method);

            // For void methods the receiver is re-wrapped instead of a result, so a chain
            // continues on the same object; forObject takes the receiver's runtime class as the
            // new type.
            if (method.getReturnType() == void.class) {
                method.invoke(target, args);
                return forObject(target);
            } else
                return forObject(method.invoke(target, args));
        } catch (Exception e) {
            throw new ReflectException(e);
        }
    }


    /**
     * Get an accessible member to work with.
     * <p/>
     * This will work fine for private, public, Inherited and default access
     * levels.
     *
     * @see AccessibleObject#setAccessible(boolean)
     */
    private static <T extends AccessibleObject> T accessible(T accessible) {
        if (accessible == null) {
            return null;
        }

        if (accessible instanceof Member) {
            Member member = (Member) accessible;

            // Public members of public classes are returned untouched; everything else gets
            // setAccessible(true).
            if (Modifier.isPublic(member.getModifiers())
                    && Modifier.isPublic(member.getDeclaringClass().getModifiers())) {

                return accessible;
            }
        }

        if (!accessible.isAccessible()) {
            accessible.setAccessible(true);
        }

        return accessible;
    }

    /**
     * Search for a method with a given name and parameters, in a given type
     * hierarchy depth-first.
     */
    private Method lookupMethod(String name, Class<?>[] types) throws NoSuchMethodException {

        Class<?> t = type;

        // getMethod finds public methods, inherited ones included; the loop then walks declared
        // methods up the superclass chain to reach non-public ones.
        try {
            return t.getMethod(name, types);
        } catch (NoSuchMethodException e) {
        }

        do {
            try {
                return t.getDeclaredMethod(name, types);
            } catch (NoSuchMethodException e) {
            }

            t = t.getSuperclass();
        } while (t != null);

        // Thrown without a message; call catches it and moves on to the looser boxed match.
        throw new NoSuchMethodException();
    }

    /**
     * Check whether a method matches the given name and parameter types.
     */
    private boolean matchesMethod(Method method, String name, Class<?>[] types) {
        return method.getName().equals(name) && paramsMatch(method.getParameterTypes(), types);
    }

    private static boolean paramsMatch(Class<?>[] paramTypes, Class<?>[] types) {
        if (paramTypes.length != types.length) {
            return false;
        }

        // Each argument type must be assignable to its parameter after both are boxed. An Integer
        // argument fits an int or Number parameter but not a long, because Long is not assignable
        // from Integer.
        for (int i = 0; i < types.length; i++) {
            if (types[i] != NullMarker.class
                    && !wrapPrimitive(paramTypes[i]).isAssignableFrom(wrapPrimitive(types[i]))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Wrap a primitive class to its TYPE class(int --> Integer)
     *
     * @param type The type of the class
     * @return the TYPE wrapped of primitive
     */
    private static Class<?> wrapPrimitive(Class<?> type) {
        // Maps primitive classes to their wrappers so isAssignableFrom can compare them with boxed
        // argument classes; null and non-primitive types pass through unchanged.
        if (type == null) {
            return null;
        } else if (!type.isPrimitive()) {
            return type;
        } else if (boolean.class == type) {
            return Boolean.class;
        } else if (int.class == type) {
            return Integer.class;
        } else if (long.class == type) {
            return Long.class;
        } else if (short.class == type) {
            return Short.class;
        } else if (byte.class == type) {
            return Byte.class;
        } else if (double.class == type) {
            return Double.class;
        } else if (float.class == type) {
            return Float.class;
        } else if (char.class == type) {
            return Character.class;
        } else if (void.class == type) {
            return Void.class;
        } else {
            return type;
        }
    }

    /**
     * Get an array of types for a given number of arguments.
     */
    private static Class<?>[] typesOf(Object... values) {
        // A null varargs array means no arguments.
        if (values == null) {
            return new Class[0];
        }

        Class<?>[] result = new Class[values.length];

        for (int i = 0; i < values.length; i++) {
            Object value = values[i];
            // Runtime classes are used, so an ArrayList passed for a List parameter misses the
            // exact lookup and is found only by the fallback.
            result[i] = value == null ? NullMarker.class : value.getClass();
        }

        return result;
    }


    /**
     * 运行时方法动态调用，供动态方法调用的参数类型
     *
     * @param name method with given name
     * @param args dynamically invoke this method
     * @return a new Reflector to delegate the given method
     */
    public final Reflector call(String name, Object... args) throws ReflectException {
        Class<?>[] types = typesOf(args);

        // Try invoking the "canonical" method, i.e. the one with exact matching argument types
        try {
            // The exact lookup uses runtime classes. A boxed int argument yields Integer.class, so
            // a method taking int is missed here and matched later.
            Method method = lookupMethod(name, types);
            // A failure inside invokeMethod is already a ReflectException, so it escapes instead
            // of triggering the fallback below.
            return invokeMethod(method, target, args);
        }

        // If there is no exact match, try to find one that has a "similar" signature.
        // Be sure the getMethods is top priority
        catch (NoSuchMethodException e) {

            try {
                // Public methods, inherited ones included, are scanned before declared ones. The
                // first match in the array wins, and that order is unspecified, so two overloads
                // that both accept the arguments may resolve either way.
                for (Method method : type.getMethods()) {
                    if (matchesMethod(method, name, types)) {
                        return invokeMethod(method, target, args);
                    }
                }

                // Perform a second iteration, searching for methods that match with autoboxing.
                Class<?> ty = type;
                // Walks declared methods up the superclass chain to reach private and protected
                // overloads.
                do {
                    for (Method method : ty.getDeclaredMethods()) {
                        if (matchesMethod(method, name, types)) {
                            return invokeMethod(method, target, args);
                        }
                    }

                    ty = ty.getSuperclass();
                }
                while (ty != null);

                // The message lists the runtime argument types, with NullMarker shown for null
                // arguments.
                throw new NoSuchMethodException("No similar method " + name + " with params "
                        + Arrays.toString(types) + " could be found on type " + type + ".");
            } catch (NoSuchMethodException e1) {
                throw new ReflectException(e1);
            }
        }
    }


    /**
     * 创建一个实例
     *
     * @param args the arguments to be create
     * @return Invoke the default constructor on the type hold
     */
    public final Reflector construct(Object... args) throws ReflectException {
        Class<?>[] types = typesOf(args);
        /**
         * First priority: find a constructor with exact matching arguments
         */
        try {

            // getDeclaredConstructor sees this class's own constructors at any access level,
            // matched exactly against the runtime argument classes.
            Constructor<?> constructor = type.getDeclaredConstructor(types);
            return creatInstance(constructor, args);
        } catch (NoSuchMethodException e) {

            /**
             * Second priority: find a constructor that matches with autoboxing
             */
            for (Constructor<?> constructor : type.getDeclaredConstructors()) {
                // Uses the same boxed matching as methods; the first accepting constructor in the
                // unspecified array order wins.
                if (paramsMatch(constructor.getParameterTypes(), types)) {
                    return creatInstance(constructor, args);
                }
            }

            // When nothing matches, the exception from the exact lookup is wrapped and thrown.
            throw new ReflectException(e);
        }
    }

    /**
     * Get the wrapped object
     */
    @SuppressWarnings("unchecked")
    public final <T> T get() {
        // Unchecked cast: a wrong T surfaces as ClassCastException at the caller's assignment.
        return (T) target;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof Reflector) {
            // Equality and hashCode depend only on the wrapped targets, not on type. A null target
            // makes equals, hashCode and toString throw NullPointerException.
            return target.equals(((Reflector) obj).get());
        }

        return false;
    }

    @Override
    public final int hashCode() {
        return target.hashCode();
    }

    @Override
    public final String toString() {
        return target.toString();
    }
}

// Stand-in for Firebase Realtime Database (not served here): an unchanging view of one location of
// the in-memory tree. getValue builds objects through their no-argument constructor and setters or
// public fields, converting numbers to the property's type.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public DataSnapshot child(String path) {
        String childKey = key;
        Object node = value;
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                childKey = segment;
                node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
            }
        }
        return new DataSnapshot(childKey, node);
    }

    /**
     * The children in key order.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(convert(value, valueType));
    }

    private static Object convert(Object node, Class<?> type) {
        if (node == null) {
            return null;
        }
        if (node instanceof Number) {
            Number number = (Number) node;
            if (type == Double.class || type == double.class) return number.doubleValue();
            if (type == Float.class || type == float.class) return number.floatValue();
            if (type == Long.class || type == long.class) return number.longValue();
            // Firebase throws a DatabaseException for a value outside the int range; intValue here
            // wraps it silently.
            if (type == Integer.class || type == int.class) return number.intValue();
            // Firebase gives a DatabaseException when a number is read as a String; this stub
            // converts it.
            if (type == String.class) return number.toString();
        }
        if (type.isInstance(node) || (type.isPrimitive() && !(node instanceof Map))) {
            return node;
        }
        if (!(node instanceof Map)) {
            // Failures throw IllegalArgumentException here, where Firebase throws
            // DatabaseException.
            throw new IllegalArgumentException("Can't convert " + node.getClass().getSimpleName() + " to " + type.getName());
        }
        try {
            Object object = type.getDeclaredConstructor().newInstance();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                String property = (String) entry.getKey();
                // Annotations such as @PropertyName and @Exclude are ignored here, though
                // Firebase's mapper honours them.
                Method setter = findSetter(type, "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1));
                if (setter != null) {
                    setter.invoke(object, convert(entry.getValue(), setter.getParameterTypes()[0]));
                } else {
                    Field field = findField(type, property);
                    if (field != null) {
                        field.set(object, convert(entry.getValue(), field.getType()));
                    }
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't build " + type.getName() + ": " + e);
        }
    }

    private static Method findSetter(Class<?> type, String name) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == 1) {
                return method;
            }
        }
        return null;
    }

    private static Field findField(Class<?> type, String name) {
        for (Field field : type.getFields()) {
            if (field.getName().equals(name) && !Modifier.isStatic(field.getModifiers())) {
                return field;
            }
        }
        return null;
    }
}

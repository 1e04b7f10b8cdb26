// Stand-in for Firebase Realtime Database (not served here): a location in the in-memory tree of
// FirebaseDatabase. Objects are stored by their bean properties, as Firebase stores them.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {

    private final FirebaseDatabase database;
    final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * A '/'-separated path below this location; empty segments are ignored.
     */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        // Path keys are not checked here, unlike Firebase, which throws DatabaseException for a
        // path containing '.', '#', '$', '[' or ']'.
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                childPath.add(key);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    public Task<Void> setValue(Object value) {
        database.write(path, toTree(value));
        // The task completes at once, unlike Firebase, whose task completes only after the server
        // confirms the write.
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }

    private static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            boolean whole = number instanceof Long || number instanceof Integer || number instanceof Short || number instanceof Byte;
            return whole ? (Object) number.longValue() : (Object) number.doubleValue();
        }
        TreeMap<String, Object> node = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putChild(node, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else {
            try {
                for (Method method : value.getClass().getMethods()) {
                    String name = method.getName();
                    // Only "get" getters and public fields are read, unlike Firebase, which also
                    // maps boolean "is" getters; this stub skips those.
                    if (method.getParameterTypes().length == 0 && !Modifier.isStatic(method.getModifiers())
                            && name.startsWith("get") && name.length() > 3 && !name.equals("getClass")) {
                        putChild(node, Character.toLowerCase(name.charAt(3)) + name.substring(4), method.invoke(value));
                    }
                }
                for (Field field : value.getClass().getFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && !node.containsKey(field.getName())) {
                        putChild(node, field.getName(), field.get(value));
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot store " + value.getClass(), e);
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void putChild(TreeMap<String, Object> node, String key, Object value) {
        Object child = toTree(value);
        if (child != null) {
            node.put(key, child);
        }
    }
}

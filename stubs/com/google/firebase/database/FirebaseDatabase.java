// Stand-in for Firebase Realtime Database (not served here): a small working replacement that keeps
// the server's copy as one in-memory tree per process. Nodes are sorted maps, leaves are strings,
// numbers and booleans; every write replaces the nodes on its path, so a snapshot never changes.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private Object root;
    private final List<DatabaseReference> listenedReferences = new ArrayList<>();
    private final List<ValueEventListener> listeners = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /**
     * Stores the value (already converted to a tree) at the path, a null value removing it, then
     * tells each listener whose location changed.
     */
    synchronized void write(List<String> path, Object value) {
        List<Object> before = new ArrayList<>();
        for (DatabaseReference reference : listenedReferences) {
            before.add(read(reference.path));
        }
        root = put(root, path, 0, value);
        for (int x = 0; x < listenedReferences.size(); x++) {
            Object after = read(listenedReferences.get(x).path);
            if (!Objects.equals(before.get(x), after)) {
                deliver(listenedReferences.get(x), listeners.get(x), after);
            }
        }
    }

    synchronized void listen(DatabaseReference reference, ValueEventListener listener) {
        listenedReferences.add(reference);
        listeners.add(listener);
        deliver(reference, listener, read(reference.path));
    }

    synchronized void unlisten(ValueEventListener listener) {
        int index = listeners.indexOf(listener);
        if (index >= 0) {
            listenedReferences.remove(index);
            listeners.remove(index);
        }
    }

    // Listeners are called on the main thread, never inside the call that caused them.
    private void deliver(DatabaseReference reference, final ValueEventListener listener, Object value) {
        final DataSnapshot snapshot = new DataSnapshot(reference.getKey(), value);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        TreeMap<String, Object> copy = new TreeMap<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                copy.put((String) entry.getKey(), entry.getValue());
            }
        }
        String key = path.get(index);
        Object child = put(copy.get(key), path, index + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : copy;
    }
}

// Stand-in for Cloud Firestore (not served here): a small in-memory database of collections and
// documents. Results and snapshot events are delivered on the main thread, as the real SDK does.
// It starts holding what the app's backend holds before any user acts: update/version, number 15.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore instance = new FirebaseFirestore();
    /** collection -> document id -> fields */
    final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();
    final List<Map.Entry<Query, EventListener<QuerySnapshot>>> listeners = new ArrayList<>();

    FirebaseFirestore() {
        Map<String, Object> version = new HashMap<>();
        version.put("number", 15L);
        documents("update").put("version", version);
    }

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    synchronized Map<String, Map<String, Object>> documents(String collection) {
        return collections.computeIfAbsent(collection, c -> new LinkedHashMap<>());
    }

    synchronized Map.Entry<Query, EventListener<QuerySnapshot>> listen(Query query, EventListener<QuerySnapshot> listener) {
        Map.Entry<Query, EventListener<QuerySnapshot>> entry = Map.entry(query, listener);
        listeners.add(entry);
        fire(query, listener);
        return entry;
    }

    synchronized void unlisten(Map.Entry<Query, EventListener<QuerySnapshot>> entry) {
        listeners.remove(entry);
    }

    synchronized void changed(String collection) {
        for (Map.Entry<Query, EventListener<QuerySnapshot>> entry : listeners) {
            if (entry.getKey().collection.equals(collection)) fire(entry.getKey(), entry.getValue());
        }
    }

    private void fire(Query query, EventListener<QuerySnapshot> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onEvent(query.run(), null));
    }
}

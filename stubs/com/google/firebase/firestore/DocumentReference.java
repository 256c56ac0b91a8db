// Stand-in for Cloud Firestore's document reference (see FirebaseFirestore in this folder).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tasks finish at once and set takes only a Map, whereas the real SDK completes later and also
 * maps plain objects.
 */
public class DocumentReference {
    private final FirebaseFirestore db;
    private final String collection;
    final String id;

    DocumentReference(FirebaseFirestore db, String collection, String id) {
        this.db = db;
        this.collection = collection;
        this.id = id;
    }

    public Task<DocumentSnapshot> get() {
        synchronized (db) {
            return Tasks.forResult(new DocumentSnapshot(this, db.documents(collection).get(id)));
        }
    }

    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data) {
        synchronized (db) {
            db.documents(collection).put(id, new LinkedHashMap<>((Map<String, Object>) data));
            db.changed(collection);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        synchronized (db) {
            db.documents(collection).remove(id);
            db.changed(collection);
        }
        return Tasks.forResult(null);
    }
}

// Stand-in for Cloud Firestore's collection (see FirebaseFirestore in this folder).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.UUID;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore db, String collection) {
        super(db, collection, new ArrayList<>(), null, null);
    }

    public DocumentReference document(String id) {
        return new DocumentReference(db, collection, id);
    }

    public Task<DocumentReference> add(Object data) {
        // Ids here are hex; Firestore's also use uppercase and other letters.
        DocumentReference reference = document(UUID.randomUUID().toString().replace("-", "").substring(0, 20));
        reference.set(data);
        return Tasks.forResult(reference);
    }
}

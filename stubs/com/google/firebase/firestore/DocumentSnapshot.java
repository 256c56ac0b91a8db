// Stand-in for Cloud Firestore's document snapshot (see FirebaseFirestore in this folder); data is
// null for a missing document, as in the real SDK.
package com.google.firebase.firestore;

import androidx.annotation.Nullable;
import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentSnapshot {
    private final DocumentReference reference;
    private final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data == null ? null : new LinkedHashMap<>(data);
    }

    public String getId() {
        return reference.id;
    }

    @Nullable
    public Map<String, Object> getData() {
        return data;
    }

    @Nullable
    public Object get(String field) {
        return data == null ? null : data.get(field);
    }

    public DocumentReference getReference() {
        return reference;
    }
}

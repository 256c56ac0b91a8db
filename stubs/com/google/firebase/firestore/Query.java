// Stand-in for Cloud Firestore's query (see FirebaseFirestore in this folder): equality filters
// and one ordering, run against the in-memory documents.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Runs on in-memory documents, so get() gives an already completed task, unlike Firestore's
 * asynchronous server or cache read.
 */
public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore db;
    final String collection;
    private final List<Object[]> filters;
    private final String orderField;
    private final Direction direction;

    Query(FirebaseFirestore db, String collection, List<Object[]> filters, String orderField, Direction direction) {
        this.db = db;
        this.collection = collection;
        this.filters = filters;
        this.orderField = orderField;
        this.direction = direction;
    }

    public Query whereEqualTo(String field, Object value) {
        List<Object[]> more = new ArrayList<>(filters);
        more.add(new Object[] {field, value});
        return new Query(db, collection, more, orderField, direction);
    }

    /**
     * Replaces any earlier ordering; Firestore instead adds each orderBy as a further sort key.
     */
    public Query orderBy(String field, Direction direction) {
        return new Query(db, collection, filters, field, direction);
    }

    public Task<QuerySnapshot> get() {
        return Tasks.forResult(run());
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        Map.Entry<Query, EventListener<QuerySnapshot>> entry = db.listen(this, listener);
        return () -> db.unlisten(entry);
    }

    QuerySnapshot run() {
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        synchronized (db) {
            next:
            for (Map.Entry<String, Map<String, Object>> doc : db.documents(collection).entrySet()) {
                Map<String, Object> data = doc.getValue();
                for (Object[] filter : filters) {
                    if (!Objects.equals(data.get((String) filter[0]), filter[1])) continue next;
                }
                // As in Firestore, ordering by a field leaves out the documents without it
                if (orderField != null && data.get(orderField) == null) continue;
                found.add(new QueryDocumentSnapshot(new DocumentReference(db, collection, doc.getKey()), data));
            }
        }
        if (orderField != null) {
            int sign = direction == Direction.DESCENDING ? -1 : 1;
            found.sort((a, b) -> sign * compare(a.get(orderField), b.get(orderField)));
        }
        return new QuerySnapshot(found);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        // Mixed value types throw here; Firestore orders them by type.
        return ((Comparable) a).compareTo(b);
    }
}

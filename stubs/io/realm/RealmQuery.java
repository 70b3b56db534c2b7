// Stand-in for Realm's RealmQuery (Realm's native core cannot load here): field-equality filters over one class.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Object[]> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return condition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return condition(fieldName, value);
    }

    private RealmQuery<E> condition(String fieldName, Object value) {
        conditions.add(new Object[]{Realm.field(clazz, fieldName), value});
        return this;
    }

    /**
     * Each call builds a fresh snapshot list filtered in memory, whereas Realm's findAll returns
     * live results that follow later changes to the stored data.
     */
    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        for (E item : realm.all(clazz)) if (matches(item)) results.add(item);
        return results;
    }

    private boolean matches(E item) {
        try {
            for (Object[] c : conditions) {
                Object v = ((Field) c[0]).get(item);
                if (v == null ? c[1] != null : !v.equals(c[1])) return false;
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}

// Stand-in for Realm (its native core cannot load here): keeps RealmObjects with a @PrimaryKey field
// across launches, as Gson JSON, one file per class under <filesDir>/realm/. Writes go inside
// beginTransaction() / commitTransaction(); commit saves the changed classes. Reads return detached copies.
package io.realm;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.realm.annotations.PrimaryKey;

public class Realm {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static File dir;
    private static Realm instance;
    private final Gson gson = new Gson();
    /** class -> (primary key -> JSON of the object), in stored order. */
    private final Map<Class<?>, LinkedHashMap<String, String>> tables = new HashMap<>();
    private Map<Class<?>, LinkedHashMap<String, String>> backup;
    private final Set<Class<?>> changed = new HashSet<>();
    private boolean inTransaction;

    public static synchronized void init(Context context) {
        File newDir = new File(context.getApplicationContext().getFilesDir(), "realm");
        if (!newDir.equals(dir)) instance = null;
        dir = newDir;
    }

    public static synchronized Realm getDefaultInstance() {
        if (dir == null) throw new IllegalStateException("Call Realm.init(Context) first.");
        // One instance is shared by every thread and guarded by synchronized; Realm's instances
        // are confined to the thread that opened them.
        if (instance == null) instance = new Realm();
        return instance;
    }

    /**
     * Empty here; Realm's close releases the instance, and a closed Realm rejects later calls.
     */
    public void close() {
    }

    public synchronized void beginTransaction() {
        // A second beginTransaction only takes a new backup here; Realm throws an
        // IllegalStateException when a write transaction is already open.
        inTransaction = true;
        backup = new HashMap<>();
        for (Map.Entry<Class<?>, LinkedHashMap<String, String>> e : tables.entrySet()) {
            backup.put(e.getKey(), new LinkedHashMap<>(e.getValue()));
        }
    }

    public synchronized void commitTransaction() {
        checkTransaction();
        dir.mkdirs();
        for (Class<?> clazz : changed) {
            try (Writer out = new OutputStreamWriter(new FileOutputStream(file(clazz)), UTF8)) {
                out.write("[" + TextUtils.join(",", tables.get(clazz).values()) + "]");
            } catch (Exception e) {
                throw new IllegalStateException("Cannot save " + clazz.getName(), e);
            }
        }
        changed.clear();
        inTransaction = false;
    }

    public synchronized void cancelTransaction() {
        checkTransaction();
        tables.clear();
        tables.putAll(backup);
        changed.clear();
        inTransaction = false;
    }

    public synchronized <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkTransaction();
        Class<?> clazz = object.getClass();
        Field key = primaryKey(clazz);
        try {
            table(clazz).put(String.valueOf(key.get(object)), gson.toJson(object));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        changed.add(clazz);
        // The argument itself comes back, still detached, so later changes to it are not stored;
        // Realm returns a managed object bound to the stored row.
        return object;
    }

    public synchronized <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> list = new ArrayList<>();
        for (E object : objects) list.add(copyToRealmOrUpdate(object));
        return list;
    }

    public synchronized void delete(Class<? extends RealmObject> clazz) {
        checkTransaction();
        table(clazz).clear();
        changed.add(clazz);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    synchronized <E> List<E> all(Class<E> clazz) {
        List<E> list = new ArrayList<>();
        for (String json : table(clazz).values()) list.add(gson.fromJson(json, clazz));
        return list;
    }

    private void checkTransaction() {
        if (!inTransaction) throw new IllegalStateException("Cannot modify Realm data outside of a write transaction.");
    }

    private File file(Class<?> clazz) {
        return new File(dir, clazz.getName() + ".json");
    }

    private LinkedHashMap<String, String> table(Class<?> clazz) {
        LinkedHashMap<String, String> table = tables.get(clazz);
        if (table != null) return table;
        table = new LinkedHashMap<>();
        File f = file(clazz);
        if (f.exists()) {
            Field key = primaryKey(clazz);
            try (Reader in = new InputStreamReader(new FileInputStream(f), UTF8)) {
                List<?> stored = gson.fromJson(in, TypeToken.getParameterized(List.class, clazz).getType());
                for (Object o : stored) table.put(String.valueOf(key.get(o)), gson.toJson(o));
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read " + f, e);
            }
        }
        tables.put(clazz, table);
        return table;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        throw new IllegalArgumentException(clazz.getName() + " has no @PrimaryKey field.");
    }

    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    return f;
                }
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getName());
    }
}

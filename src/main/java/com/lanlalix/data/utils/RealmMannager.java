/*
 * Shares one instance for reads and writes on the default Realm. Each call opens the default
 * Realm, does its work and closes it again, so no Realm stays open between calls. Each write runs
 * in its own transaction: save and saveAll insert new rows or overwrite rows with the same primary
 * key, and deleteAll removes every row of one model class.
 */
package com.lanlalix.data.utils;

import java.util.List;

import io.realm.Realm;
import io.realm.RealmObject;

/**
 * 本地数据库(Realm)读写: 按字段查询, 保存(主键相同则更新), 删除整表
 */
public class RealmMannager {
    private static final RealmMannager instance = new RealmMannager();

    public static RealmMannager getInstance() {
        return instance;
    }

    public <E extends RealmObject> List<E> query(Class<E> clazz, String field, int value) {
        Realm realm = Realm.getDefaultInstance();
        try {
            return realm.where(clazz).equalTo(field, value).findAll();
        } finally {
            realm.close();
        }
    }

    public <E extends RealmObject> void save(E object) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // copyToRealmOrUpdate needs the model class to declare a primary key.
        realm.copyToRealmOrUpdate(object);
        realm.commitTransaction();
        realm.close();
    }

    public <E extends RealmObject> void saveAll(List<E> objects) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(objects);
        realm.commitTransaction();
        realm.close();
    }

    public void deleteAll(Class<? extends RealmObject> clazz) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(clazz);
        realm.commitTransaction();
        realm.close();
    }
}

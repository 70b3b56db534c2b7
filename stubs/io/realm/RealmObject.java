// Stand-in for Realm's RealmObject (Realm's native core cannot load here): base class of stored classes.
package io.realm;

/**
 * Empty here; Realm's RealmObject has methods such as isValid, isManaged and deleteFromRealm.
 */
public abstract class RealmObject {
}

// Stand-in for Realm's RealmResults (Realm's native core cannot load here): a detached list of found objects.
package io.realm;

import java.util.ArrayList;

/**
 * A plain detached list here, unlike Realm's live RealmResults, which rejects add.
 */
public class RealmResults<E> extends ArrayList<E> {
}

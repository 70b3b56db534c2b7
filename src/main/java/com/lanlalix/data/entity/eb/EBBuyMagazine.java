/*
 * Wraps a single MagazineItem supplied at construction.
 */
package com.lanlalix.data.entity.eb;

import com.lanlalix.data.entity.set.MagazineItem;

public class EBBuyMagazine {
    public MagazineItem info;

    public EBBuyMagazine(MagazineItem info) {
        this.info = info;
    }
}

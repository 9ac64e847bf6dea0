/*
 * Stand-in for LitePal 2.x's LitePalSupport, the base of model classes: save() inserts a new row
 * or rewrites the row this object was saved to or loaded from; updateAll(conditions) writes only
 * the fields whose values differ from a new instance's, like LitePal.
 */
package org.litepal.crud;

public class LitePalSupport {

    long baseObjId;

    public boolean save() {
        return DataHandler.save(this);
    }

    public int updateAll(String... conditions) {
        return DataHandler.updateAll(this, conditions);
    }
}

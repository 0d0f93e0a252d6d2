// Stand-in for the LitePal library (not served): base class of a model stored as a table row.
package org.litepal.crud;

public class LitePalSupport {
    /** The row id once saved or found; 0 before. */
    transient long baseObjId;

    /** Inserts this object, or updates its row when it was saved or found before. */
    public boolean save() {
        return DataHandler.save(this);
    }

    /** Writes the fields set on this object (those differing from a new instance) to every matching row. */
    public int updateAll(String... conditions) {
        return DataHandler.updateAll(this, conditions);
    }
}

package kd.bos.dataentity.entity;

import java.util.ArrayList;

/**
 * Stand-in for the host platform's entry collection: rows of table t_&lt;entity&gt;_entry.
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;

    private final String entity;

    public DynamicObjectCollection(String entity) {
        this.entity = entity;
    }

    public String getEntity() {
        return entity;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(entity);
        add(row);
        return row;
    }
}

/*
 * Serializable category record read from and written to the content provider by CategoryDao; an id
 * of -1 marks one not yet stored, and count is filled from query results but not written back by
 * CategoryMapper.
 */
package belvotro.clipboard.model;

import belvotro.clipboard.library.content.model.BaseModel;

import java.io.Serializable;

public class Category extends BaseModel implements Serializable {

    /**
     * -1 means unsaved; isNew() tests for it and markNew() restores it.
     */
    protected long id = -1;
    protected String name = "";
    protected int count;

    protected int position;
    protected boolean isDefault;

    @Override
    public long getId() {
        return id;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getName() {
        return name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPosition() {
        return position;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public int getCount() {
        return count;
    }

    public boolean isNew() {
        return id == -1;
    }

    public void markNew() {
        id = -1;
    }

    @Override
    public String toString() {
        return Long.toString(getId()) + ":" + Integer.toString(getPosition());
    }
}

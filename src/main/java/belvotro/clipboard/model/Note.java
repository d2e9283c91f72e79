/*
 * Serializable note record mapped to and from provider rows by NoteDao.NoteMapper and passed whole
 * as an intent extra. An id of -1 marks a note not yet stored. The current flag is not persisted:
 * NoteDao.readAll sets it when the title equals the clipboard text.
 */
package belvotro.clipboard.model;

import belvotro.clipboard.library.content.model.BaseModel;

import java.io.Serializable;

public class Note extends BaseModel implements Serializable {

    /**
     * -1 means unsaved; isNew() checks it and markNew() resets it.
     */
    protected long id = -1;
    protected int position = 0;

    protected String body;
    protected String title;

    /**
     * Timestamps are kept as strings; NoteDao writes deleted_datetime with
     * DateFormatter.formatForStorage.
     */
    protected String createdDatetime;
    protected String deletedDatetime;
    /**
     * Stored in the search_index column, which searchNotes matches with LIKE alongside body.
     */
    protected String searchIndex;

    protected boolean isDeleted;
    protected boolean isFavorite;

    /**
     * Defaults to 0 until set; NoteDao.updatePosition writes it together with the position.
     */
    protected long categoryId;

    /**
     * Runtime-only flag; NoteMapper neither writes nor reads it.
     */
    protected boolean current = false;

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

    public void setBody(String body) {
        this.body = body;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getBody() {
        return body;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getTitle() {
        return title;
    }

    public void setCreatedDatetime(String datetime) {
        this.createdDatetime = datetime;
    }

    public void setCurrent(boolean isCurrent) {
        this.current = isCurrent;
    }

    public int getPosition() {
        return position;
    }

    public void setDeletedDatetime(String datetime) {
        this.deletedDatetime = datetime;
    }

    public String getCreatedDatetime() {
        return createdDatetime;
    }

    public void setSearchIndex(String index) {
        this.searchIndex = index;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public String getDeletedDatetime() {
        return deletedDatetime;
    }

    public String getSearchIndex() {
        return searchIndex;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public boolean isCurrent() {
        return current;
    }

    public boolean isNew() {
        return id == -1;
    }

    public void markNew() {
        id = -1;
    }

}

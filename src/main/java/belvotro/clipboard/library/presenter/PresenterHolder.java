/*
 * Pairs a category with its notes so both can be returned together. There are no setters, and the
 * list reference is stored exactly as passed.
 */
package belvotro.clipboard.library.presenter;

import belvotro.clipboard.model.Category;
import belvotro.clipboard.model.Note;

import java.util.List;

public class PresenterHolder {

    private List<Note> items;
    private Category category;

    public PresenterHolder(Category category, List<Note> items) {
        this.category = category;
        this.items = items;
    }

    public List<Note> getItems() {
        return items;
    }

    public Category getCategory() {
        return category;
    }
}

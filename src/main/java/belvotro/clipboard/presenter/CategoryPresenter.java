/*
 * Keeps one Category that onCreate must set before any other call, applies name and default-flag
 * edits to that object, and writes it through CategoryDao on save. The category is put in saved
 * state under the same key onCreate reads, so unsaved edits survive recreation.
 */
package belvotro.clipboard.presenter;

import android.content.Context;
import android.os.Bundle;

import belvotro.clipboard.contract.NoteEditContract;
import belvotro.clipboard.library.presenter.BasePresenter;
import belvotro.clipboard.model.Category;
import belvotro.clipboard.model.dao.CategoryDao;

/**
 * Presenter that edits a single category and saves it. A new category is created
 * when none is passed in the arguments.
 */
public class CategoryPresenter extends BasePresenter<NoteEditContract.Contract>
        implements NoteEditContract.Presenter {

    private Category category;

    public CategoryPresenter(NoteEditContract.Contract view, Context context) {
        super(view, context);
    }

    @Override
    public void save() {
        new CategoryDao(getContext()).save(category);
    }

    @Override
    public void onTextChanged(String txt) {
        category.setName(txt);
    }

    @Override
    public void setFavorite(boolean isChecked) {
        category.setIsDefault(isChecked);
    }

    @Override
    public void discard() {
        // Shows the in-memory category again without reloading it, so edits already applied
        // through the setters remain visible.
        getView().showCategory(category);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("category_entity", category);
    }

    @Override
    public void onCreate(Bundle args) {
        if (args != null && args.containsKey("category_entity")) {
            category = (Category) args.getSerializable("category_entity");
        } else {
            category = new Category();
        }
    }

}

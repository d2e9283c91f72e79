/*
 * Builds the list of actions offered for one note in the background, starting from the actions the
 * factory creates for that note. When defaults are requested, an existing note gets edit and
 * delete actions and a new note gets an add action. Each default is bound to the note and kept
 * only if it reports itself as available. Nothing is cached, and every start forces a fresh load.
 */
package belvotro.clipboard.library.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import belvotro.clipboard.library.action.ActionFactory;
import belvotro.clipboard.library.action.AddItemAction;
import belvotro.clipboard.library.action.DeleteAction;
import belvotro.clipboard.library.action.EditAction;
import belvotro.clipboard.library.action.Action;
import belvotro.clipboard.model.Note;

import java.util.ArrayList;
import java.util.List;

/**
 * @param <A> Target Action class
 */
public class ItemListLoader<A extends Action> extends AsyncTaskLoader {

    protected Note source;

    protected boolean includeDefaults = false;

    public ItemListLoader(Context context, Note source, boolean includeDefaults) {
        super(context);
        this.source = source;
        this.includeDefaults = includeDefaults;
    }

    public ArrayList<A> loadItems() {
        ArrayList<A> actions = ActionFactory.createActions(this.source, getContext());
        if (this.includeDefaults) {
            List<Action> def = new ArrayList<Action>();
            if (!this.source.isNew()) {
                def.add(new EditAction(getContext()));
                def.add(new DeleteAction(getContext()));
            } else {
                def.add(new AddItemAction(getContext()));
            }
            for (Action action : def) {
                action.setNote(this.source);
                if (action.isAvailable()) {
                    // Each default is inserted at index 0, so the one added later comes first:
                    // delete is placed before edit, and both come ahead of the factory actions.
                    actions.add(0, (A) action);
                }
            }
        }

        return actions;
    }

    @Override
    public Object loadInBackground() {
        return loadItems();
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}

/*
 * Searches notes and lists the matches: startSearch restarts a cursor loader with the query,
 * onCreateLoader turns the query into a LIKE pattern over the bodies of notes not marked deleted,
 * and the cursor fills a SearchResultAdapter. Tapping a row copies that note through
 * ClipboardCopier, while the adapter's menu callback opens a popup whose choice ClipboardCopier
 * handles for the remembered row id. onActivityCreated creates the adapter and starts the first
 * load, so it must run before any loader result arrives.
 */
package belvotro.clipboard.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;

import belvotro.clipboard.R;
import belvotro.clipboard.library.ClipboardCopier;
import belvotro.clipboard.library.adapter.ItemMenuCallback;
import belvotro.clipboard.library.adapter.SearchResultAdapter;
import belvotro.clipboard.model.contract.NoteContract;
import belvotro.clipboard.model.provider.ClipboardContentProvider;

public class SearchFragmentList extends Fragment implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener, PopupMenu.OnMenuItemClickListener, ItemMenuCallback {

    /**
     * One loader id is shared by initLoader and restartLoader, so a new search replaces the
     * previous one.
     */
    protected static int searchLoaderId = 100000;
    protected static Uri contentUri = ClipboardContentProvider.noteUri;

    protected ListView listView;
    protected CursorAdapter adapter;
    /**
     * Row id whose popup menu is open; read back in onMenuItemClick.
     */
    protected long selectedId;

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        // Stays true when no query is supplied, so the first load shows no rows.
        boolean emptyResult = true;

        // Excludes notes flagged deleted and matches the body against one bound parameter.
        String sql = "is_deleted != 1 AND body LIKE ?";
        StringBuilder bodyParam = new StringBuilder("%");

        // Prepare search parameters
        if (args != null && args.containsKey("query")) {
            // The query is lowercased and split on whitespace, each word followed by "%": "Foo
            // bar" becomes "%foo%bar%", matching bodies that contain "foo" and later "bar".
            for (String part : args.getString("query").toLowerCase().split("\\s+")) {
                bodyParam.append(part).append("%");
            }

            final String query = bodyParam.toString();

            // A pattern of at most two characters holds only wildcards: an empty query splits to
            // one empty word and gives "%%", length 2, while "a" gives "%a%", length 3.
            emptyResult = (query.length() <= 2);
        }

        // Too short a pattern matches nothing
        if (emptyResult) {
            // Appending a false term makes the query return an empty cursor, so onLoadFinished
            // takes the same path as for real results.
            sql += " AND 0";
        }

        // The selection always contains one "?", so the parameter is bound even when the result is
        // forced empty.
        String[] param = { bodyParam.toString() };

        return new CursorLoader(this.getActivity(), SearchFragmentList.contentUri, NoteContract.projection, sql, param, null);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_list, container, false);
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        this.adapter.swapCursor((Cursor) data);

        // The empty view is attached only once the first result arrives, so it is not shown before
        // any load has finished.
        if (this.listView != null && this.listView.getEmptyView() == null) {
            this.listView.setEmptyView(this.getView().findViewById(R.id.empty_view));
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        this.adapter.swapCursor(null);
    }

    @Override
    public final void showItemMenu(View v, long id) {
        // The popup opens only while no rows are checked in the list.
        if (this.listView.getCheckedItemCount() <= 0) {
            this.selectedId = id;
            PopupMenu popupMenu = new PopupMenu(this.getActivity(), v);
            MenuInflater menuInflater = popupMenu.getMenuInflater();
            menuInflater.inflate(R.menu.search_note_popup, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(this);
            popupMenu.show();
        }
    }

    public final void startSearch(String query) {
        final Bundle bundle = new Bundle();
        bundle.putString("query", query);

        // restartLoader discards the previous loader and calls onCreateLoader again with the new
        // query bundle.
        this.getActivity().getSupportLoaderManager().restartLoader(SearchFragmentList.searchLoaderId, bundle, this);
    }

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        this.listView = (ListView) this.getView().findViewById(R.id.list_view);

        // Define adapter
        this.adapter = new SearchResultAdapter(this.getActivity());
        ((SearchResultAdapter) this.adapter).setItemMenuCallback(this);

        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
        // The saved-state bundle is passed as loader args; without a "query" key it produces an
        // empty result.
        this.getActivity().getSupportLoaderManager().initLoader(SearchFragmentList.searchLoaderId, bundle, this);
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // id is the row's "_id" supplied by the cursor adapter.
        ClipboardCopier.copyNote(id, this.getActivity());
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns whether ClipboardCopier handled the chosen item for the row recorded in
        // showItemMenu.
        return ClipboardCopier.handleMenuItem(item.getItemId(), selectedId, getActivity());
    }
}

/*
 * Provides an input method whose main area is a list of saved notes or of their categories, with a
 * small key row below it; tapping a note types its title into the focused field. A NotesPresenter,
 * created lazily by getPresenter, pushes data back through showClips, showCategories, showViewMode
 * and showTitle, which fill the two adapters. onCreateInputView must run first: it inflates
 * inputView, which findViewById searches, and it creates the adapters those callbacks use. Key
 * presses and list taps go to onKey and onItemClick, which write to the current InputConnection or
 * ask the presenter to change list or sort order.
 */
package belvotro.clipboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import belvotro.clipboard.contract.ClipboardListContract;
import belvotro.clipboard.library.DateFormatter;
import belvotro.clipboard.library.content.model.Model;
import belvotro.clipboard.library.recycler.SelectableAdapter;
import belvotro.clipboard.library.view.MvpView;
import belvotro.clipboard.library.view.component.BaseComponent;
import belvotro.clipboard.model.Category;
import belvotro.clipboard.model.Note;
import belvotro.clipboard.model.Preferences;
import belvotro.clipboard.presenter.NotesPresenter;

import java.util.List;

public class KeyboardService extends InputMethodService implements KeyboardView.OnKeyboardActionListener, PopupMenu.OnMenuItemClickListener, ClipboardListContract.Adapter, ClipboardListContract.Contract {
    /**
     * Created on first use by getPresenter and shared by every callback.
     */
    private ClipboardListContract.Presenter presenter;
    private LinearLayout inputView;
    /**
     * Both adapters are replaced on each onCreateInputView, and the service itself is their click
     * listener.
     */
    private NoteAdapter noteAdapter;
    private CategoryAdapter categoryAdapter;
    /**
     * Only createComponent caches this; the other code paths build fresh wrappers through
     * createViews.
     */
    private ClipboardListContract.View views;
    /**
     * 0 means the note list is shown; any other value means the category list. It is set by
     * showViewMode.
     */
    private int mode;

    /**
     * Does the same as the key with code -997 in onKey.
     */
    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getPresenter().toggleViewMode();
        }
    };

    private View.OnClickListener sortClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The menu's listener is the service, so a choice ends in onMenuItemClick. The
            // compared strings must match the ones set there, and any other sort order leaves
            // every item unchecked.
            PopupMenu popupMenu = new PopupMenu(v.getContext(), v);

            popupMenu.getMenuInflater().inflate(R.menu.menu_keyboard_order, popupMenu.getMenu());
            // Check the menu item of the current sort order
            switch (getPresenter().getSortOrder()) {
                case "position ASC": {
                    popupMenu.getMenu().findItem(R.id.user_order).setChecked(true);
                    break;
                }
                case "created_datetime ASC": {
                    popupMenu.getMenu().findItem(R.id.date_asc).setChecked(true);
                    break;
                }
                case "created_datetime DESC": {
                    popupMenu.getMenu().findItem(R.id.date_desc).setChecked(true);
                    break;
                }
            }
            popupMenu.setOnMenuItemClickListener(KeyboardService.this);
            popupMenu.show();
        }
    };

    public KeyboardService() {
        // The theme is set in the constructor, before onCreateInputView inflates anything from
        // this context.
        setTheme(R.style.AppTheme);
    }

    private void setEmptyVisible(boolean isEmpty) {
        // Exactly one of the empty view and the list is visible at a time.
        if (isEmpty) {
            createViews().getEmptyView().setVisibility(View.VISIBLE);
            createViews().getRecyclerView().setVisibility(View.GONE);
        } else {
            createViews().getRecyclerView().setVisibility(View.VISIBLE);
            createViews().getEmptyView().setVisibility(View.GONE);
        }
    }

    private void switchInputMethod() {
        // Switch to the next input method, falling back to the last used one
        try {
            InputMethodManager imManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The token of the keyboard's own window identifies which input method is asking to
            // switch.
            IBinder token = getWindow().getWindow().getAttributes().token;
            if (imManager != null) {
                // switchToNextInputMethod exists only from Jelly Bean on, and the short-circuit
                // skips it on older releases. When it returns false, the last used method is
                // chosen instead. Any exception is ignored and leaves the current input method
                // active.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || !imManager.switchToNextInputMethod(token, false /* onlyCurrentIme */)) {
                    imManager.switchToLastInputMethod(token);
                }
            }
        } catch (Exception e) {
        }
    }

    private int calculateKeyboardHeight() {
        // Height of the whole display in pixels.
        int displayHeigh = Resources.getSystem().getDisplayMetrics().heightPixels;
        Preferences preferences = new Preferences(getApplicationContext());
        String keyboardSize = preferences.getString(R.string.opt_keyboard_size, R.string.opt_default_keyboard_size);

        // Percentage of the screen height
        int percent = 35;
        if (keyboardSize.equals(getApplicationContext().getResources().getString(R.string.opt_value_keyboard_size_big))) {
            percent = 50;
        }
        if (keyboardSize.equals(getApplicationContext().getResources().getString(R.string.opt_value_keyboard_size_small))) {
            percent = 25;
        }

        // The division runs first, so the result rounds down to whole hundredths. For example, a
        // 1920-pixel display at 35 percent gives 1920 / 100 = 19, then 19 * 35 = 665 pixels rather
        // than 672.
        return (displayHeigh / 100 * percent);
    }

    @Override
    public void showViewMode(int viewMode) {
        // The list adapter is swapped and refreshed. The empty view can appear only in note mode,
        // because empty stays false for categories even when there are none.
        mode = viewMode;
        boolean empty = false;
        if (mode == 0) {
            createViews().getRecyclerView().setAdapter(noteAdapter);
            noteAdapter.notifyDataSetChanged();
            empty = (noteAdapter == null || noteAdapter.getItems() == null || noteAdapter.getItems().size() == 0);
        } else {
            createViews().getRecyclerView().setAdapter(categoryAdapter);
            categoryAdapter.notifyDataSetChanged();
        }
        setEmptyVisible(empty);
    }

    @Override
    public void showClips(List<Note> list) {
        // The empty state follows the list size, whatever the current mode is.
        noteAdapter.setItems(list);
        setEmptyVisible(list.size() == 0);
    }

    @Override
    public void showToast(int messageId) {
    }

    @Override
    public void showTitle(String title) {
        // The title is shown as the category button's label.
        createViews().getCategoryButton().setText(title);
    }

    synchronized public ClipboardListContract.Presenter getPresenter() {
        // Synchronized, so concurrent callers share one presenter instance.
        if (presenter == null) {
            presenter = createPresenter();
        }

        return presenter;
    }

    @Override
    public void navigateUp() {
    }

    @Override
    public void showCategories(List<Category> categories) {
        categoryAdapter.setItems(categories);
    }

    @Override
    synchronized public ClipboardListContract.View createComponent() {
        if (views == null) {
            views = createViews();
        }

        return views;
    }

    @Override
    public void onItemClick(int position) {
        if (mode == 0) {
            // The position comes from the holder's getAdapterPosition, so it indexes the note
            // adapter's current items.
            Note item = (Note) noteAdapter.getItemAt(position);

            // Inserts the note's title text with newCursorPosition 1, which puts the cursor right
            // after the inserted text.
            getCurrentInputConnection().commitText(item.getTitle(), 1);

            Preferences preferences = new Preferences(getApplicationContext());
            // With auto-switch on, the next input method takes over right after the insertion.
            if (preferences.getBoolean(R.string.opt_auto_switch_next, R.bool.opt_default_auto_switch_next)) {
                switchInputMethod();
            }
        } else {
            // Any non-zero mode treats the position as an index into the category adapter.
            getPresenter().onCategorySelected((Category) categoryAdapter.getItemAt(position));
        }
    }

    @Override
    public View findViewById(int id) {
        // Searches only the inflated input view, so it returns null before onCreateInputView has
        // run.
        if (inputView != null) {
            return inputView.findViewById(id);
        }

        return null;
    }

    @Override
    public ClipboardListContract.Presenter createPresenter() {
        return new NotesPresenter(this, getApplicationContext());
    }

    @Override
    public View onCreateInputView() {
        // The view is inflated with no parent, because the input method framework attaches the
        // returned view itself.
        inputView = (LinearLayout) getLayoutInflater().inflate(R.layout.keyboard_view, null);

        // New adapters are made each time the input view is created. They must exist before
        // presenter callbacks arrive, because showClips, showCategories and showViewMode use them
        // without null checks.
        noteAdapter = new NoteAdapter(KeyboardService.this);
        categoryAdapter = new CategoryAdapter(KeyboardService.this);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(inputView.getContext());
        createViews().getRecyclerView().setLayoutManager(mLayoutManager);
        createViews().getRecyclerView().setAdapter(noteAdapter);

        // A null bundle starts the presenter without saved state.
        getPresenter().restoreState((Bundle) null);

        // Create the Keyboard
        Keyboard mKeyboard = new Keyboard(this, R.xml.keyboard);

        // Set the keyboard layout on the KeyboardView
        createViews().getKeyboardView().setKeyboard(mKeyboard);

        // Listen for key presses
        createViews().getKeyboardView().setOnKeyboardActionListener(this);

        // Do not show the preview balloons
        createViews().getKeyboardView().setPreviewEnabled(false);

        // These listeners are attached here and detached in onDestroy.
        createViews().getCategoryButton().setOnClickListener(categoryClickListener);
        createViews().getSortButton().setOnClickListener(sortClickListener);

        return inputView;
    }

    @Override
    public void onDestroy() {
        // getPresenter creates a presenter at this point if none existed yet.
        getPresenter().onDestroy();

        // The buttons exist only after onCreateInputView, so the listeners are cleared only then.
        // The listener fields are nulled in every case.
        if (inputView != null) {
            createViews().getCategoryButton().setOnClickListener(null);
            createViews().getSortButton().setOnClickListener(null);
        }
        sortClickListener = null;
        categoryClickListener = null;

        super.onDestroy();
    }

    /**
     * Handles key presses from the on-screen KeyboardView.
     */
    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) return;

        switch (primaryCode) {
            case Keyboard.KEYCODE_DELETE: {
                // With flags 0 the selection comes back as plain text, or empty when nothing is
                // selected.
                CharSequence selectedText = ic.getSelectedText(0);
                if (TextUtils.isEmpty(selectedText)) {
                    // Nothing selected: delete the character before the cursor
                    ic.deleteSurroundingText(1, 0);
                } else {
                    // Remove the selected text
                    ic.commitText("", 1);
                }
                break;
            }
            case Keyboard.KEYCODE_DONE: {
                // A full Enter press is built from two events. Down and up share the same down
                // time, and the up event carries the current time.
                long eventTime = SystemClock.uptimeMillis();
                ic.sendKeyEvent(new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
                ic.sendKeyEvent(new KeyEvent(eventTime, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
                break;
            }
            case Keyboard.KEYCODE_MODE_CHANGE: {
                switchInputMethod();
                break;
            }
            case -997: {
                // Custom key code: same action as the category button
                getPresenter().toggleViewMode();
                break;
            }
            default: {
                // Any other code is taken as a character, so 97 commits "a". A value outside the
                // char range keeps only its low 16 bits.
                char code = (char) primaryCode;
                ic.commitText(String.valueOf(code), 1);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // These three sort strings are the ones sortClickListener compares against.
        switch (item.getItemId()) {
            case R.id.date_asc: {
                getPresenter().setSortOrder("created_datetime ASC");
                break;
            }
            case R.id.date_desc: {
                getPresenter().setSortOrder("created_datetime DESC");
                break;
            }
            case R.id.user_order: {
                getPresenter().setSortOrder("position ASC");
                break;
            }
        }

        // Every click is reported as handled, including ids not listed above.
        return true;
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void onWindowShown() {
        super.onWindowShown();

        // Each time the window appears, a usage event is logged and a user property is set.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        mFirebaseAnalytics.logEvent("clipboard_use_keyboard", null);
        mFirebaseAnalytics.setUserProperty("clipboard_with_keyboard", "true");

        ViewGroup.LayoutParams recyclerViewParams = createViews().getRecyclerView().getLayoutParams();
        // Only the list's height comes from the size preference. It is recomputed on every
        // showing, so a changed size applies the next time the keyboard opens.
        recyclerViewParams.height = calculateKeyboardHeight();
        createViews().getRecyclerView().setLayoutParams(recyclerViewParams);
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeUp() {
    }

    public ClipboardListContract.View createViews() {
        // Builds a new wrapper on every call, and its getters look the views up again each time
        // instead of holding references.
        return new KeyboardViewsImpl(this);
    }

    /**
     * Shows one note: its title text in bodyView, cut to 300 characters, and its body in
     * titleView.
     */
    private static class NoteViewHolder<H extends ClipboardListContract.Adapter> extends BaseComponent.BaseViewHolder<Note, H> implements View.OnClickListener {
        private long noteId;
        private TextView titleView, bodyView, dateView;

        public NoteViewHolder(View view) {
            super(view);

            bodyView = (TextView) view.findViewById(R.id.body);
            titleView = (TextView) view.findViewById(R.id.title);
            dateView = (TextView) view.findViewById(R.id.date);
        }

        public void bind(Note entity) {
            noteId = entity.getId();

            String title = entity.getTitle();

            // For example, a 450-character title shows its first 300 characters followed by "...",
            // 303 characters in all.
            if (title.length() > 300) {
                title = title.substring(0, 300) + "...";
            }

            bodyView.setText(title);

            dateView.setText(DateFormatter.parseAndFormatRelative(entity.getCreatedDatetime(), itemView.getContext()));

            // The second line is hidden when the note has no body text.
            if (TextUtils.isEmpty(entity.getBody())) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
            }

            titleView.setText(entity.getBody());
            // The click listener is set again on every bind.
            this.itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Forwards the holder's current adapter position to onItemClick of the contract object
            // this holder carries.
            getItem().onItemClick(getAdapterPosition());
        }
    }

    private static class CategoryViewHolder<H extends ClipboardListContract.Adapter> extends BaseComponent.BaseViewHolder<Category, H> implements View.OnClickListener {
        private long categoryId;
        private TextView titleView, countView;

        public CategoryViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.title);
            countView = (TextView) view.findViewById(R.id.count);

            // Unlike note rows, the click listener is set once, here at creation.
            view.setOnClickListener(this);
        }

        public void bind(Category entity) {
            this.categoryId = entity.getId();

            // Default categories and categories with a negative id show their name in bold.
            if (entity.isDefault() || entity.getId() < 0) {
                titleView.setTypeface(null, Typeface.BOLD);
            } else {
                titleView.setTypeface(null, Typeface.NORMAL);
            }

            // Negative ids get no note count. Only id -1 gets the favorites description, and other
            // negative ids leave countView's text as it was.
            if (entity.getId() < 0) {
                if (entity.getId() == -1) {
                    countView.setText(countView.getContext().getString(R.string.favorites_description));
                }
            } else {
                if (entity.getCount() > 0) {
                    // For example, a count of 3 formats category_note_count with 3, while a count
                    // of 0 or less uses the empty-count text.
                    countView.setText(countView.getContext().getString(R.string.category_note_count, entity.getCount()));
                } else {
                    countView.setText(countView.getContext().getString(R.string.category_note_count_empty));
                }
            }

            titleView.setText(entity.getName());
        }

        @Override
        public void onClick(View view) {
            getItem().onItemClick(getAdapterPosition());
        }
    }

    /**
     * Builds note rows from note_item_keyboard and hands each holder the click listener through
     * setItem. bindItem casts the model to Note, so this adapter must hold only notes.
     */
    private static class NoteAdapter extends SelectableAdapter {
        private ClipboardListContract.Adapter listener;

        public NoteAdapter(ClipboardListContract.Adapter listener) {
            this.listener = listener;
        }

        protected NoteViewHolder createHolder(View view) {
            return new NoteViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        public NoteViewHolder inflateHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.note_item_keyboard, parent, false);
            NoteViewHolder holder = createHolder(itemView);
            holder.setItem(listener);

            return holder;
        }

        @Override
        public void bindItem(RecyclerView.ViewHolder holder, Model model) {
            bindHolder(((NoteViewHolder) holder), (Note) model);
        }

        public void bindHolder(NoteViewHolder holder, Note entity) {
            holder.bind(entity);
        }
    }

    /**
     * Wired the same way as NoteAdapter, for Category rows built from category_item_keyboard.
     */
    private static class CategoryAdapter extends SelectableAdapter {
        private ClipboardListContract.Adapter listener;

        public CategoryAdapter(ClipboardListContract.Adapter listener) {
            this.listener = listener;
        }

        protected CategoryViewHolder createHolder(View view) {
            return new CategoryViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        public CategoryViewHolder inflateHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item_keyboard, parent, false);
            CategoryViewHolder holder = createHolder(itemView);
            holder.setItem(listener);

            return holder;
        }

        @Override
        public void bindItem(RecyclerView.ViewHolder holder, Model model) {
            bindHolder(((CategoryViewHolder) holder), (Category) model);
        }

        public void bindHolder(CategoryViewHolder holder, Category entity) {
            holder.bind(entity);
        }
    }

    /**
     * Looks up the keyboard layout's views by id through findView on each call. A view of another
     * type under one of these ids would make the cast throw.
     */
    private static class KeyboardViewsImpl extends BaseComponent implements ClipboardListContract.View {
        public KeyboardViewsImpl(MvpView mvpView) {
            super(mvpView);
        }

        @Override
        public RecyclerView getRecyclerView() {
            return (RecyclerView) findView(R.id.list_view);
        }

        @Override
        public KeyboardView getKeyboardView() {
            return (KeyboardView) findView(R.id.keyboard_view);
        }

        @Override
        public Button getCategoryButton() {
            return (Button) findView(R.id.switch_category_button);
        }

        @Override
        public ImageButton getSortButton() {
            return (ImageButton) findView(R.id.sort_button);
        }

        @Override
        public LinearLayout getEmptyView() {
            return (LinearLayout) findView(R.id.empty);
        }
    }
}

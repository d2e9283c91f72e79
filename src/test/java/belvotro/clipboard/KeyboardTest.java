/*
 * Runs KeyboardService as the system would for a focused EditText: it starts input on the
 * service's InputMethod interface, builds and shows the input view, then taps rows in that view.
 * Text the keyboard commits goes through the field's input connection, so the tests read the
 * result straight from the field. The second test shows the keyboard twice to check that a chosen
 * category outlasts the service instance.
 */
package belvotro.clipboard;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import belvotro.clipboard.model.contract.NoteContract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    private Application application;
    private EditText field;
    private KeyboardService keyboard;
    private View inputView;

    @Before
    public void setUp() throws Exception {
        Ui.freshDatabase();
        application = RuntimeEnvironment.getApplication();
    }

    /** Starts the input method for a focused field as the system does, and shows its input view in a window. */
    private void showKeyboard() {
        field = new EditText(application);
        keyboard = Robolectric.buildService(KeyboardService.class).create().get();
        EditorInfo info = new EditorInfo();
        ((InputMethod) keyboard.onCreateInputMethodInterface()).startInput(field.onCreateInputConnection(info), info);
        inputView = keyboard.onCreateInputView();
        keyboard.onStartInputView(info, false);
        ((WindowManager) application.getSystemService(Context.WINDOW_SERVICE)).addView(inputView, new WindowManager.LayoutParams());
        Ui.idle();
    }

    private void tap(String text) {
        View row = Ui.text(inputView, text);
        assertNotNull("no row " + text, row);
        ((View) row.getParent()).performClick();
        Ui.idle();
    }

    private void addNote(String text, long categoryId) {
        ContentValues values = new ContentValues();
        values.put("body", text);
        values.put("category_id", categoryId);
        application.getContentResolver().insert(NoteContract.noteDirectoryUri, values);
    }

    @Test
    public void tapOnNoteTypesItsText() {
        addNote("typed note", 0);
        showKeyboard();

        tap("typed note");
        assertEquals("typed note", field.getText().toString());

        // A delete key press removes one character before the cursor: "typed note" becomes "typed
        // not".
        keyboard.onKey(Keyboard.KEYCODE_DELETE, null);
        assertEquals("typed not", field.getText().toString());
    }

    @Test
    public void categoryButtonListsCategoriesAndSwitchesToTheChosenOne() {
        showKeyboard();
        Button categoryButton = (Button) inputView.findViewById(R.id.switch_category_button);
        String defaultName = categoryButton.getText().toString();

        categoryButton.performClick();
        Ui.idle();
        RecyclerView list = (RecyclerView) inputView.findViewById(R.id.list_view);
        // The first row of the category list is the favorites entry, which shows its description
        // in the count field.
        assertEquals(application.getString(R.string.favorites_description), ((TextView) list.getChildAt(0).findViewById(R.id.count)).getText().toString());

        // The row at index 2 is taken as a category other than the current one.
        String other = ((TextView) list.getChildAt(2).findViewById(R.id.title)).getText().toString();
        tap(other);
        assertEquals(other, categoryButton.getText().toString());
        // The chosen category has no notes, so the empty view is shown and the default category's
        // name is gone.
        assertEquals(View.VISIBLE, inputView.findViewById(R.id.empty).getVisibility());
        assertNull(Ui.text(inputView, defaultName));

        // A new service instance starts on the category chosen last, so the choice is stored
        // outside the service.
        showKeyboard();
        assertEquals(other, ((Button) inputView.findViewById(R.id.switch_category_button)).getText().toString());
    }
}

package belvotro.clipboard.contract;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.Spinner;

import belvotro.clipboard.library.view.MvpView;
import belvotro.clipboard.library.view.component.Component;
import belvotro.clipboard.model.Category;
import belvotro.clipboard.model.Note;

import java.util.List;

public interface ClipEditContract {

    interface View extends Component {
        EditText getTitleField();

        /**
         * The note layout is exposed alongside the note field, which gives the view a place to
         * show an error on the note.
         */
        TextInputLayout getNoteLayout();

        EditText getNoteField();

        Spinner getCategorySpinner();
    }

    interface Presenter<V extends Contract> extends belvotro.clipboard.library.presenter.Presenter<V> {
        void restoreState(Bundle savedInstanceState);

        /**
         * The category arrives by its long id, while showClip later receives the whole Note.
         */
        void onCategoryChanged(long categoryId);

        void onTitleChanged(String title);

        void onNoteChanged(String note);

        void save();

        void cancel();
    }

    interface Contract extends MvpView<View, Presenter> {
        void showClip(Note item);

        void showCategories(List<Category> categories);

        void showCloseConfirmation();

        /**
         * Showing the modified mark is separate from showCloseConfirmation and close, so the title
         * can change without any message.
         */
        void showModified(boolean modified);

        void close();

        void showNoteError();
    }
}

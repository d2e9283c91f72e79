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
         * The title layout is exposed alongside the title field, which gives the view a place to
         * show an error on the title.
         */
        TextInputLayout getTitleLayout();

        EditText getNoteField();

        Spinner getCategorySpinner();
    }

    interface Presenter<V extends Contract> extends belvotro.clipboard.library.presenter.Presenter<V> {
        void restoreState(Bundle savedInstanceState);

        /**
         * The clip is loaded by its long id, while showClip later receives the whole Note.
         */
        void loadClip(long clipId);

        void onTitleChanged(String title);

        void onNoteChanged(String note);

        void save();

        void cancel();
    }

    interface Contract extends MvpView<View, Presenter> {
        void showClip(Note item);

        void showCategories(List<Category> categories);

        void showSaved();

        /**
         * Enabling saving is separate from showSaved and showError, so the button can change
         * without any message.
         */
        void setSaveEnabled(boolean enabled);

        void showError();

        void close();
    }
}

/*
 * Contract every base view fulfils. It has factories for a component and a presenter, which the
 * base classes call lazily, plus toast, title, navigation and view-lookup operations.
 */
package belvotro.clipboard.library.view;

import android.view.View;

import belvotro.clipboard.library.view.component.Component;
import belvotro.clipboard.library.presenter.Presenter;

public interface MvpView<H extends Component, P extends Presenter > {

    H createComponent();

    P createPresenter();

    void showToast(int resId);

    void showTitle(String title);

    void navigateUp();

    View findViewById(int resId);

}

/*
 * DialogFragment version of the same base, with the same lazy presenter and component and the same
 * creation order: onStart, activity intent, then saved state or arguments. Titles go to the
 * dialog, and view lookup goes through getContentView, which a subclass must override for
 * findViewById to find anything. Unlike BaseFragment, it keeps the presenter after onDestroy and
 * never calls the component's onInit.
 */
package belvotro.clipboard.library.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import belvotro.clipboard.library.view.component.Component;
import belvotro.clipboard.library.presenter.Presenter;

public abstract class BaseSupportFragment<H extends Component, P extends Presenter> extends DialogFragment implements MvpView<H, P> {
    private H component;
    private P presenter;

    @Override
    public void onDestroy() {
        // The presenter field is not cleared here, so getPresenter() keeps returning this same
        // destroyed instance afterwards.
        getPresenter().onDestroy();

        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        getPresenter().onStart();
        // onNewIntent gets getActivity().getIntent() on every call, before onCreate.
        getPresenter().onNewIntent(getActivity().getIntent());
        // Saved state wins. Only when it is null does onCreate receive getArguments() instead.
        if (savedState != null) {
            getPresenter().onCreate(savedState);
            return;
        }
        getPresenter().onCreate(getArguments());
    }

    @Override
    public void showToast(int resId) {
        ViewUtils.showToast(getContext(), resId);
    }

    @Override
    public void showTitle(String title) {
        // Setting the title is skipped while getDialog() returns null.
        if (getDialog() != null) {
            getDialog().setTitle(title);
        }
    }

    /**
     * Nothing in this class calls it, so the component exists only once a subclass asks for it.
     */
    public synchronized H getComponent() {
        if (component == null) {
            component = createComponent();
        }
        return component;
    }

    public synchronized P getPresenter() {
        if (presenter == null) {
            presenter = createPresenter();
        }
        return presenter;
    }

    // No content view by default, so findViewById finds nothing unless a subclass overrides this
    public View getContentView() {
        return null;
    }

    @Override
    public void navigateUp() {
        // Closes the host activity together with the activities below it that share its affinity.
        android.support.v4.app.ActivityCompat.finishAffinity(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        getPresenter().onSaveInstanceState(outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    public View findViewById(int resId) {
        // getContentView() is called twice here, so an override must return the same view on each
        // call.
        if (getContentView() != null) {
            return getContentView().findViewById(resId);
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        getPresenter().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        getPresenter().onPause();
    }

}

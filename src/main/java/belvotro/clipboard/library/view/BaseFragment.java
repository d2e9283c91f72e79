/*
 * Base support fragment that implements MvpView. It forwards lifecycle calls to a lazily created
 * presenter and calls the component's onInit once the view exists. On creation the presenter
 * receives onStart, then the host activity's intent, then either the saved state or the arguments.
 * Unlike BaseActivity and BaseSupportFragment, it drops the presenter after onDestroy.
 */
package belvotro.clipboard.library.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import belvotro.clipboard.library.view.component.Component;
import belvotro.clipboard.library.presenter.Presenter;

public abstract class BaseFragment<H extends Component, P extends Presenter> extends Fragment implements MvpView<H,P> {
    private H component;
    private P presenter;

    @Override
    public void onDestroy() {
        getPresenter().onDestroy();
        // Once the field is cleared, any later getPresenter() call builds a fresh presenter
        // instead of reusing the destroyed one.
        presenter = null;
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        getPresenter().onStart();
        // onNewIntent gets getActivity().getIntent() before onCreate.
        getPresenter().onNewIntent(getActivity().getIntent());
        // Saved state wins. Only when it is null does onCreate receive getArguments() instead.
        if (savedState != null) {
            getPresenter().onCreate(savedState);
            return;
        }
        getPresenter().onCreate(getArguments());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onInit runs after the view exists. Before this point findViewById returns null, so a
        // component can only look up its views from here on.
        getComponent().onInit();
    }

    @Override
    public void showToast(int resId) {
        ViewUtils.showToast(getContext(), resId);
    }

    @Override
    public void showTitle(String title) {
        // Unlike BaseSupportFragment, getActivity() is used without a null check.
        getActivity().setTitle(title);
    }

    /**
     * Created once on first call, and kept across onDestroy, unlike the presenter.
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
        // Returns null while getView() is null.
        if (getView() != null) {
            return getView().findViewById(resId);
        }
        return null;
    }

    /**
     * Takes a string resource id, while showTitle takes ready text. Both write to the host
     * activity's title.
     */
    public void showTitleResource(int titleId) {
        getActivity().setTitle(titleId);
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

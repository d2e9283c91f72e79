package belvotro.clipboard.library.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import belvotro.clipboard.library.view.component.Component;
import belvotro.clipboard.library.i.Presenter;

/**
 * Same pattern as BaseActivity for Fragment subclasses. It also calls the component's onInit.
 */
public abstract class BaseFragment<H extends Component, P extends Presenter> extends Fragment implements MvpView<H,P> {
    private H component;
    private P presenter;

    @Override
    public void A() {
        getPresenter().onDestroy();
        // Cleared after onDestroy, so the next getPresenter builds a new presenter. The component
        // is kept.
        presenter = null;
        super.A();
    }

    @Override
    public void a(Bundle savedState) {
        super.a(savedState);
        getPresenter().onStart();
        // onNewIntent gets p().getIntent() before onCreate.
        getPresenter().onNewIntent(p().getIntent());
        // Saved state wins. Only when it is null does onCreate receive k() instead.
        if (savedState != null) {
            getPresenter().onCreate(savedState);
            return;
        }
        getPresenter().onCreate(k());
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        // The component is created lazily here, if not already, and initialised after super.
        getComponent().onInit();
    }

    @Override
    public void showToast(int resId) {
        ViewUtils.showToast(n(), resId);
    }

    @Override
    public void showTitle(String title) {
        // Unlike BaseSupportFragment, p() is used without a null check.
        p().setTitle(title);
    }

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
        android.support.v4.app.a.a(p());
    }

    @Override
    public void e(Bundle outState) {
        getPresenter().onSaveInstanceState(outState);

        super.e(outState);
    }

    @Override
    public View findViewById(int resId) {
        // Returns null while x() is null.
        if (x() != null) {
            return x().findViewById(resId);
        }
        return null;
    }

    public void showTitleResource(int titleId) {
        p().setTitle(titleId);
    }

    @Override
    public void y() {
        super.y();
        getPresenter().onResume();
    }

    @Override
    public void z() {
        super.z();
        getPresenter().onPause();
    }
}

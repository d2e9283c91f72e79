package belvotro.clipboard.library.view;

import android.os.Bundle;
import android.support.v4.app.g;
import android.view.View;

import belvotro.clipboard.library.view.component.Component;
import belvotro.clipboard.library.i.Presenter;

/**
 * Same pattern as BaseActivity. Unlike BaseFragment, it never calls the component's onInit.
 */
public abstract class BaseSupportFragment<H extends Component, P extends Presenter> extends g implements MvpView<H, P> {
    private H component;
    private P presenter;

    @Override
    public void A() {
        // The presenter is not reset here, unlike in BaseFragment, so the same instance stays in
        // use afterwards.
        getPresenter().onDestroy();

        super.A();
    }

    @Override
    public void a(Bundle savedState) {
        super.a(savedState);
        getPresenter().onStart();
        // onNewIntent gets p().getIntent() on every call, before onCreate.
        getPresenter().onNewIntent(p().getIntent());
        // Saved state wins. Only when it is null does onCreate receive k() instead.
        if (savedState != null) {
            getPresenter().onCreate(savedState);
            return;
        }
        getPresenter().onCreate(k());
    }

    @Override
    public void showToast(int resId) {
        ViewUtils.showToast(n(), resId);
    }

    @Override
    public void showTitle(String title) {
        // Setting the title is skipped while c() returns null.
        if (c() != null) {
            c().setTitle(title);
        }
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

    // No content view by default, so findViewById finds nothing unless a subclass overrides this
    public View getContentView() {
        return null;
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
        if (getContentView() != null) {
            return getContentView().findViewById(resId);
        }
        return null;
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

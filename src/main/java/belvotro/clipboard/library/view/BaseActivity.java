/*
 * Base AppCompat activity that implements MvpView and forwards its lifecycle to a presenter. The
 * component and the presenter are built lazily on first use through the subclass's createComponent
 * and createPresenter. This is how getPresenter() already returns an instance when onCreate first
 * needs one.
 */
package belvotro.clipboard.library.view;

import android.os.Bundle;
import android.view.View;

import belvotro.clipboard.library.ThemeHelper;
import belvotro.clipboard.library.view.component.Component;
import belvotro.clipboard.library.presenter.Presenter;

public abstract class BaseActivity<H extends Component, P extends Presenter > extends android.support.v7.app.AppCompatActivity implements MvpView<H, P> {
    private H component;
    private P presenter;

    @Override
    public void showToast(int resId) {
        ViewUtils.showToast(getApplicationContext(), resId);
    }

    @Override
    public void showTitle(String title) {
        super.setTitle(title);
    }

    @Override
    public void navigateUp() {
        // finishAffinity closes this activity and every activity below it in the task with the
        // same affinity, rather than stepping up one level.
        android.support.v4.app.ActivityCompat.finishAffinity(this);
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    protected void onCreate(Bundle savedState) {
        // Dark mode is applied to the delegate before super.onCreate, so the theme is in place
        // before any views are inflated.
        ThemeHelper.applyDarkMode(getDelegate(), getApplicationContext());

        super.onCreate(savedState);
        // The presenter gets onStart before onCreate, and the saved state is passed straight
        // through. Unlike the fragments, no intent is forwarded.
        getPresenter().onStart();
        getPresenter().onCreate(savedState);
    }

    @Override
    protected void onDestroy() {
        getPresenter().onDestroy();

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPresenter().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPresenter().onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The presenter writes into the bundle before super saves the view hierarchy state into
        // the same bundle.
        getPresenter().onSaveInstanceState(outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
    }

    /**
     * synchronized lazy creation gives every caller the same single instance per activity object.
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
}

/*
 * Base presenter that holds a weak reference to its view, the application context and an optional
 * LoaderManager. Every Presenter lifecycle callback here is an empty hook for subclasses to
 * override.
 */
package belvotro.clipboard.library.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;

import belvotro.clipboard.library.view.MvpView;

import java.lang.ref.WeakReference;

public class BasePresenter<V extends MvpView> implements Presenter {

    protected Context appContext;
    /**
     * The weak reference lets the view be garbage collected while the presenter lives on. After
     * that getView() returns null, so callers have to check it.
     */
    protected WeakReference<V> viewRef;
    protected LoaderManager loaderManager;

    public BasePresenter(V view, Context appContext) {
        this.viewRef = new WeakReference<>(view);
        // The application context is stored instead of the passed one, so the presenter never
        // holds an Activity context.
        this.appContext = appContext.getApplicationContext();
    }

    /**
     * The other constructor leaves loaderManager null.
     */
    public BasePresenter(V view, Context appContext, LoaderManager loaderManager) {
        this.viewRef = new WeakReference<>(view);
        this.appContext = appContext.getApplicationContext();
        this.loaderManager = loaderManager;
    }

    public V getView() {
        return viewRef.get();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    public Context getContext() {
        return appContext;
    }

    public LoaderManager getLoaderManager() {
        return loaderManager;
    }
}

/*
 * Lifecycle callbacks that a view forwards to its presenter. The base views call onStart first,
 * then onNewIntent (fragments only), then onCreate.
 */
package belvotro.clipboard.library.presenter;

import android.content.Intent;
import android.os.Bundle;

import belvotro.clipboard.library.view.MvpView;

public interface Presenter<V extends MvpView> {
    void onCreate(Bundle savedInstanceState);

    void onNewIntent(Intent intent);

    void onDestroy();

    void onStart();

    void onSaveInstanceState(Bundle outState);

    void onResume();

    void onPause();

}

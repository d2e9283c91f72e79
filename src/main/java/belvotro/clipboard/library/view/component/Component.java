/*
 * Single lifecycle hook, which BaseComponent calls from its constructor.
 */
package belvotro.clipboard.library.view.component;

public interface Component {
    void onInit();
}

/*
 * Stand-in for the TiPresenter type of the maker's MVP library, which no registry serves. Written from this
 * app's callers only: the view is attached with onAttachView and released after onDetachView; getView()
 * is null while no view is attached.
 */
package net.grandcentrix.thirtyinch;

public abstract class TiPresenter<V extends TiView> {

    private V mView;

    /** Called by the activity or fragment when it attaches itself as the view. */
    public final void attachView(V view) {
        mView = view;
        onAttachView(view);
    }

    /** Called by the activity or fragment when it goes away; the view is released after the hook. */
    public final void detachView() {
        if (mView == null) {
            return;
        }
        onDetachView();
        mView = null;
    }

    protected void onAttachView(V view) {
    }

    protected void onDetachView() {
    }

    public V getView() {
        return mView;
    }
}

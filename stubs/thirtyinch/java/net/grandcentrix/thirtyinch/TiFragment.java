/*
 * Stand-in for the TiFragment type of the maker's MVP library, which no registry serves. Written from this
 * app's callers only: creates the presenter through providePresenter() in onCreate, attaches the fragment
 * as the view in onStart and detaches it in onStop.
 */
package net.grandcentrix.thirtyinch;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class TiFragment<P extends TiPresenter<V>, V extends TiView> extends Fragment {

    private P mPresenter;

    public abstract P providePresenter();

    public P getPresenter() {
        return mPresenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = providePresenter();
    }

    @Override
    public void onStart() {
        super.onStart();
        mPresenter.attachView(asView());
    }

    @Override
    public void onStop() {
        mPresenter.detachView();
        super.onStop();
    }

    @SuppressWarnings("unchecked")
    private V asView() {
        return (V) this;
    }
}

/*
 * Stand-in for the TiActivity type of the maker's MVP library, which no registry serves. Written from this
 * app's callers only: creates the presenter through providePresenter() in onCreate, attaches the activity
 * as the view in onStart and detaches it in onStop.
 */
package net.grandcentrix.thirtyinch;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class TiActivity<P extends TiPresenter<V>, V extends TiView> extends AppCompatActivity {

    private P mPresenter;

    public abstract P providePresenter();

    public P getPresenter() {
        return mPresenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mPresenter = providePresenter();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPresenter.attachView(asView());
    }

    @Override
    protected void onStop() {
        mPresenter.detachView();
        super.onStop();
    }

    @SuppressWarnings("unchecked")
    private V asView() {
        return (V) this;
    }
}

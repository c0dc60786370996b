package net.grandcentrix.iqairatem;

import net.grandcentrix.thirtyinch.TiFragment;
import net.grandcentrix.thirtyinch.TiView;

/**
 * Base of the app's fragments: the presenter comes from providePresenter() and the fragment is its view.
 */
public abstract class TiBaseFragment<P extends TiBasePresenter<V>, V extends TiView> extends TiFragment<P, V> {
}

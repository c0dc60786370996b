package net.grandcentrix.iqairatem;

import net.grandcentrix.thirtyinch.TiActivity;
import net.grandcentrix.thirtyinch.TiView;

/**
 * Base of the app's activities: the presenter comes from providePresenter() and the activity is its view.
 */
public abstract class TiBaseActivity<P extends TiBasePresenter<V>, V extends TiView> extends TiActivity<P, V> {
}

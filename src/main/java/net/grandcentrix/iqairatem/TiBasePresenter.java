package net.grandcentrix.iqairatem;

import net.grandcentrix.thirtyinch.TiPresenter;
import net.grandcentrix.thirtyinch.TiView;

/**
 * Base of the app's presenters: the view is attached in onAttachView and released after onDetachView.
 */
public abstract class TiBasePresenter<V extends TiView> extends TiPresenter<V> {
}

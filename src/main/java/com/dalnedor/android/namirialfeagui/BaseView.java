/*
 * Generic contract through which a view receives the presenter that drives it.
 */
package com.dalnedor.android.namirialfeagui;

public interface BaseView<T> {

    void setPresenter(T presenter);

}

package com.wellarix.smartpregnancy.base;

/**
 * Presenter half of a contract: it is attached to the view it drives.
 */
public interface BasePresenter<V extends BaseView> {
    void attachView(V view);
}

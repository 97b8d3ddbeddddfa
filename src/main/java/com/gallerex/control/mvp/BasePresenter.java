/*
 * Presenter contract with a single parameterless start callback for implementers.
 */
package com.gallerex.control.mvp;

public interface BasePresenter {

    void start();
}

/*
 * Scroll callback type with no methods.
 */
package com.mivinia.ads.ui;

public interface ScrollListener {

}

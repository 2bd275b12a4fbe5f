/*
 * Stand-in for the loading-button library's OnAnimationEndListener.
 */
package br.com.simplepass.loading_button_lib.interfaces;

public interface OnAnimationEndListener {
    void onAnimationEnd();
}

/*
 * Declares one boolean callback that implementers answer when a back press arrives.
 */
package app.prinotro.harpchristcorinho.controller.utils;

public interface IOnBackPressed {
    boolean onBackPressed();
}

/*
 * Callback a drawer host implements to learn which menu position was tapped.
 */
package com.zentabex.musicarelajante.callbacks;

public interface NavigationDrawerCallbacks {
    void onNavigationDrawerItemSelected(int position);
}

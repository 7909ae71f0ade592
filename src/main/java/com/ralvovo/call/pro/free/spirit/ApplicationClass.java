/*
 * Keeps one static flag shared by every screen in the process; it is not saved, so a restart
 * resets it to false.
 */
package com.ralvovo.call.pro.free.spirit;

import android.app.Application;

/**
 * State shared by the screens. isSetFavorite makes the next pick on ContactsListActivity add a
 * favorite instead of opening the contact's details.
 */
public class ApplicationClass extends Application {
    public static boolean isSetFavorite = false;
}

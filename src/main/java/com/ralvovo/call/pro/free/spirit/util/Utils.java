/*
 * Static helpers with no shared state. They provide a single-row name lookup on the Contacts
 * provider, a read, copy and write update of a stored set of favorite names, and a reflective call
 * into the phone service to end the current call.
 */
package com.ralvovo.call.pro.free.spirit.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.ContactsContract.Contacts;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class Utils {

    /**
     * Returns the display name of the contact at contactUri, or "" when there is none.
     */
    public static String getConatctNameFromContactURI(Context context, Uri contactUri) {
        String name = "";
        Cursor cursor = context.getContentResolver().query(contactUri,
                new String[]{Contacts.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        return name;
    }

    /**
     * Adds the name to the "favorites" set of the "favorite" preferences, so that it lasts.
     */
    public static void addTofavoriteContact(Context context, String name) {
        SharedPreferences preferences = context.getSharedPreferences("favorite", Context.MODE_PRIVATE);
        // The set returned by getStringSet must not be changed in place, so it is copied before
        // adding; adding a name that is already there leaves the set unchanged.
        Set<String> favorites = new HashSet<String>(
                preferences.getStringSet("favorites", new HashSet<String>()));
        favorites.add(name);
        // commit writes synchronously and returns whether it succeeded; that result is ignored
        // here.
        preferences.edit().putStringSet("favorites", favorites).commit();
    }

    /**
     * Ends the call through the phone service's hidden endCall, reached by reflection. Failures
     * are only logged.
     */
    public static void disconnectCall() {
        try {
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            IBinder binder = (IBinder) serviceManager.getMethod("getService", String.class)
                    .invoke(null, "phone");
            Class<?> stub = Class.forName("com.android.internal.telephony.ITelephony$Stub");
            Object telephony = stub.getMethod("asInterface", IBinder.class).invoke(null, binder);
            // A missing class or method, or a refused call, ends up in the catch, so the caller
            // cannot tell whether the call actually ended.
            telephony.getClass().getMethod("endCall").invoke(telephony);
        } catch (Exception e) {
            Log.e("disconnectCall err", "" + e);
        }
    }
}

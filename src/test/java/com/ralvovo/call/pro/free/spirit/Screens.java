package com.ralvovo.call.pro.free.spirit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.TextView;

import com.android.providers.contacts.ContactsProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helpers: screens are started from the intents their callers send. */
final class Screens {
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() runs create, start, post-create, resume and post-resume and makes the activity
        // visible, so its views are laid out and can be clicked.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next intent that the app asked to start, or null. */
    static Intent next() {
        // Each call removes the intent it returns from the shadow's queue, so a second call gives
        // the next started intent, or null once none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the screen that the last action asked for, checking that it is the expected one. */
    static <T extends Activity> T follow(Class<T> screen) {
        Intent intent = next();
        // If nothing was started, next() gives null and this line throws a NullPointerException
        // instead of failing the assertion.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        // Throws ClassCastException if the view with this ID is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Puts the Contacts stand-in where the phone's Contacts provider would be. */
    static void registerContacts() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    static Uri addContact(String name, String... numbers) {
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(ContactsContract.Contacts.CONTENT_URI, contact);
        for (String number : numbers) {
            ContentValues phone = new ContentValues();
            phone.put(Phone.CONTACT_ID, uri.getLastPathSegment());
            phone.put(Phone.NUMBER, number);
            RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, phone);
        }
        return uri;
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}

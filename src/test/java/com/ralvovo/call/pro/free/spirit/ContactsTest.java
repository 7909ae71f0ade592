/*
 * Tests the contacts screens against contacts registered before each test, Bob and then Alice. The
 * list is opened from the main screen's buttons, so the favorite flag is set the way a user sets
 * it. The tests then pick rows and check names, details, stored favorites, toasts and the
 * last-state preference.
 */
package com.ralvovo.call.pro.free.spirit;

import static com.ralvovo.call.pro.free.spirit.Screens.*;
import static org.junit.Assert.*;

import android.app.SearchManager;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The contacts list, its details, search, favorites and the last state it records. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    @Before
    public void addContacts() {
        registerContacts();
        addContact("Bob", "555-0200");
        addContact("Alice", "555-0100", "555-0101");
    }

    private static Intent contactsIntent(int button) {
        // Clicks a main-screen button and returns the intent it starts, so
        // ApplicationClass.isSetFavorite matches that button.
        click(start(MainActivity.class, new Intent()), button);
        return next();
    }

    private static ListView list(ContactsListActivity contacts) {
        return ((ListFragment) contacts.getSupportFragmentManager().findFragmentById(R.id.contact_list)).getListView();
    }

    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            // Column 1 of each row is DISPLAY_NAME, taken from the list fragment's projection.
            names.append(((Cursor) list.getItemAtPosition(i)).getString(1)).append(' ');
        }
        return names.toString().trim();
    }

    private static void pick(ListView list, int position) {
        // Passes the row id, which is the contact's _ID, just as a real tap would.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
    }

    private static ContactsListActivity search(String query) {
        return start(ContactsListActivity.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
    }

    @Test
    public void pickOpensTheContactsDetails() {
        ContactsListActivity contacts = start(ContactsListActivity.class, contactsIntent(R.id.contacts));
        // Rows are sorted by display name, so Alice comes before Bob even though she was added
        // after him.
        assertEquals("Alice Bob", names(list(contacts)));
        pick(list(contacts), 0);
        ContactDetailActivity detail = follow(ContactDetailActivity.class);
        // The back button carries the Contacts label handed over in the backlabel extra.
        assertEquals("Contacts", text(detail, R.id.back));
        assertEquals("Alice", text(detail, R.id.contact_name));
        // The numbers show one per line, in query order, with no trailing newline.
        assertEquals("555-0100\n555-0101", text(detail, R.id.contact_numbers));
    }

    /**
     * The w820dp qualifier selects the wide layout, where the detail pane sits beside the list and
     * a pick opens no new screen.
     */
    @Test
    @Config(qualifiers = "w820dp")
    public void twoPanesShowThePickBesideTheList() {
        ContactsListActivity contacts = start(ContactsListActivity.class, contactsIntent(R.id.contacts));
        pick(list(contacts), 1);
        assertNull(next());
        assertEquals("Bob", text(contacts, R.id.contact_name));
        assertEquals("555-0200", text(contacts, R.id.contact_numbers));
        // Clearing the selection empties both detail fields.
        contacts.onSelectionCleared();
        assertEquals("", text(contacts, R.id.contact_name) + text(contacts, R.id.contact_numbers));
    }

    @Test
    public void searchListsMatchingNames() {
        ContactsListActivity results = search("ali");
        assertEquals("Alice", names(list(results)));
        // Search results get their own title, and a new search from inside the results is refused.
        assertEquals("Search results for ali", results.getTitle().toString());
        assertFalse(results.onSearchRequested());
        // A query with no match gives an empty list.
        assertEquals("", names(list(search("zed"))));
    }

    @Test
    public void favoritePickStoresTheName() {
        ContactsListActivity contacts = start(ContactsListActivity.class, contactsIntent(R.id.addfavorite));
        pick(list(contacts), 0);
        // In favorite mode, a pick stores the name, shows a toast, finishes the list and opens no
        // details.
        assertEquals(Collections.singleton("Alice"), prefs("favorite").getStringSet("favorites", null));
        assertEquals("Alice Added to favorite", ShadowToast.getTextOfLatestToast());
        assertTrue(contacts.isFinishing());
        assertNull(next());
    }

    @Test
    public void favoritePickOfAMissingContactStoresNothing() {
        ContactsListActivity contacts = start(ContactsListActivity.class, contactsIntent(R.id.addfavorite));
        // Id 99 matches no contact, so the name is empty and nothing is stored or shown in a
        // toast, but the list still finishes.
        contacts.onContactSelected(ContentUris.withAppendedId(Contacts.CONTENT_URI, 99));
        assertFalse(prefs("favorite").contains("favorites"));
        assertNull(ShadowToast.getLatestToast());
        assertTrue(contacts.isFinishing());
    }

    @Test
    public void backAndPauseRecordTheLastState() {
        ActivityController<ContactsListActivity> contacts =
                Robolectric.buildActivity(ContactsListActivity.class, contactsIntent(R.id.contacts)).setup();
        // Pausing the list records "contacts"; after back it records "MainActivity" and returns to
        // the main screen.
        contacts.pause();
        assertEquals("contacts", prefs("laststate").getString("laststate", null));
        contacts.resume().get().onBackPressed();
        contacts.pause();
        assertEquals("MainActivity", prefs("laststate").getString("laststate", null));
        follow(MainActivity.class);
    }
}

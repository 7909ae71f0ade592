/*
 * Stand-in for the phone's Contacts provider (authority com.android.contacts), which the host has
 * none of: contacts and their phone numbers in SQLite, answering only the URIs the app queries.
 * Tests and the start command register it with Robolectric and insert into "contacts" and
 * "data/phones".
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

public class ContactsProvider extends ContentProvider {
    private static final int CONTACTS = 1, FILTER = 2, CONTACT = 3, PHONES = 4, LOOKUP = 5;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/filter/*", FILTER);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", LOOKUP);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // Rows live in an in-memory database, so they are lost with each provider instance, unlike
        // the device's stored contacts.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT, min_match TEXT)");
        db.execSQL("CREATE VIEW phone_lookup AS SELECT c._id AS _id, c.display_name AS display_name,"
                + " p.min_match AS min_match FROM contacts c JOIN phones p ON p.contact_id = c._id");
        return true;
    }

    /**
     * Numbers match on their last seven digits, so "+1 555-0100" and "5550100" are one caller.
     */
    private static String minMatch(String number) {
        String digits = PhoneNumberUtils.normalizeNumber(number);
        return digits.substring(Math.max(0, digits.length() - 7));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String table = "contacts";
        String where = null;
        String arg = uri.getLastPathSegment();
        switch (MATCHER.match(uri)) {
            case CONTACTS:
                break;
            case FILTER:
                where = "display_name LIKE ?";
                arg = "%" + arg + "%";
                break;
            case CONTACT:
                where = "_id = ?";
                break;
            case PHONES:
                table = "phones";
                break;
            case LOOKUP:
                table = "phone_lookup";
                where = "min_match = ?";
                arg = minMatch(arg);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (where != null) {
            selection = DatabaseUtils.concatenateWhere(selection, where);
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{arg});
        }
        // The host's SQLite may lack Android's LOCALIZED collation; the default one sorts here.
        if (sortOrder != null) {
            sortOrder = sortOrder.replace("COLLATE LOCALIZED", "");
        }
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = "contacts";
        if (MATCHER.match(uri) == PHONES) {
            table = "phones";
            values = new ContentValues(values);
            values.put("min_match", minMatch(values.getAsString("data1")));
        }
        return ContentUris.withAppendedId(uri, db.insert(table, null, values));
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, where the real provider returns the MIME type of contact or phone
        // rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Removes nothing and returns 0 whatever the URI, unlike the real provider, which deletes
        // matching rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and returns 0, while the real provider updates matching rows.
        return 0;
    }
}

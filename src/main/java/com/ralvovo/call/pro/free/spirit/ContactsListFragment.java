/*
 * Loads the contacts once, when the host activity is created, into a one-line list sorted by
 * display name. Each tapped row's contact URI goes to the attached activity. The activity must
 * implement OnContactsInteractionListener, because onAttach casts it, and every load also tells it
 * that nothing is selected.
 */
package com.ralvovo.call.pro.free.spirit;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * Lists the contacts of the phone's Contacts provider by name, only those matching the search
 * query when one is set, and tells the activity which contact was picked.
 */
public class ContactsListFragment extends ListFragment {
    public interface OnContactsInteractionListener {
        void onContactSelected(Uri contactUri);

        void onSelectionCleared();
    }

    private OnContactsInteractionListener mOnContactSelectedListener;
    private String mSearchTerm;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the interface fails here with a ClassCastException.
        mOnContactSelectedListener = (OnContactsInteractionListener) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A query such as "ali" is appended as CONTENT_FILTER_URI/ali, and encoding keeps spaces
        // or slashes in the query from breaking the path.
        Uri uri = mSearchTerm == null ? Contacts.CONTENT_URI
                : Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, Uri.encode(mSearchTerm));
        Cursor cursor = getActivity().getContentResolver().query(uri,
                new String[]{Contacts._ID, Contacts.DISPLAY_NAME}, null, null, Contacts.DISPLAY_NAME);
        setListAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1,
                cursor, new String[]{Contacts.DISPLAY_NAME}, new int[]{android.R.id.text1}, 0));
        // A freshly loaded list has no contact picked.
        mOnContactSelectedListener.onSelectionCleared();
    }

    /**
     * Narrows the list to the contacts whose names match; set before the list loads.
     */
    public void setSearchQuery(String query) {
        mSearchTerm = query;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The row id is the contact's _ID, so appending it to CONTENT_URI gives that contact's
        // URI.
        mOnContactSelectedListener.onContactSelected(ContentUris.withAppendedId(Contacts.CONTENT_URI, id));
    }
}

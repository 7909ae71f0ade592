/*
 * Looks up a contact's name and all its phone numbers in the Contacts provider each time
 * setContact runs. The URI is stored in mContactUri, so a call that comes before the views exist
 * is repeated from onCreateView. After that, every call queries again and overwrites both text
 * views.
 */
package com.ralvovo.call.pro.free.spirit;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvovo.call.pro.free.spirit.util.Utils;

/**
 * Shows one contact's name and phone numbers; a null contact clears it.
 */
public class ContactDetailFragment extends Fragment {
    private TextView mName, mNumbers;
    private Uri mContactUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_detail, container, false);
        mName = view.findViewById(R.id.contact_name);
        mNumbers = view.findViewById(R.id.contact_numbers);
        setContact(mContactUri);
        return view;
    }

    public void setContact(Uri contactUri) {
        mContactUri = contactUri;
        if (mName == null) {
            return;
        }
        String name = "";
        StringBuilder numbers = new StringBuilder();
        if (contactUri != null) {
            name = Utils.getConatctNameFromContactURI(getActivity(), contactUri);
            Cursor cursor = getActivity().getContentResolver().query(Phone.CONTENT_URI,
                    new String[]{Phone.NUMBER}, Phone.CONTACT_ID + " = ?",
                    new String[]{contactUri.getLastPathSegment()}, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    numbers.append(cursor.getString(0)).append('\n');
                }
                cursor.close();
            }
        }
        mName.setText(name);
        // Each number is followed by a newline and trim drops the last one, so two numbers show as
        // "555-0100\n555-0101"; with no numbers the field is empty.
        mNumbers.setText(numbers.toString().trim());
    }
}

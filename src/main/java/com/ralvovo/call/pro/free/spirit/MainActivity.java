/*
 * All four buttons go through one onClick, which switches on the view id. The child-lock flag is
 * read from the "settings" preferences on every call tap, so a change made in the lock settings
 * applies without restarting this screen.
 */
package com.ralvovo.call.pro.free.spirit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Main screen: a number to call, and the ways to Contacts, favorites and the child-lock settings.
 * It reopens Contacts when that was the last screen ("laststate" is "contacts"), and takes the
 * number handed back as "callbackno".
 */
public class MainActivity extends Activity implements View.OnClickListener {
    EditText number;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        preferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
        number = findViewById(R.id.number);
        // A plain launch has no "callbackno" extra, and the field stays empty, as the launcher
        // test expects.
        number.setText(getIntent().getStringExtra("callbackno"));
        findViewById(R.id.call).setOnClickListener(this);
        findViewById(R.id.contacts).setOnClickListener(this);
        findViewById(R.id.addfavorite).setOnClickListener(this);
        findViewById(R.id.childlock).setOnClickListener(this);
        // Because a missing key reads as "", it never matches, so a first run stays on this
        // screen.
        if (getSharedPreferences("laststate", Context.MODE_PRIVATE).getString("laststate", "")
                .equals("contacts")) {
            startActivity(new Intent(this, ContactsListActivity.class));
        }
    }

    /**
     * With the child lock on, the call waits behind Childlock's passcode; otherwise it goes out
     * at once.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.call:
                String phoneNo = number.getText().toString();
                if (preferences.getBoolean("childlock", false)) {
                    Intent passcode = new Intent(this, Childlock.class);
                    // The number goes along as "phoneNo" so the passcode screen can place the call
                    // after the passcode is entered.
                    passcode.putExtra("phoneNo", phoneNo);
                    startActivity(passcode);
                } else {
                    // Uri.encode escapes characters such as '+' and spaces, so "+1 555" becomes
                    // tel:%2B1%20555.
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(phoneNo))));
                }
                break;
            case R.id.contacts:
            case R.id.addfavorite:
                // Both buttons open the same list, and the flag is set on every tap to tell the
                // list which mode to use. A browse that follows an add-favorite therefore does not
                // stay in favorite mode.
                ApplicationClass.isSetFavorite = v.getId() == R.id.addfavorite;
                startActivity(new Intent(this, ContactsListActivity.class));
                break;
            case R.id.childlock:
                startActivity(new Intent(this, Lockdetail.class));
                break;
        }
    }
}

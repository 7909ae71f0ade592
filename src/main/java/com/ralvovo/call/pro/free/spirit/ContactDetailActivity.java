/*
 * Hosts the detail fragment on its own screen. It labels a back button from the launching intent
 * and hands the intent's contact URI to the fragment, which shows the contact at once or keeps the
 * URI until its views exist.
 */
package com.ralvovo.call.pro.free.spirit;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

/**
 * One-pane details of the contact in the intent's data, under a back control labelled with the
 * "backlabel" extra.
 */
public class ContactDetailActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_detail_activity);
        Button back = findViewById(R.id.back);
        back.setText(getIntent().getStringExtra("backlabel"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to whichever screen started this one; no result is set.
                finish();
            }
        });
        ((ContactDetailFragment) getSupportFragmentManager().findFragmentById(R.id.contact_detail))
                .setContact(getIntent().getData());
    }
}

/*
 * Hosts the contact list fragment and, on layouts whose has_two_panes resource is true, a detail
 * fragment beside it. ContactsListFragment reports picks through the listener interface. A pick
 * fills the detail pane, adds the contact to favourites when ApplicationClass.isSetFavorite is
 * raised, or opens ContactDetailActivity. A search intent passes its query to the list and marks
 * this instance as a results view. Each pause records under "laststate" whether the app should
 * reopen on contacts or on MainActivity.
 */
package com.ralvovo.call.pro.free.spirit;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralvovo.call.pro.free.spirit.util.Utils;

public class ContactsListActivity extends FragmentActivity
        implements ContactsListFragment.OnContactsInteractionListener{
    private static final String TAG = "ContactsListActivity";

    private boolean isTwoPaneLayout;
    ImageView keypad , contacts , recents, voicemail , favorites;
    SharedPreferences laststatepref;
    private MainActivity mClass;
    private int tab_id=3;
    private boolean isSearchResultView = false;

    private ContactDetailFragment mContactDetailFragment;
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact);
        Drawable d = getResources().getDrawable(R.drawable.searchbarbg);
        getActionBar().setBackgroundDrawable(d);
        getActionBar().setTitle("All Contacts");
        // Checked before the search handling so the detail fragment lookup below only runs when
        // the layout defines that pane.
        isTwoPaneLayout = getResources().getBoolean(R.bool.has_two_panes);
        if (Intent.ACTION_SEARCH.equals(getIntent().getAction()))
        {
        String searchQuery = getIntent().getStringExtra(SearchManager.QUERY);
        ContactsListFragment mContactsListFragment =
                (ContactsListFragment) getSupportFragmentManager().findFragmentById(R.id.contact_list);
        // Marks this instance as a results view so onSearchRequested refuses to start a nested
        // search.
        isSearchResultView = true;
        mContactsListFragment.setSearchQuery(searchQuery);
        final String title = getString(R.string.contacts_list_search_results_title, searchQuery);
         setTitle(title);
        }

        if (isTwoPaneLayout) {
            mContactDetailFragment =
                    (ContactDetailFragment) getSupportFragmentManager().findFragmentById(R.id.contact_detail);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onContactSelected(Uri contactUri) {
        // In two-pane mode the pick stays on this screen. The favourite branch runs only when
        // another screen raised ApplicationClass.isSetFavorite before opening the list.
        if (isTwoPaneLayout && mContactDetailFragment != null) {

            mContactDetailFragment.setContact(contactUri);
        }  else if (ApplicationClass.isSetFavorite)
        {
            // The flag is cleared before use, so each raise adds at most one favourite. The
            // activity finishes even when the name comes back empty and nothing is added.
            ApplicationClass.isSetFavorite= false;
            String contactNameValue = "" + Utils.getConatctNameFromContactURI(this, contactUri);

            if(!contactNameValue.equals(""))
            {
                Utils.addTofavoriteContact(this,contactNameValue);
                String toastMsg =  contactNameValue + " Added to favorite";
                Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
            }
            finish();
        }
        else  {
            final Intent intent = new Intent(this, ContactDetailActivity.class);
            intent.setData(contactUri);
            intent.putExtra("backlabel", "Contacts");
            // "initbottom" "3" matches this activity's tab_id value, passed with the "Contacts"
            // back label to the detail screen.
            intent.putExtra("initbottom", "3");
            startActivity(intent);
            overridePendingTransition(R.anim.myslideleft, R.anim.hold);
        }
    }

    @Override
    public void onSelectionCleared() {
        if (isTwoPaneLayout && mContactDetailFragment != null) {
            // Clears the detail pane only in two-pane mode, where a detail fragment exists.
            mContactDetailFragment.setContact(null);
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Returns false without calling super while showing search results, so the system search
        // UI is not offered again.
        return !isSearchResultView && super.onSearchRequested();
    }

    int mainStateFlag = 0 ;
    public void lastState()
    {
        laststatepref =  getSharedPreferences("laststate", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = laststatepref.edit();
        editor.putString("laststate", "contacts");
        editor.commit();

    }
    public void mainState()
    {
        laststatepref =  getSharedPreferences("laststate", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = laststatepref.edit();
        editor.putString("laststate", "MainActivity");
        editor.commit();

    }
    int backPressedFlag = 0;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set so that the onPause that follows leaving this screen stores "MainActivity" rather
        // than "contacts" as the last state.
        backPressedFlag = 1;
        final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.hold,R.anim.myslideoutright);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Commits synchronously on every pause. Either flag set to 1 records MainActivity;
        // otherwise "contacts" is stored as the screen to restore.
        if(mainStateFlag == 1 || backPressedFlag == 1 )
        {

            mainState();

        }
        else
        lastState();

    }


}

/*
 * Child-lock settings screen: a toggle stores the "childlock" flag in the "settings" preferences,
 * and two rows open Childlock to set or reset the password. onResume decides which rows show from
 * "ChildLock_password", where the sentinel "empty" means no password is stored. The set row
 * appears only without a password; the toggle and reset rows appear only once one exists. Because
 * the check runs on every resume, returning from Childlock after a password is saved switches the
 * rows.
 */
package com.ralvovo.call.pro.free.spirit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class Lockdetail extends Activity {
    ImageView childlockbtn;
    SharedPreferences preferences;
    boolean childlock;
    LinearLayout setpassword,childlockonoff,resetpassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lockdetail);

        preferences = getSharedPreferences("settings", Context.MODE_PRIVATE);

        childlock = preferences.getBoolean("childlock", false);

        childlockbtn = findViewById(R.id.childlockbutton);

        // The toggle image reflects the stored flag when the screen is created.
        if (childlock == true) {
            childlockbtn.setImageResource(R.drawable.button_on);
            childlock=true;
        } else {
            childlockbtn.setImageResource(R.drawable.button_off);
            childlock=false;
        }

        childlockbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap flips the field, commits it to the preferences and swaps the image, so
                // the field, the stored flag and the picture stay in step.
                if (childlock == false) {
                    childlock = true;
                    SharedPreferences.Editor editor=preferences.edit();
                    editor.putBoolean("childlock", childlock);
                    editor.commit();
                    childlockbtn.setImageResource(R.drawable.button_on);
                    } else {
                    childlock = false;
                    SharedPreferences.Editor editor=preferences.edit();
                    editor.putBoolean("childlock", childlock);
                    editor.commit();
                    childlockbtn.setImageResource(R.drawable.button_off);
                    }
                }
        });
        childlockonoff=findViewById(R.id.childlockid);
        setpassword=findViewById(R.id.setpassword);
        setpassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens Childlock with the "setpass" extra only while no password is stored;
                // otherwise the tap does nothing.
                if(preferences.getString("ChildLock_password","empty").equals("empty")){
                    Intent passwordscreen=new Intent(Lockdetail.this,Childlock.class);
                    passwordscreen.putExtra("setpass", "null");
                    startActivity(passwordscreen);
                    overridePendingTransition(R.anim.hold,
                            android.R.anim.fade_out);
                    }
            }
        });
        resetpassword=findViewById(R.id.resetpassword);
        resetpassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reset first asks for the current password; Childlock then opens Set mode.
                Intent passwordscreen=new Intent(Lockdetail.this,Childlock.class);
                passwordscreen.putExtra("resetpass", "resetpass");
                startActivity(passwordscreen);
                overridePendingTransition(R.anim.hold,
                        android.R.anim.fade_out);

            }
        });

    }



    /**
     * Runs after onCreate and after returning from Childlock, so the visible rows always match the
     * stored password state.
     */
    protected void onResume() {
        super.onResume();
        if (preferences.getString("ChildLock_password", "empty").equals("empty")) {
            setpassword.setVisibility(View.VISIBLE);
            resetpassword.setVisibility(View.GONE);
            childlockonoff.setVisibility(View.GONE);
        } else{
            setpassword.setVisibility(View.GONE);
            childlockonoff.setVisibility(View.VISIBLE);
            resetpassword.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes with the hold and slide-out-right animations instead of the default transition.
     */
    public void onBackPressed(){
        super.onBackPressed();
        overridePendingTransition(R.anim.hold, R.anim.myslideoutright);

    }
}

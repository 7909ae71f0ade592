/*
 * A four-digit passcode keypad screen that sets a passcode, confirms it, checks the current one
 * before a reset, or unlocks an outgoing call. The prompt text in numbertextview serves as the
 * mode: intent extras read in onCreate pick it, and the back button, onBackPressed and the text
 * watcher all branch on it. Digit taps append to text_passcode. When the entry reaches four
 * characters, the watcher acts on the current mode. It either starts another instance of this
 * screen for the next step, saves the passcode, or places the call through call() using the
 * "settings" preferences.
 */
package com.ralvovo.call.pro.free.spirit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

public class Childlock extends Activity {
    /**
     * Ten digit keys; each key's tag is its own index, so its digit is both the text it appends
     * and the sound file it plays.
     */
    private ImageView[] numericButtons;
    private TextView text_passcode;
    private Button btn_back,btn_delet;
    private TextView numbertextview;
    private LinearLayout passcodeanim;
    /**
     * Editor over the "settings" file, used to store the passcode and the "correct" flag.
     */
    SharedPreferences.Editor editor;
    SharedPreferences preferences;
    String phoneno;
    MediaPlayer mp;

    /**
     * confpassword holds the first entry passed in as "temppassword" when this instance runs in
     * confirm mode; the passcode typed now is compared against it.
     */
    String pass=null,confpassword=null;
    String setpass=null,confpass=null;

    /**
     * Overwritten from preferences on every key press, so the initial true is never what decides
     * playback.
     */
    boolean keypadsound = true;
    boolean offondualsimservice =true,offonalwaysask=true,offonsim1=false,offonsim2=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.childlock);
        preferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
        editor = preferences.edit();
        // Slot i must hold the view for digit i, because the click listener below tags each view
        // with its index.
        numericButtons = new ImageView[10];
        numericButtons[0] = findViewById(R.id.button0);
        numericButtons[1] = findViewById(R.id.button1);
        numericButtons[2] = findViewById(R.id.button2);
        numericButtons[3] = findViewById(R.id.button3);
        numericButtons[4] = findViewById(R.id.button4);
        numericButtons[5] = findViewById(R.id.button5);
        numericButtons[6] = findViewById(R.id.button6);
        numericButtons[7] = findViewById(R.id.button7);
        numericButtons[8] = findViewById(R.id.button8);
        numericButtons[9] = findViewById(R.id.button9);
        btn_back=findViewById(R.id.btn_back);
        btn_delet= findViewById(R.id.btn_delet);
        numbertextview=findViewById(R.id.numberTextView);
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        passcodeanim = findViewById(R.id.passcodeanim);
        // Back routing depends on the prompt. Set or confirm mode returns to MainActivity with
        // CLEAR_TOP and EXIT, discarding the stacked passcode screens. The call and
        // current-passcode modes just close this screen.
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String back=numbertextview.getText().toString();
                if(back.equals("Confirm Passcode")||back.equals("Set Passcode"))
                {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("EXIT", true);
                    startActivity(intent);
                }
                else if(back.equals("Enter Passcode to call"))
                {
                    finish();
                }
                else if(back.equals("Enter Current Passcode"))
                {
                    finish();
                }
                overridePendingTransition(R.anim.hold,R.anim.myslideoutright);

            }
        });
        // One player is shared by all keys and released in onDestroy.
        mp = new MediaPlayer();
        // Set all the numeric buttons click listener
        for (int i = 0; i < numericButtons.length; i++) {
            numericButtons[i].setTag(i);
            final String buttonindex = String.valueOf(i);
            numericButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String lbl = v.getTag() + "";
                    // The text_passcode field is only read when a key is clicked, which happens
                    // after onCreate has assigned it further down.
                    text_passcode.setText(text_passcode.getText() + lbl);
                    // The tapped digit is appended before the sound is attempted, so a playback
                    // error never loses the key press.
                    playkeypadsound(buttonindex, mp);
                }
            });
        }
        // Set the delete button click listener
        btn_delet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear passcode TextView
                text_passcode.setText("");
            }
        });

        Intent i=getIntent();
        // The "setpass" value "null" is the literal string sent when moving from a verified
        // current passcode to choosing a new one.
        if((i.getStringExtra("setpass")!=null))
        {
            setpass=i.getStringExtra("setpass");
            if(setpass.equals("null"))
            {
                numbertextview.setText("Set Passcode");
            }
        }
        if((i.getStringExtra("confpass")!=null))
        {
            confpass=i.getStringExtra("confpass");
            if(confpass.equals("confirmpassword"))
            {

                // "confpass" with value "confirmpassword" marks the second step. The passcode from
                // the first step arrives as "temppassword".
                confpassword =i.getStringExtra("temppassword");
                numbertextview.setText("Confirm Passcode");

            }
        }
        // Any "resetpass" extra, whatever its value, starts the reset flow by first asking for the
        // existing passcode.
        if((i.getStringExtra("resetpass")!=null))
        {
            numbertextview.setText("Enter Current Passcode");
        }
        text_passcode = findViewById(R.id.text_passcode);
        text_passcode.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {


            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                String passcode =text_passcode.getText().toString();
                // Only length 4 triggers an action. For example, typing 1,2,3,4 fires the check on
                // "1234". A fifth digit gives length 5, which no branch handles. Clearing the
                // field gives length 0, which does nothing, so the setText("") calls below do not
                // re-trigger checks.
                if (passcode.length() == 0)
                {

                } else if (passcode.length() == 1)
                {

                }
                else if (passcode.length() == 2)
                {
                }
                else if (passcode.length() == 3)
                {

                }
                else if (passcode.length() == 4)
                {


                    // First step: start a fresh instance of this screen in confirm mode, carrying
                    // the entered passcode. This instance stays underneath and is cleared when
                    // MainActivity is brought back with CLEAR_TOP.
                    if(numbertextview.getText().toString().equalsIgnoreCase("Set Passcode")){
//code for take childlock password

                        Intent confirm=new Intent(Childlock.this,Childlock.class);
                        confirm.putExtra("confpass","confirmpassword");
                        pass=text_passcode.getText().toString();
                        confirm.putExtra("temppassword",pass);
                        startActivity(confirm);

                    }

                    else if(numbertextview.getText().toString().equalsIgnoreCase("Confirm Passcode"))
                    {
//code for confirm childlock password

                        String confirmpass = text_passcode.getText().toString();
                        // Built before the comparison so the success path can return to
                        // MainActivity, clearing the screens above it.
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("EXIT", true);
                        if (!confpassword.equals(null))
                        {
                            if(confirmpass.equals(confpassword))
                            {
                                // On a match, the passcode and the childlock=true flag are both
                                // committed synchronously before leaving.
                                editor.putString("ChildLock_password", confirmpass).commit();
                                    SharedPreferences.Editor childlockEditor = preferences.edit();
                                    childlockEditor.putBoolean("childlock",true);
                                    childlockEditor.commit();

                                Toast.makeText(Childlock.this, "Passcode Set : " + confirmpass,
                                        Toast.LENGTH_SHORT).show();
                                startActivity(intent);
                                overridePendingTransition(R.anim.hold,android.R.anim.fade_out);
                            }
                            else
                            {
                                ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(600);
                                Toast.makeText(Childlock.this, "Passcode and Confirm passcode must Match",
                                        Toast.LENGTH_SHORT).show();
                                // On a mismatch, only the field is cleared. The user retries the
                                // confirmation against the same first-step passcode.
                                text_passcode.setText("");
                                //for cleaer the textbox in case of wrong entry
                            }
                        }
                    }
                    else if (preferences.getString("ChildLock_password", "epmty").equals(text_passcode.getText().toString()))
                    {
                        // A correct current passcode in reset mode opens a new instance in set
                        // mode. Any other mode with a correct passcode counts as unlocking the
                        // call.
                        if(numbertextview.getText().toString().equalsIgnoreCase("Enter Current Passcode"))
                        {
                            Intent intent = new Intent(Childlock.this, Childlock.class);
                            intent.putExtra("setpass", "null");
                            startActivity(intent);
                            overridePendingTransition(R.anim.hold,android.R.anim.fade_out);
                        }
                        else
                        {

                            // "correct" is committed as false before the call and finish.
                            editor.putBoolean("correct", false).commit();
                            call();
                            finish();
                        }

                    }

                    else
                    {
                        // Wrong passcode: shake the passcode area, vibrate for 600 ms, warn the
                        // user and clear the entry for another try.
                        Log.d("_!password", "fail");
                        passcodeanim.startAnimation(shake);
                        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(600);
                        Toast.makeText(Childlock.this, "Wrong Passcode! Try again.",
                                Toast.LENGTH_SHORT).show();
                        text_passcode.setText("");

                    }
                }



            }
        });
    }

    /**
     * Plays assets/sounds/<digit>.wav on the shared player when the "keypadsound" preference is
     * true (default false). Any current clip is stopped first so rapid taps restart playback.
     * reset() clears the previous data source so setDataSource can be called again. The descriptor
     * is closed once handed over, and prepare() loads the clip synchronously before start(). State
     * or IO errors are only printed, and the key press itself is unaffected.
     */
    private void playkeypadsound(String buttonindex, MediaPlayer mp)
    {
        keypadsound = preferences.getBoolean("keypadsound",false);
        if(mp.isPlaying())
        {
            mp.stop();
        }
        if(keypadsound)
        {
            try
            {
                mp.reset();
                AssetFileDescriptor afd = this.getAssets().openFd("sounds/"+buttonindex+".wav");


                mp.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(), afd.getLength());
                afd.close();
                mp.prepare();
                mp.start();
            }
            catch(IllegalStateException e)
            {
                e.printStackTrace();
            }
            catch(IOException e)
            {
                e.printStackTrace();

            }
        }

    }


    /**
     * Releases the key sound player and drops the key images so neither is held after the
     * screen closes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mp.release();
        for (int i = 0; i < numericButtons.length; i++) {
            numericButtons[i].setImageBitmap(null);

        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() runs first and finishes this screen. The prompt-based routing that
        // follows mirrors btn_back: set or confirm returns to MainActivity with EXIT, and the
        // other modes call finish.
        super.onBackPressed();
        String back=numbertextview.getText().toString();
        if(back.equals("Confirm Passcode")||back.equals("Set Passcode"))
        {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXIT", true);
            startActivity(intent);
        }
        else if(back.equals("Enter Passcode to call"))
        {
            finish();
        }
        else if(back.equals("Enter Current Passcode"))
        {
            finish();
        }
        overridePendingTransition(R.anim.hold,R.anim.myslideoutright);
    }

    /**
     * Places the call for the "phoneNo" extra from the intent that started this screen, after
     * recording it as "lastdialednumber". System dialogs are dismissed by broadcast first. The
     * tel: URI is built with Uri.encode so characters like '#' survive. Slot choice follows the
     * preferences: with the dual-SIM option on, "always ask" hands the number to MainActivity as
     * "callbackno". Otherwise sim1 selects slot 0 and any other case selects slot 1. With the
     * option off, slot 0 is used. The slot is sent under two extra keys.
     */
    private void call() {
        Intent listData = getIntent();

        Intent it = new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        getBaseContext().sendBroadcast(it);
        phoneno = listData.getStringExtra("phoneNo");
        Log.d("_!Phone", "" + phoneno);
        preferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("lastdialednumber", phoneno);
        editor.commit();
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + Uri.encode(phoneno)));
        // NEW_TASK lets the call activity start on its own task, since finish() follows
        // immediately in the caller.
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);


        offondualsimservice = preferences.getBoolean("offondualsimservice", false);
        offonalwaysask = preferences.getBoolean("offonalwaysask", false);
        offonsim1 = preferences.getBoolean("offonsim1", false);
        offonsim2 = preferences.getBoolean("offonsim2", false);


        if (offondualsimservice) {
            if (offonalwaysask) {
                Intent i = new Intent(getBaseContext(), MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("callbackno", phoneno);
                startActivity(i);
            } else if (offonsim1) {
                callIntent.putExtra("com.android.phone.extra.slot", 0);
                callIntent.putExtra("simSlot", 0);
                startActivity(callIntent);
            } else {
                callIntent.putExtra("com.android.phone.extra.slot", 1);
                callIntent.putExtra("simSlot", 1);
                startActivity(callIntent);
            }
        } else {
            callIntent.putExtra("com.android.phone.extra.slot", 0);
            callIntent.putExtra("simSlot", 0);
            startActivity(callIntent);
        }
    }
}

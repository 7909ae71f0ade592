/*
 * Shows an incoming-call screen as a full-screen overlay view added straight to the WindowManager,
 * with controls to answer, reject, or reject after texting the caller. onCreate inflates the
 * layout, wires the slide bar, buttons and reply popup, looks up the caller's contact name and
 * then adds the overlay. It also registers PhoneStateChangeListener, which removes the overlay and
 * finishes the activity once the call state goes idle. Answering and ending the call use an
 * ITelephony object obtained by reflection from TelephonyManager. onResume and onPause register
 * and unregister the receivers that toast the results of a sent reply.
 */
package com.ralvovo.call.pro.free.spirit;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.ralvovo.call.pro.free.spirit.util.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class IncomingCallerScreen extends Activity implements OnClickListener {
	TextView tv_contact_name;
	public static TextView tv_phone_number;
	ImageView iv_imgContactImage;
	private TelephonyManager tm;
	ImageView sendButton;
	private Window wind;
	ImageView btnAccept, btnReject;
	SharedPreferences settings;
	SharedPreferences sPref;
	public static final String PREFS_NAME = "call";
	private ITelephony telephonyService;
	String contactName;
	String contactID;
	/**
	 * Reply text read from the "call" preferences or picked in the popup; being static, it is
	 * shared by every instance of this screen.
	 */
	public static String dangerString;

	/**
	 * Filled from the "incoming_phone_number" intent extra; the literal string "null", not a Java
	 * null, marks a caller with no number.
	 */
	String incoming_phone_number = "";
	PhoneStateChangeListener pscl;
	WindowManager wm = null;

	/**
	 * Root of the overlay; it is attached to wm rather than to the activity window, so it must be
	 * removed explicitly.
	 */
	View myView = null;
	SharedPreferences laststatepref;
	Animation zoomout;

	PackageManager pm;
	SharedPreferences sp;


	protected void onCreate(Bundle savedInstanceState)
	{
		try{
			super.onCreate(savedInstanceState);

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Full-screen, transparent overlay of type TYPE_SYSTEM_ERROR, which places it above
			// ordinary app windows; FLAG_LAYOUT_IN_SCREEN lets it lay out over the whole screen
			// area.
			final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
					PixelFormat.TRANSPARENT);
			params.gravity = Gravity.TOP;
			wm = (WindowManager)getSystemService(WINDOW_SERVICE);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent because the view is handed to wm.addView, not set as the
			// activity's content.
			myView = inflater.inflate(R.layout.incomingcallerscreen, null);

			final AdView mAdView = myView.findViewById(R.id.banner_wrapper);
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
					.addTestDevice(getResources().getString(R.string.deviceid))
					.build();
			mAdView.loadAd(adRequest);

			this.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);


			iv_imgContactImage = myView.findViewById(R.id.imageView4);
			tv_contact_name = myView.findViewById(R.id.cont_name);
			tv_phone_number = myView.findViewById(R.id.phon_num);
			sendButton = myView.findViewById(R.id.imageView3);
			btnAccept = myView.findViewById(R.id.imageView1);
			btnReject = myView.findViewById(R.id.imageView2);
			final LinearLayout maincontainer= myView.findViewById(R.id.maincontainer);
			LinearLayout normalbuttons= myView.findViewById(R.id.normalbuttons);
			ImageView slidereject= myView.findViewById(R.id.slidereject);
			zoomout = AnimationUtils.loadAnimation(IncomingCallerScreen.this, R.anim.myzoomout);
			// Keeps the tapped button at the animation's end state instead of snapping back before
			// the screen closes.
			zoomout.setFillAfter(true);
			Typeface typeface = Typeface.createFromAsset(getAssets(),"fonts/spirit.ttf");
			tv_contact_name.setTypeface(typeface);
			tv_phone_number.setTypeface(typeface);
			sendButton.setOnClickListener(this);
			final UnlockBar unlock = myView
					.findViewById(R.id.unlock);
			// Completing the slide on the unlock bar answers the call, the same path as the accept
			// button.
			unlock.setOnUnlockListener(new UnlockBar.OnUnlockListener() {
				@Override
				public void onUnlock() {
					acceptbuttons();

				}
			});

			// The main container's alpha follows the reveal value the bar reports, so the caller
			// details fade as the slide progresses.
			unlock.setOnRevealListener(new UnlockBar.OnRevealListener() {
				@Override
				public void onReveal(float reveal) {

					maincontainer.setAlpha(reveal);
				}
			});

			ShimmerFrameLayout container =
					myView.findViewById(R.id.shimmer_view_container);
			container.setDuration(2000);
			container.setRepeatDelay(200);
			container.setMaskShape(ShimmerFrameLayout.MaskShape.RADIAL);
			container.startShimmerAnimation();


			btnAccept.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					v.startAnimation(zoomout);
					acceptbuttons();

				}
			});

			btnReject.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					v.startAnimation(zoomout);
					rejectbuttons();

				}
			});

			slidereject.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					v.startAnimation(zoomout);
					rejectbuttons();

				}
			});

			slidereject.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					v.startAnimation(zoomout);
					rejectbuttons();
					return false;
				}
			});

			boolean isFinished = getIntent().getBooleanExtra("EXIT", false);
			if (isFinished) {
				finish();
			}

			Bundle extras = getIntent().getExtras();
			incoming_phone_number = extras.getString("incoming_phone_number");

			// The normalbuttons row is hidden for every call.
			normalbuttons.setVisibility(View.GONE);


			pm = getPackageManager();
			tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
			sp = this.getApplicationContext()
					.getSharedPreferences("prefname", Context.MODE_PRIVATE);
			sPref = PreferenceManager.getDefaultSharedPreferences(this);

			// A real number, for example "5551234", shows the contact name (or "Unknown Caller"
			// when there is no match) plus the number; the "null" string shows "Private Number"
			// and an empty number line.
			if(!incoming_phone_number.equals("null")){

				tv_contact_name.setText(getContactDetails(incoming_phone_number));
				tv_phone_number.setText(incoming_phone_number);
			}
			else {
				tv_contact_name.setText("Private Number");

				tv_phone_number.setText("");
			}

			// Added last, so the overlay only appears once every view is filled in; if any earlier
			// step throws, the catch just logs and no overlay is shown.
			wm.addView(myView,params);
		}catch (Exception e){
			Log.e("onCreate Exception", e.toString());
			e.printStackTrace();
		}
		// Registered outside the try so the idle-state callback can still finish the activity even
		// when building the overlay failed.
		pscl = new PhoneStateChangeListener(this);
		tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		tm.listen(pscl, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * Answers, then detaches the overlay before finishing, because finishing the activity does not
	 * detach a view added to wm directly.
	 */
	private void acceptbuttons() {
		connectToTelephonyService();
		wm.removeView(myView);
		finish();
	}

	/**
	 * Tries three ways to end the call in turn: ITelephony.endCall, an ordered headset-hook
	 * media-button broadcast limited to receivers holding CALL_PRIVILEGED, and
	 * Utils.disconnectCall. The overlay is not removed here; that happens when the idle state
	 * reaches PhoneStateChangeListener.
	 */
	private void rejectbuttons() {
		ignoreCallAidl();
		Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
		buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
		sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");
		Utils.disconnectCall();

	}


	/**
	 * Handles taps on sendButton: the stored reply becomes the first popup item, followed by the
	 * items from R.menu.popup, and choosing any of them texts its title to the caller and then
	 * rejects the call.
	 */
	@Override
	public void onClick(View v)  {

		PopupMenu popup = new PopupMenu(IncomingCallerScreen.this, v);
		settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		dangerString = settings.getString("dangerString","Sorry, I am Busy. Call back Later!");
		popup.getMenu().add(dangerString);

		popup.getMenuInflater().inflate(R.menu.popup, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				// Both PendingIntents use request code 0; their broadcasts are picked up by the
				// receivers registered in onResume.
				PendingIntent piSent = PendingIntent.getBroadcast(getBaseContext(), 0, new Intent("SMS_SENT"), 0);
				PendingIntent piDelivered = PendingIntent.getBroadcast(getBaseContext(), 0, new Intent("SMS_DELIVERED"), 0);
				// The chosen item's title becomes the message and the new dangerString, but it is
				// not written back to the preferences.
				dangerString = (String) item.getTitle();
				SmsManager smsManager = SmsManager.getDefault();
				smsManager.sendTextMessage(incoming_phone_number, null, dangerString, piSent, piDelivered );
				// Also looks up a nine-parameter sendMultipartTextMessage overload by reflection
				// and calls it with the text split by divideMessage; when that overload is absent,
				// getMethod throws and the catch only prints the trace.
				try {     
					Class[] parameterTypes = new Class[9];
					parameterTypes[0] = String.class;
					parameterTypes[1] = String.class;
					parameterTypes[2] = ArrayList.class;
					parameterTypes[3] = ArrayList.class;
					parameterTypes[4] = ArrayList.class;
					parameterTypes[5] = Boolean.TYPE;
					parameterTypes[6] = Integer.TYPE;
					parameterTypes[7] = Integer.TYPE;
					parameterTypes[8] = Integer.TYPE;
					Method sendMultipart = smsManager.getClass().getMethod("sendMultipartTextMessage", parameterTypes);
					Object[] arguments = new Object[9];
					arguments[0] = incoming_phone_number;
					arguments[1] = null;
					arguments[2] = smsManager.divideMessage(dangerString);
					arguments[3] = null;
					arguments[4] = null;
					arguments[5] = false;
					arguments[6] = 0;
					arguments[7] = 0;
					arguments[8] = 0;
					sendMultipart.invoke(smsManager, arguments);
				} catch (Exception e) {
					e.printStackTrace();
				}
				rejectbuttons();
				return true;
			}
		});

		popup.show();
	}

	@Override
	public void onResume(){
		super.onResume();
		this.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

		// Records "MainActivity" under "laststate" on each resume; commit writes synchronously.
		laststatepref=getSharedPreferences("laststate",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = laststatepref.edit();
		editor.putString("laststate", "MainActivity");
		editor.commit();

		wind = this.getWindow();
		// These flags let the activity window appear over the lock screen and switch the display
		// on.
		wind.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		wind.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		wind.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		smsSentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Maps the send result to a toast; NULL_PDU and RADIO_OFF share the generic
				// failure text, and any other code shows nothing.
				switch (getResultCode())
				{
					case Activity.RESULT_OK:
						Toast.makeText(getBaseContext(), "SMS has been sent", Toast.LENGTH_SHORT).show();
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						Toast.makeText(getBaseContext(), "Fail to send Message", Toast.LENGTH_SHORT).show();
						break;
					case SmsManager.RESULT_ERROR_NO_SERVICE:
						Toast.makeText(getBaseContext(), "No Service Available", Toast.LENGTH_SHORT).show();
						break;
					case SmsManager.RESULT_ERROR_NULL_PDU:
						Toast.makeText(getBaseContext(), "Fail to send Message", Toast.LENGTH_SHORT).show();
						break;
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						Toast.makeText(getBaseContext(), "Fail to send Message", Toast.LENGTH_SHORT).show();
						break;
				}
			}
		};

		smsDeliveredReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				switch (getResultCode())
				{
					case Activity.RESULT_OK:
						Toast.makeText(getBaseContext(), "SMS Delivered", Toast.LENGTH_SHORT).show();
						break;
					case Activity.RESULT_CANCELED:
						Toast.makeText(getBaseContext(), "SMS not delivered", Toast.LENGTH_SHORT).show();
						break;
				}
			}
		};
		// Fresh receivers are registered on each resume and unregistered in onPause, so every
		// register has a matching unregister.
		registerReceiver(smsSentReceiver, new IntentFilter("SMS_SENT"));
		registerReceiver(smsDeliveredReceiver, new IntentFilter("SMS_DELIVERED"));
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		this.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
	}
	BroadcastReceiver smsSentReceiver;
	BroadcastReceiver smsDeliveredReceiver;


	@Override
	public void onPause(){
		super.onPause();
		unregisterReceiver(smsSentReceiver);
		unregisterReceiver(smsDeliveredReceiver);
	}

	private void connectToTelephonyService() {
		try
		{
			// Looks up the non-public getITelephony on the runtime class of tm and makes it
			// accessible; the ringer is silenced before answering. Any failure, including
			// NoSuchMethodError, is only logged, so acceptbuttons still removes the overlay.
			Class c = Class.forName(tm.getClass().getName());
			Method m = c.getDeclaredMethod("getITelephony");
			m.setAccessible(true);
			telephonyService = (ITelephony) m.invoke(tm);
			telephonyService.silenceRinger();
			telephonyService.answerRingingCall();
		}

		catch (Exception | NoSuchMethodError e)
		{
			Log.e("err on conToTelonyServ", ""+e);
			e.printStackTrace();
		}

	}


	private void ignoreCallAidl() {
		try
		{
			Log.i("connectToTelephonyServ", "Get getTeleService");
			// Same reflective lookup as connectToTelephonyService, but ends the call instead of
			// answering it.
			Class c = Class.forName(tm.getClass().getName());
			Method m = c.getDeclaredMethod("getITelephony");
			m.setAccessible(true);
			telephonyService = (ITelephony) m.invoke(tm);
			telephonyService.endCall();
			Log.i("Press on End", "End call...");
		}

		catch (Exception | NoSuchMethodError e)
		{
			Log.e("ignoreCallAidl err", ""+e);
			e.printStackTrace();
		}

	}



	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Reacts only to CALL_STATE_IDLE. removeView sits in its own try because the overlay may
	 * already be gone after an answer, or may never have been added. Listening stops before finish
	 * so the callback does not run again for a closed screen.
	 */
	public class PhoneStateChangeListener extends PhoneStateListener{
		Context context;
		public PhoneStateChangeListener(Context context){
			this.context = context;
		}
		public void onCallStateChanged(int state, String incomingNumber){
			switch(state){
			case TelephonyManager.CALL_STATE_IDLE:
				try{wm.removeView(myView);}catch(Exception e){}
				tm.listen(pscl, PhoneStateListener.LISTEN_NONE);
				finish();
				break;
			}
		}
	}
	/**
	 * Queries PhoneLookup's filter URI with the encoded number; the first row in localized name
	 * order supplies the name and also sets contactID. Returns "Unknown Caller" when the cursor is
	 * null or empty.
	 */
	private String getContactDetails(String number)
			throws NumberFormatException, FileNotFoundException, IOException {
		String contactName = "Unknown Caller";
		ContentResolver contentResolver = getContentResolver();
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

		String projection[] = new String[]{PhoneLookup.DISPLAY_NAME, PhoneLookup._ID  };
		String sortOrder = PhoneLookup.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
		Cursor cursor = contentResolver.query(uri, projection, null, null, sortOrder);
		if(cursor != null){
			if (cursor.moveToFirst()) {
				contactName=cursor.getString(cursor.getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME));
				contactID=cursor.getString(cursor.getColumnIndexOrThrow(PhoneLookup._ID));
			}
			cursor.close();
		}
		return contactName;
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}

}

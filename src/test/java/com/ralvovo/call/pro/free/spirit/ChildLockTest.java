/*
 * Drives the main screen, the lock settings and the Childlock passcode pad through clicks and
 * typed digits. The tests then check texts, stored preferences, toasts and the intents each screen
 * starts. The passcode and the lock switch live in the "settings" preferences, which setPasscode
 * writes directly so tests can skip the entry screens.
 */
package com.ralvovo.call.pro.free.spirit;

import static com.ralvovo.call.pro.free.spirit.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Launch, child-lock settings, set and reset passcode, calls behind it, keypad sound. */
@RunWith(RobolectricTestRunner.class)
public class ChildLockTest {
    /**
     * Indexed by digit, so KEYS[7] is button7.
     */
    private static final int[] KEYS = {R.id.button0, R.id.button1, R.id.button2, R.id.button3,
            R.id.button4, R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};

    private static void type(Activity passcode, String digits) {
        for (char digit : digits.toCharArray()) {
            // digit - '0' maps '0' to '9' onto 0 to 9; any other character would index outside the
            // array.
            click(passcode, KEYS[digit - '0']);
        }
    }

    private static void setPasscode(String passcode) {
        // Stores the passcode and turns the lock on, as a confirmed set would, so a test starts
        // from the locked state.
        prefs("settings").edit().putString("ChildLock_password", passcode).putBoolean("childlock", true).commit();
    }

    private static Childlock passcodeToCall(String number) {
        return start(Childlock.class, new Intent().putExtra("phoneNo", number));
    }

    private static Lockdetail openLockSettings() {
        // Reaches the settings the way a user does, through the main screen's child lock button.
        click(start(MainActivity.class, new Intent()), R.id.childlock);
        return follow(Lockdetail.class);
    }

    @Test
    public void launcherOpensMainScreen() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The package's launch intent must resolve to MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = start(MainActivity.class, launch);
        assertEquals("", text(main, R.id.number));
        assertEquals("Call Contacts Add favorite Child lock", text(main, R.id.call) + " "
                + text(main, R.id.contacts) + " " + text(main, R.id.addfavorite) + " " + text(main, R.id.childlock));
        // With no stored last state, the main screen is expected to start nothing else.
        assertNull(next());

        // Storing "contacts" as the last state makes the next launch reopen the list, and the
        // callbackno extra fills in the number.
        prefs("laststate").edit().putString("laststate", "contacts").commit();
        main = start(MainActivity.class, launch.putExtra("callbackno", "555"));
        assertEquals("555", text(main, R.id.number));
        assertEquals(ContactsListActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void lockSettingsShowRowsAndFlipTheLock() {
        Lockdetail lock = openLockSettings();
        // With no passcode stored, only the set row shows; the reset row and the on/off switch
        // stay hidden.
        assertEquals(View.VISIBLE, lock.findViewById(R.id.setpassword).getVisibility());
        assertEquals(View.GONE, lock.findViewById(R.id.resetpassword).getVisibility());
        assertEquals(View.GONE, lock.findViewById(R.id.childlockid).getVisibility());

        setPasscode("1234");
        lock = openLockSettings();
        assertEquals(View.GONE, lock.findViewById(R.id.setpassword).getVisibility());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.resetpassword).getVisibility());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.childlockid).getVisibility());
        ImageView button = lock.findViewById(R.id.childlockbutton);
        // The switch image is identified by the drawable resource it was created from, which is
        // button_on while locked.
        assertEquals(R.drawable.button_on, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        // Each tap flips "childlock" in settings and swaps the image; the defaults are the
        // opposite of the expected value, so a missing key would fail.
        assertFalse(prefs("settings").getBoolean("childlock", true));
        assertEquals(R.drawable.button_off, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertTrue(prefs("settings").getBoolean("childlock", false));
    }

    @Test
    public void setPasscodeIsStoredOnceConfirmed() {
        click(openLockSettings(), R.id.setpassword);
        // Setting takes two steps: the first entry opens a confirm screen, and only a matching
        // second entry is stored.
        Childlock set = follow(Childlock.class);
        assertEquals("Set Passcode", text(set, R.id.numberTextView));
        type(set, "1234");
        Childlock confirm = follow(Childlock.class);
        assertEquals("Confirm Passcode", text(confirm, R.id.numberTextView));
        type(confirm, "1234");
        // After four matching digits, the confirm screen stores the passcode, turns the lock on
        // and shows it in a toast.
        assertEquals("1234", prefs("settings").getString("ChildLock_password", null));
        assertTrue(prefs("settings").getBoolean("childlock", false));
        assertEquals("Passcode Set : 1234", ShadowToast.getTextOfLatestToast());
        // The confirm screen then returns to the main screen.
        follow(MainActivity.class);
    }

    @Test
    public void confirmMismatchStoresNothing() {
        // The "setpass" extra opens the pad directly in set mode, without going through the
        // settings screen.
        type(start(Childlock.class, new Intent().putExtra("setpass", "null")), "1234");
        Childlock confirm = follow(Childlock.class);
        type(confirm, "4321");
        assertEquals("Passcode and Confirm passcode must Match", ShadowToast.getTextOfLatestToast());
        // A mismatch clears the typed digits, stores nothing and opens no other screen.
        assertEquals("", text(confirm, R.id.text_passcode));
        assertFalse(prefs("settings").contains("ChildLock_password"));
        assertNull(next());
    }

    @Test
    public void resetAsksForTheCurrentPasscodeFirst() {
        setPasscode("1234");
        click(openLockSettings(), R.id.resetpassword);
        Childlock current = follow(Childlock.class);
        assertEquals("Enter Current Passcode", text(current, R.id.numberTextView));
        // A wrong current passcode shows a toast, clears the entry and stays on this screen; the
        // right one moves on to setting a new passcode.
        type(current, "0000");
        assertEquals("Wrong Passcode! Try again.", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(current, R.id.text_passcode));
        assertNull(next());
        type(current, "1234");
        assertEquals("Set Passcode", text(follow(Childlock.class), R.id.numberTextView));
    }

    @Test
    public void callWaitsBehindThePasscode() {
        setPasscode("1234");
        MainActivity main = start(MainActivity.class, new Intent());
        ((EditText) main.findViewById(R.id.number)).setText("+1 555");
        click(main, R.id.call);
        Childlock lock = follow(Childlock.class);
        assertEquals("Enter Passcode to call", text(lock, R.id.numberTextView));
        // One delete after two digits leaves the entry empty, and an entry shorter than four
        // digits starts no call.
        type(lock, "12");
        click(lock, R.id.btn_delet);
        assertEquals("", text(lock, R.id.text_passcode));
        assertNull(next());

        type(lock, "1234");
        // A correct passcode records the number as lastdialednumber in settings.
        assertEquals("+1 555", prefs("settings").getString("lastdialednumber", null));
        Intent call = next();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number is URI-encoded in the tel: data, so '+' and the space appear as %2B and %20.
        assertEquals("tel:%2B1%20555", call.getDataString());
        // With no SIM settings stored, the call carries the slot extra 0.
        assertEquals(0, call.getIntExtra("com.android.phone.extra.slot", -1));
        // The passcode screen finishes once the call has been started.
        assertTrue(lock.isFinishing());
    }

    @Test
    public void callRoutesFollowTheSimSettings() {
        MainActivity main = start(MainActivity.class, new Intent());
        ((EditText) main.findViewById(R.id.number)).setText("555");
        click(main, R.id.call);
        // Without the lock, the main screen dials directly.
        assertEquals("tel:555", next().getDataString());

        setPasscode("1234");
        // dual-SIM service, SIM 1, slot expected
        Object[][] routes = {{false, false, 0}, {true, true, 0}, {true, false, 1}};
        // With the dual-SIM service off, or on with SIM 1, the call goes to slot 0; with the
        // service on and SIM 1 off, it goes to slot 1, and both slot extras agree.
        for (Object[] route : routes) {
            prefs("settings").edit().putBoolean("offondualsimservice", (Boolean) route[0])
                    .putBoolean("offonsim1", (Boolean) route[1]).commit();
            type(passcodeToCall("555"), "1234");
            Intent call = next();
            assertEquals(route[2], call.getIntExtra("com.android.phone.extra.slot", -1));
            assertEquals(route[2], call.getIntExtra("simSlot", -1));
        }
        // With always-ask on, the passcode screen sends the number back to the main screen as
        // callbackno instead of dialling.
        prefs("settings").edit().putBoolean("offondualsimservice", true).putBoolean("offonalwaysask", true).commit();
        type(passcodeToCall("555"), "1234");
        Intent ask = next();
        assertEquals(MainActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("555", ask.getStringExtra("callbackno"));
    }

    @Test
    public void backLeavesEachMode() {
        Intent[] modes = {new Intent().putExtra("setpass", "null"),
                new Intent().putExtra("confpass", "confirmpassword").putExtra("temppassword", "1234"),
                new Intent().putExtra("phoneNo", "555"), new Intent().putExtra("resetpass", "resetpass")};
        for (int i = 0; i < modes.length; i++) {
            // Both the on-screen back button and system back are checked in every mode.
            for (boolean systemBack : new boolean[]{false, true}) {
                Childlock lock = start(Childlock.class, modes[i]);
                if (systemBack) {
                    lock.onBackPressed();
                } else {
                    click(lock, R.id.btn_back);
                }
                Intent back = next();
                // The first two modes, set and confirm, return to the main screen with CLEAR_TOP;
                // the call and reset modes just finish without starting anything.
                if (i < 2) {
                    assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
                    assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    assertNull(back);
                    assertTrue(lock.isFinishing());
                }
            }
        }
    }

    @Test
    public void digitKeyPlaysItsSound() throws Exception {
        // Maps each asset file descriptor to a data source named by its offset, so the file that
        // plays can be compared.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Keeps the shadow of the MediaPlayer the screen creates, so the test can inspect what it
        // was given.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = shadow);
        Childlock lock = passcodeToCall("555");
        click(lock, R.id.button7);
        // With keypadsound unset, a key press gives the player no data source.
        assertNull(player[0].getDataSource());

        prefs("settings").edit().putBoolean("keypadsound", true).commit();
        click(lock, R.id.button7);
        // The expected source is the offset of sounds/7.wav, the file for key 7.
        long offset = lock.getAssets().openFd("sounds/7.wav").getStartOffset();
        assertEquals(DataSource.toDataSource("asset@" + offset), player[0].getDataSource());
        // The player must be started, not only prepared.
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
    }
}

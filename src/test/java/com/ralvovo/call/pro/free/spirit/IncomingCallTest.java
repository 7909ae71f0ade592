/*
 * Rings the phone through a PHONE_STATE broadcast, lets PhoneStateReceiver start
 * IncomingCallerScreen, and checks the call window that the screen adds through the window
 * manager. Answering, rejecting and quick replies are judged by what they leave behind: the
 * removed window, a finishing screen, a headset-hook media-button broadcast, a sent SMS, and the
 * errors logged by the call-control paths.
 */
package com.ralvovo.call.pro.free.spirit;

import static com.ralvovo.call.pro.free.spirit.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The ringing phone's overlay, accept, reject and quick reply. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

    /** Rings as the system does and starts the screen that the PHONE_STATE receiver asked for. */
    private IncomingCallerScreen ring(String number) {
        // Both the telephony state and the broadcast report ringing; a null number omits the
        // extra, as happens for a hidden caller.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        Intent state = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        if (number != null) {
            state.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        app.sendBroadcast(state);
        // Broadcasts are delivered on the main looper, so it is idled before the started screen is
        // followed.
        shadowOf(Looper.getMainLooper()).idle();
        return follow(IncomingCallerScreen.class);
    }

    private void hangUp() {
        // An idle call state makes the screen remove its window and finish.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
    }

    /** The call screen's window, or null when none is shown. */
    private View overlay() {
        // The call screen's window is found by its cont_name view among all the windows the shadow
        // window manager holds.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (View view : views) {
            if (view.findViewById(R.id.cont_name) != null) {
                return view;
            }
        }
        return null;
    }

    private KeyEvent headsetHook() {
        List<Intent> broadcasts = shadowOf((android.app.Application) app).getBroadcastIntents();
        // A reject is recognised by the last broadcast being a media-button key event.
        Intent last = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_BUTTON, last.getAction());
        return (KeyEvent) last.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
    }

    private static void slide(View bar, float to, boolean release) {
        long now = SystemClock.uptimeMillis();
        // A down, a move to the given fraction of the bar's width and an optional up drive the
        // SeekBar like a finger; without the up, the drag is still in progress.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, to * bar.getWidth(), 10, 0));
        if (release) {
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to * bar.getWidth(), 10, 0));
        }
    }

    @Test
    public void ringingShowsTheCallerUntilTheCallEnds() {
        registerContacts();
        addContact("Alice", "+1 555-0100");
        // The stored "+1 555-0100" is matched to the incoming "5550100", so the lookup does not
        // depend on formatting.
        IncomingCallerScreen screen = ring("5550100");
        assertEquals("Alice", text(overlay(), R.id.cont_name));
        assertEquals("5550100", text(overlay(), R.id.phon_num));
        hangUp();
        assertNull(overlay());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unknownAndHiddenCallers() {
        registerContacts();
        ring("5559999");
        // An unmatched number shows Unknown Caller; a hidden one shows Private Number and an empty
        // number field, even though the receiver passes "null".
        assertEquals("Unknown Caller", text(overlay(), R.id.cont_name));
        assertEquals("5559999", text(overlay(), R.id.phon_num));
        hangUp();
        ring(null);
        assertEquals("Private Number", text(overlay(), R.id.cont_name));
        assertEquals("", text(overlay(), R.id.phon_num));
    }

    @Test
    public void acceptByButtonOrSlideAnswers() {
        IncomingCallerScreen screen = ring("5550100");
        overlay().findViewById(R.id.imageView1).performClick();
        assertNull(overlay());
        assertTrue(screen.isFinishing());
        // Answering by button closes the window, finishes the screen and logs an error from the
        // telephony service call.
        assertFalse(ShadowLog.getLogsForTag("err on conToTelonyServ").isEmpty());

        screen = ring("5550100");
        View overlay = overlay();
        // The window is measured and laid out at 480 by 800 so the bar has a real width for the
        // slide fractions.
        overlay.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        overlay.layout(0, 0, 480, 800);
        View bar = overlay.findViewById(R.id.unlock);
        slide(bar, 0.5f, false);
        float alpha = overlay.findViewById(R.id.maincontainer).getAlpha();
        // Held at halfway, a reveal of about 0.5 fades the main container to an alpha between 0.3
        // and 0.7.
        assertTrue("faded to " + alpha, alpha > 0.3f && alpha < 0.7f);
        slide(bar, 0.5f, true);
        // Letting go at halfway resets the bar, the reveal goes back to 1, and the call stays up.
        assertEquals(1f, overlay.findViewById(R.id.maincontainer).getAlpha(), 0f);
        assertFalse(screen.isFinishing());
        slide(bar, 1f, false);
        // Reaching the end while still holding answers the call at once.
        assertNull(overlay());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rejectEndsTheCallEachWay() {
        for (int way = 0; way < 3; way++) {
            ShadowLog.reset();
            ring("5550100");
            // Ways 0 to 2 are the reject button, a tap on the reject slider and a long press on
            // it; each must send the headset hook and try both call-ending routes.
            View button = overlay().findViewById(way == 0 ? R.id.imageView2 : R.id.slidereject);
            if (way == 2) {
                button.performLongClick();
            } else {
                button.performClick();
            }
            assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, headsetHook().getKeyCode());
            assertFalse(ShadowLog.getLogsForTag("ignoreCallAidl err").isEmpty());
            assertFalse(ShadowLog.getLogsForTag("disconnectCall err").isEmpty());
            hangUp();
        }
    }

    @Test
    public void quickReplyTextsTheCallerThenRejects() throws Exception {
        // The stored dangerString becomes the first of four reply choices.
        prefs("call").edit().putString("dangerString", "Busy").commit();
        IncomingCallerScreen screen = ring("5550100");
        overlay().findViewById(R.id.imageView3).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        assertEquals("Busy", menu.getItem(0).getTitle());
        assertEquals(4, menu.size());
        // Picking the third reply texts it to the caller and then rejects the call.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(2));
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5550100", sms.getDestinationAddress());
        assertEquals(menu.getItem(2).getTitle(), sms.getText());
        assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, headsetHook().getKeyCode());

        // Reporting the SMS as sent through its PendingIntent produces the sent toast once the
        // looper runs.
        sms.getSentIntent().send(Activity.RESULT_OK);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SMS has been sent", ShadowToast.getTextOfLatestToast());
    }
}

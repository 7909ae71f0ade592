/*
 * Compile-time declaration of the phone service's hidden methods that IncomingCallerScreen calls.
 * At run time the platform's own ITelephony is loaded, and recent Android no longer has them.
 */
package com.android.internal.telephony;

/**
 * Unlike the platform's generated interface, this one extends no IInterface and declares no Stub
 * class.
 */
public interface ITelephony {
    boolean endCall();

    void answerRingingCall();

    void silenceRinger();
}

/*
 * Robolectric tests drive the sign-in screen through its form, a saved session, a refused or
 * unreachable server and a screen recreation, checking what it stores, shows and starts next. Each
 * test waits on polled conditions rather than fixed delays. Success means the next started
 * activity is the scanner while the sign-in activity finishes. Tests that break the connection
 * close a silent server socket at a chosen moment, so the order of steps inside them matters.
 */
package com.eltelor.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.eltelor.events.core.UserPref;
import com.eltelor.events.core.contracts.ApiContracts;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

public class LoginTest extends StandInTest {

    /**
     * Peeking in the wait leaves the intent queued, so getNextStartedActivity can then consume it;
     * the target must be the scanner and the sign-in screen must be finishing.
     */
    private Intent awaitScanner(Activity login) throws Exception {
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        return next;
    }

    /**
     * An empty or null result means the field currently shows no error.
     */
    private static CharSequence error(Activity activity, int layout) {
        return ((TextInputLayout) activity.findViewById(layout)).getError();
    }

    @Test
    public void signInByHandOpensScannerWithTheEvent() throws Exception {
        Activity login = launch();
        type(login, R.id.username, "gate1");
        type(login, R.id.password, "pass1");
        login.findViewById(R.id.button).performClick();

        Intent next = awaitScanner(login);
        // These credentials are written only by a successful manual sign-in.
        assertEquals("gate1", UserPref.sharedPrefs(app).getString(UserPref.USERNAME, ""));
        assertEquals("pass1", UserPref.sharedPrefs(app).getString(UserPref.PASSWORD, ""));
        // The scanner is built from the very intent the sign-in sent, so the names it shows are
        // checked against what sign-in handed on.
        Activity scanner = Robolectric.buildActivity(ScannerActivity.class, next).setup().get();
        assertEquals("City Music Festival", text(scanner, R.id.event_name));
        assertEquals("Day 1", text(scanner, R.id.sub_event_name));
        assertTrue(shown(scanner, R.id.enter_ticket_constraint));
    }

    @Test
    public void signInFormAsksForEachFieldAndRefusesAWrongPassword() throws Exception {
        Activity login = launch();
        // With both fields empty, only the username error is asserted; the password error is
        // checked only after the username is filled.
        login.findViewById(R.id.button).performClick();
        assertEquals("Enter Username", error(login, R.id.username_layout));
        type(login, R.id.username, "gate1");
        // Typing alone clears the username error, with no further click.
        assertTrue(TextUtils.isEmpty(error(login, R.id.username_layout)));

        login.findViewById(R.id.button).performClick();
        assertEquals("Enter Password", error(login, R.id.password_layout));

        type(login, R.id.password, "wrong");
        login.findViewById(R.id.button).performClick();
        waitFor(() -> "Invalid Username or Password".equals(ShadowToast.getTextOfLatestToast()));
        // A refused password starts no activity and leaves the stored username empty.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", UserPref.sharedPrefs(app).getString(UserPref.USERNAME, ""));
    }

    @Test
    public void unreachableServerOffersRetryAndCancel() throws Exception {
        // Kept so the second attempt can be pointed back at the working server before Retry is
        // pressed.
        String liveUrl = ApiContracts.baseUrl;
        // A port that was listening and is now closed refuses the connection.
        silentServer().close();
        Activity login = launch();
        type(login, R.id.username, "gate1");
        type(login, R.id.password, "pass1");

        login.findViewById(R.id.button).performClick();
        // With null as previous, any showing alert that is not a progress dialog counts as the
        // first error dialog.
        AlertDialog first = awaitErrorDialog(null);
        // The negative button drops the attempt with a toast and keeps the user on the form.
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> "Login not successful".equals(ShadowToast.getTextOfLatestToast()));

        login.findViewById(R.id.button).performClick();
        // Passing the first dialog makes the wait ignore it, so only a fresh dialog from this
        // second click counts.
        AlertDialog second = awaitErrorDialog(first);
        // Restored before Retry so the retried request reaches the live server and the scanner
        // opens.
        ApiContracts.baseUrl = liveUrl;
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitScanner(login);
    }

    @Test
    public void recreatedScreenShowsOneFormAndDropsThePendingSignIn() throws Exception {
        ServerSocket silent = silentServer();
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        type(screen.get(), R.id.username, "gate1");
        type(screen.get(), R.id.password, "pass1");
        screen.get().findViewById(R.id.button).performClick();
        // Captured before recreate so the check below is on the dialog the original instance
        // showed.
        Dialog progress = ShadowDialog.getLatestDialog();
        screen.recreate();
        silent.close();
        // Closing the silent server only after recreation makes the pending request fail against
        // the new instance; the old dialog must be gone and exactly one fragment attached.
        settle();
        assertFalse(progress.isShowing());
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
    }

    /**
     * ProgressDialog is excluded because it is itself an AlertDialog, so the sign-in spinner would
     * otherwise satisfy the wait.
     */
    private static AlertDialog awaitErrorDialog(AlertDialog previous) throws Exception {
        waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != previous && !(dialog instanceof ProgressDialog) && dialog.isShowing();
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void savedSessionSignsInAgainOnLaunch() throws Exception {
        UserPref.setUserSessionData(app, "gate2", "pass2");
        // Only create() runs, so the progress bar is checked before the activity resumes; no
        // fields are typed, so the saved session alone drives sign-in.
        Activity login = Robolectric.buildActivity(LoginActivity.class).create().get();
        assertTrue(shown(login, R.id.progress_bar));
        Intent next = awaitScanner(login);
        assertEquals("Harbour Food Fair", next.getStringExtra("Event"));
        assertEquals("Evening", next.getStringExtra("SubEvent"));
    }

    @Test
    public void refusedSavedSessionFallsBackToTheForm() throws Exception {
        UserPref.setUserSessionData(app, "gate2", "old-password");
        Activity login = launch();
        // The form's layout appears only once the refused session is handled, so its presence
        // marks that the fallback has run.
        waitFor(() -> login.findViewById(R.id.username_layout) != null);
        assertEquals("Invalid Username or Password", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(login, R.id.progress_bar));
        assertFalse(login.isFinishing());
        assertNotNull(login.findViewById(R.id.button));

        // Sent to the background before the server fails, it still falls back to the form.
        ServerSocket silent = silentServer();
        // Paused and stopped before the silent server closes, so the failure arrives while the
        // activity is in the background.
        LoginActivity stopped = Robolectric.buildActivity(LoginActivity.class).setup().pause().stop().get();
        silent.close();
        // The fallback counts as done once a fragment sits in frame_layout despite the stopped
        // state.
        waitFor(() -> stopped.getSupportFragmentManager().findFragmentById(R.id.frame_layout) != null);
    }
}

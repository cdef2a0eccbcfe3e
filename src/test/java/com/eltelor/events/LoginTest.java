package com.eltelor.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.eltelor.events.core.UserPref;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends StandInTest {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void signInByHandOpensScannerWithTheEvent() throws Exception {
        Activity login = launch();
        type(login, R.id.username, "gate1");
        type(login, R.id.password, "pass1");
        login.findViewById(R.id.button).performClick();

        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("gate1", UserPref.sharedPrefs(app).getString(UserPref.USERNAME, ""));
        assertEquals("pass1", UserPref.sharedPrefs(app).getString(UserPref.PASSWORD, ""));

        Activity scanner = Robolectric.buildActivity(ScannerActivity.class, next).setup().get();
        assertEquals("City Music Festival", ((TextView) scanner.findViewById(R.id.event_name)).getText().toString());
        assertEquals("Day 1", ((TextView) scanner.findViewById(R.id.sub_event_name)).getText().toString());
    }
}

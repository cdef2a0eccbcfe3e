/*
 * Decides at startup whether to show a login form or log in again with the credentials UserPref
 * already holds. onCreate loads the saved session, then either adds LoginFragment or calls
 * autoLogin, which sends the stored user name and password through TicketRequest.login. A "000"
 * code saves the credentials again and opens ScannerActivity with Event and SubEvent strings; any
 * other answer or error shows a toast and falls back to the form. The pending request lives in a
 * CompositeDisposable that onDestroy disposes.
 */
package com.eltelor.events;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.eltelor.events.Fragments.LoginFragment;
import com.eltelor.events.core.UserPref;
import com.eltelor.events.core.requests.TicketRequest;
import com.eltelor.events.utils.JsonUtils;
import com.eltelor.events.utils.ui.Toastify;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

public class LoginActivity extends AppCompatActivity {

    ProgressBar progressBar;

    private final CompositeDisposable requests = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        progressBar = findViewById(R.id.progress_bar);
        // Runs before the userName check below, which reads UserPref's static fields rather than
        // the preferences themselves.
        UserPref.getUserSessionData(this);
        // A form restored with the screen (after a rotation, say) stays the only one.
        if (getSupportFragmentManager().findFragmentById(R.id.frame_layout) != null) {
            return;
        }
        if(UserPref.userName.isEmpty()){
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_layout,new LoginFragment())
                    .commit();
        }else {
            autoLogin();
        }
    }

    private void autoLogin() {
        progressBar.setVisibility(View.VISIBLE);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("UserName", UserPref.userName);
        jsonObject.addProperty("Password", UserPref.password);
        // subscribeWith returns the observer itself, a Disposable, so it can be added to the set
        // that onDestroy clears.
        requests.add(TicketRequest.login(LoginActivity.this, jsonObject).subscribeWith(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject result) {
                progressBar.setVisibility(View.GONE);
                // Only the exact string "000" counts as success; any other code, such as "001",
                // lands in the else branch and reopens the form.
                if (result.get("Code").getAsString().equals("000")) {
                    UserPref.setUserSessionData(getApplicationContext(), UserPref.userName,
                            UserPref.password);
                    Intent intent = new Intent(getApplicationContext(), ScannerActivity.class);
                    Bundle bundle = new Bundle();
                    // The empty-string default means ScannerActivity always gets a string even
                    // when the reply has no Event.
                    bundle.putString("Event", JsonUtils.safeString(result.get("Event"), ""));
                    bundle.putString("SubEvent", JsonUtils.safeString(result.get("SubEvent"), ""));
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // Finishing means Back from the scanner leaves the app instead of returning to
                    // this screen.
                    finish();
                } else {
                    Toastify.show(LoginActivity.this,"Invalid Username or Password");
                    // The reply can arrive after the activity saved its state, when a plain commit
                    // would throw IllegalStateException.
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.frame_layout,new LoginFragment())
                            .commitAllowingStateLoss();
                }
            }

            @Override
            public void onError(Throwable e) {
                Toastify.show(LoginActivity.this,e.getMessage());
                progressBar.setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.frame_layout,new LoginFragment())
                        .commitAllowingStateLoss();
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An answer that comes after the screen is gone has nothing left to show.
        requests.dispose();
    }
}

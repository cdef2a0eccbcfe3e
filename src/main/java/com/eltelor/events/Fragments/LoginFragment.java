/*
 * Collects a user name and password, checks that both are filled in, and posts them as a JSON
 * object through TicketRequest.login while a non-cancelable progress dialog blocks the screen. A
 * reply whose "Code" is "000" saves the credentials through UserPref, opens ScannerActivity with
 * the reply's Event and SubEvent values, and finishes the host activity. Any other code shows a
 * toast. Request failures go to ExceptionHandler, whose retry choice reruns the whole login.
 * Subscriptions live in one CompositeDisposable, which is disposed together with the dialog when
 * the fragment is destroyed.
 */
package com.eltelor.events.Fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.eltelor.events.R;
import com.eltelor.events.ScannerActivity;
import com.eltelor.events.core.UserPref;
import com.eltelor.events.core.requests.TicketRequest;
import com.eltelor.events.utils.ExceptionHandler;
import com.eltelor.events.utils.JsonUtils;
import com.eltelor.events.utils.KeyboardUtils;
import com.eltelor.events.utils.ui.Toastify;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

public class LoginFragment  extends Fragment {

    private Button login;
    private TextInputLayout userNameLayout,passwordLayout;
    private TextInputEditText userName,password;
    /**
     * Built once in onCreateView and reused by every attempt, retries included, so each show is
     * paired with a dismiss in the observer.
     */
    private ProgressDialog progressDialog;
    /**
     * Final, so onDestroy disposes the same container that handleLogin adds to.
     */
    private final CompositeDisposable requests = new CompositeDisposable();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_fragment, null);

        userNameLayout = view.findViewById(R.id.username_layout);
        userName  = view.findViewById(R.id.username);
        passwordLayout = view.findViewById(R.id.password_layout);
        password = view.findViewById(R.id.password);
        login = view.findViewById(R.id.button);

        textWatcher(userNameLayout,userName);
        textWatcher(passwordLayout,password);

        // The username is checked first, so when both fields are empty only its error appears.
        // Text made only of spaces is not empty and passes.
        login.setOnClickListener(view1 -> {
            if (userName.getText().toString().isEmpty()) {
                userNameLayout.setError("Enter Username");
            }else if (password.getText().toString().isEmpty()){
                passwordLayout.setError("Enter Password");
            }else{
                handleLogin();
            }
        });
        // Built before the view is returned, so the dialog exists before any click can reach
        // handleLogin.
        createProgressDialog();
        return view;
    }

    /**
     * Any edit clears the error that the click handler set on this field's layout. The other two
     * callbacks do nothing.
     */
    private void textWatcher(TextInputLayout layout, TextInputEditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                layout.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private  void createProgressDialog(){
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle("Loading");
        progressDialog.setMessage("Please Wait...");
        progressDialog.setCancelable(false);
    }


    private void handleLogin() {
        KeyboardUtils.hideKeyboard(getActivity());
        JsonObject data = new JsonObject();
        // Shown before the request is sent and dismissed in both onNext and onError, so each
        // outcome releases the non-cancelable dialog.
        progressDialog.show();

        data.addProperty("UserName", userName.getText().toString());
        data.addProperty("Password", password.getText().toString());

        // subscribeWith returns the observer itself, which lets the subscription be added to
        // requests for disposal.
        requests.add(TicketRequest.login(getContext(), data).subscribeWith(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject value) {
                Log.e("Hello Error",value.toString());
                progressDialog.dismiss();
                // Only the exact string "000" leads on. A reply carrying "001", for example, takes
                // the toast branch.
                if (value.get("Code").getAsString().equals("000")){
                    // The fields are read again when the reply arrives rather than taken from
                    // data.
                    UserPref.setUserSessionData(getContext(),userName.getText().toString(),password.getText().toString());
                    Intent intent = new Intent(getContext(), ScannerActivity.class);
                    Bundle bundle = new Bundle();
                    // An empty string is passed as the fallback for each extra.
                    bundle.putString("Event", JsonUtils.safeString(value.get("Event"), ""));
                    bundle.putString("SubEvent", JsonUtils.safeString(value.get("SubEvent"), ""));
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // Finishing the host activity removes the login screen, so pressing back in
                    // the scanner does not return here.
                    getActivity().finish();
                }else{
                    Toastify.show(getContext(),"Invalid Username or Password");
                }
            }

            @Override
            public void onError(Throwable e) {
                progressDialog.dismiss();
                // RETRY calls handleLogin again, which hides the keyboard, reshows the dialog and
                // sends the current field values. CANCEL shows a toast. Any other result does
                // nothing here.
                ExceptionHandler.handleException(getActivity(), e, result -> {
                    if (result == ExceptionHandler.RETRY) {
                        handleLogin();
                    } else if (result == ExceptionHandler.CANCEL) {
                        Toastify.show(getContext(), "Login not successful");
                    }
                });
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A sign-in still pending when the form goes away must not answer into it.
        requests.dispose();
        // Removes a dialog that is still showing for an attempt whose callbacks were just
        // disposed.
        progressDialog.dismiss();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 11 is handled. Empty grantResults counts as denied. On a grant,
        // ScannerActivity starts without the Event and SubEvent extras that the login path
        // supplies.
        switch (requestCode) {
            case 11:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(getContext(), ScannerActivity.class));
                    getActivity().finish();
                } else {
                    Toast.makeText(getContext(), "Permission is denied", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }



}

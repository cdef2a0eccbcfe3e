/*
 * Runs a ticket gate screen: a ZXing camera view or a typed number feeds a ticket number to a
 * server check through TicketRequest, and the answer is shown as a valid panel with detail rows or
 * as an invalid panel with the server's Message. From the valid panel, Confirm sends a check-in,
 * or for multiple-entry tickets first asks Entry or Exit and sends that as Remarks. The key and
 * values lists are refilled on each successful check and read by the inner RecyclerAdapter. The
 * camera is stopped while a check runs and restarted by the buttons that leave the result panels.
 * Every subscription goes into one CompositeDisposable that onDestroy disposes, and a network
 * error restarts the activity with its original intent.
 */
package com.eltelor.events;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.Result;
import com.eltelor.events.core.UserPref;
import com.eltelor.events.core.requests.TicketRequest;
import com.eltelor.events.utils.JsonUtils;
import com.eltelor.events.utils.KeyboardUtils;
import com.eltelor.events.utils.ui.Toastify;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Registered as the scanner's result handler in onResume, so decoded codes arrive in handleResult.
 */
public class ScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    private ConstraintLayout inputConstraint;

    private TextView successTextView, pausedCameraMessage, nameTextView, ticketCategoryTextView, ticketNumberTextView;

    private EditText ticketNumber;

    private View mNoCameraView;

    private TextView ticketPriceTextView, blockNumberTextView, mobileNumberTextView;

    private Button confirm, ok, invalid_ok;

    private Toolbar toolbar;

    private ImageView flash, flashOff;

    /**
     * Last decoded text, written in handleResult. Being static, its value carries over to a
     * restarted instance until the next scan.
     */
    public static String confirmBarCode = "";

    /**
     * Taken from IsMultipleEntry on each successful check; it decides whether Confirm opens the
     * Entry/Exit dialog or confirms directly.
     */
    private boolean isMultipleEntry = false;

    ZXingScannerView mScannerView;

    private ConstraintLayout validConstraint;

    private ConstraintLayout bottomsheet_constraint;

    private TextView changeCameraStatus;

    private TextView tapToFocus, invalidTextView;

    private ConstraintLayout invalidConstraint;

    private Button openCamera, nextTicket;

    private Button cancel;

    private TextView eventNameView, subEventView;

    private String eventName, subEventName;

    private String accessToken;

    /**
     * Set to "Entry" or "Exit" by the dialog in showAlertOptions and sent as Remarks by
     * confirmMultipleTicket; static, so it keeps the last choice.
     */
    public static String remarks = "";

    private ConstraintLayout ticketInfoLayout, bottomsheetOne;

    private CoordinatorLayout coordinatorLayout;

    ProgressDialog progressDialog;
    /**
     * key and values are parallel row lists for the grid: index i of key is the label for index i
     * of values. requestCheckBarCode replaces both with new lists before each check.
     */
    ArrayList<String> key = new ArrayList<String>();
    ArrayList<String> values = new ArrayList<String>();
    RecyclerView recyclerView;
    ImageButton menu;
    /**
     * Created once in initViews and set on recyclerView again after each successful check.
     */
    RecyclerAdapter adapter;

    /**
     * Holds the 15-minute restart posted in onCreate; onDestroy removes its callbacks.
     */
    Handler handler;
    Runnable runnable;
    /**
     * Kept so the action bar items in onOptionsItemSelected go through the same switch as the
     * popup menu.
     */
    PopupMenu.OnMenuItemClickListener menuItemClickListener;
    /**
     * Collects the validate and confirm subscriptions so onDestroy can dispose them together.
     */
    private final CompositeDisposable requests = new CompositeDisposable();
    private BottomSheetBehavior mBottomSheetBehavior;

    /**
     * Order matters: views must exist before the listeners are wired, and the progress dialog must
     * exist before any request can be started. The permission request is asynchronous, so its
     * result only reaches onRequestPermissionsResult after the views are set up.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkCameraPermission();

        setContentView(R.layout.fragment_verify_ticket);
        initViews();
        setUpToolbar();
        loadUserSession();
        createProgressDialog();



        // Restart the activity after 15 minutes
        handler = new Handler();
        // 900000 ms is 15 minutes. Restarting with getIntent() reuses the same extras, so the
        // Event and SubEvent names reappear after the restart.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        }, 900000);


        // An empty field only shows a toast. Otherwise the typed number is checked the same way as
        // a scanned one.
        confirm.setOnClickListener( view ->
        {if (ticketNumber.getText().toString().isEmpty()) {
            Toastify.show(this, "Please enter ticket number");
        } else {
            requestCheckBarCode();
        }
        });
        // Leaves the invalid panel. It restarts the camera that requestCheckBarCode stopped,
        // re-enables the camera toggle and clears the field for the next ticket.
        invalid_ok.setOnClickListener( view ->
        { invalidConstraint.setVisibility(View.GONE);
        inputConstraint.setVisibility(View.VISIBLE);
        mScannerView.startCamera();
        mScannerView.setAutoFocus(true);
        changeCameraStatus.setEnabled(true);
        ticketNumber.setText("");
        });

        // Shown only after a confirm is sent. The field was already cleared at that point, so this
        // button only swaps panels and restarts the camera.
        nextTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validConstraint.setVisibility(View.GONE);
                inputConstraint.setVisibility(View.VISIBLE);
                nextTicket.setVisibility(View.GONE);
                mScannerView.startCamera();
                mScannerView.setAutoFocus(true);
                changeCameraStatus.setEnabled(true);
            }
        });
        // Acts only while the label is "Confirm", which requestCheckBarCode sets on a valid
        // answer. After a confirm succeeds the label becomes "Next Ticket" and the button is
        // hidden.
        ok.setOnClickListener( view ->
        {   if(ok.getText().equals("Confirm")) { if(isMultipleEntry){
            showAlertOptions();
        }
        else{confirmTicket();
            cancel.setVisibility(View.GONE);
            ok.setVisibility(View.GONE);
            nextTicket.setVisibility(View.VISIBLE);
            ticketNumber.setText("");
        }}

        });
        new KeyboardUtils(this, bottomsheet_constraint);
    }
    /**
     * Sets the toolbar as the action bar only when the layout provides one.
     */
    private void setUpToolbar(){
        if (toolbar!=null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("Ticket Verifier");

        }
    }

    /**
     * Returning true makes the inflated menu visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * onMenuItemClick returns false for every item, so the returned value comes from super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's items share their ids with the popup's and do the same.
        return menuItemClickListener.onMenuItemClick(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {

        super.onStart();

    }


    /**
     * Requires setContentView to have run. It also requires the launching intent to carry Event
     * and SubEvent string extras, because the bundle and both strings are used without null
     * checks.
     */
    private void initViews() {

        menu=findViewById(R.id.menu_button);

        mScannerView = findViewById(R.id.scanner_view);

        bottomsheetOne = findViewById(R.id.coordinator);

        confirm = findViewById(R.id.confirm_button);

        ticketNumber = findViewById(R.id.ticket_number);

        inputConstraint = findViewById(R.id.enter_ticket_constraint);

        ticketInfoLayout = findViewById(R.id.ticket_info_layout);

        validConstraint = findViewById(R.id.valid_constraint);

        bottomsheet_constraint = findViewById(R.id.coordinator);

        invalidConstraint = findViewById(R.id.invalid_constraint);

        toolbar = findViewById(R.id.toolbar);

        mNoCameraView = findViewById(R.id.no_camera_view);

        eventNameView = findViewById(R.id.event_name);

        subEventView = findViewById(R.id.sub_event_name);

        ok = findViewById(R.id.ok);

        pausedCameraMessage = findViewById(R.id.paused_camera_message);

        invalid_ok = findViewById(R.id.ok_failure);

        successTextView = findViewById(R.id.valid);

        tapToFocus = findViewById(R.id.tap_to_focus);

        invalidTextView = findViewById(R.id.invalid);

        ticketNumberTextView = findViewById(R.id.ticket_number_text_view);

        ticketPriceTextView = findViewById(R.id.ticket_price_text_view);

        ticketCategoryTextView = findViewById(R.id.ticket_type_text_view);

        nameTextView = findViewById(R.id.name_text_view);

        blockNumberTextView = findViewById(R.id.block_number);

        mobileNumberTextView = findViewById(R.id.mobile_number);

        flash = findViewById(R.id.flash_on);

        flashOff = findViewById(R.id.flash_off);

        changeCameraStatus = findViewById(R.id.show_camera_status);

        openCamera = findViewById(R.id.open_camera);

        cancel = findViewById(R.id.cancel);

        nextTicket=findViewById(R.id.next_ticket_btn);

        // Asks for camera permission again. If permission is already granted,
        // checkCameraPermission does nothing.
        openCamera.setOnClickListener( view ->
        { checkCameraPermission(); });

        recyclerView=findViewById(R.id.recycler_view);
        adapter=new RecyclerAdapter();


        // Anchored to the menu button and built from the same menu resource as the action bar, so
        // both menus offer the same ids.
        PopupMenu popup = new PopupMenu(getApplicationContext(), menu);
        //Inflating the Popup using xml file
        popup.getMenuInflater().inflate(R.menu.main_menu, popup.getMenu());

        menu.setOnClickListener( view ->
        { popup.show();//showing popup menu
        });
        // Assigning the field inside the call makes the popup and the action bar share this one
        // listener instance.
        popup.setOnMenuItemClickListener(menuItemClickListener = new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // Clears the stored session, opens the login screen and finishes, so Back does
                    // not return to the scanner.
                    case R.id.logout:

                        UserPref.clearUserSession(getApplicationContext());
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                    // Performs the same restart as the 15-minute timer: it finishes and relaunches
                    // with the current intent.
                    case R.id.restart_app:

                        Intent intent1 = getIntent();
                        finish();
                        startActivity(intent1) ;

                        break;
                }
                return false;
            }
        });


        // An empty string hides the matching header view. For example, Event "Final" with SubEvent
        // "" shows only the event name.
        Bundle bundle = getIntent().getExtras();

        eventName = bundle.getString("Event");
        subEventName = bundle.getString("SubEvent");
        if (eventName.length() > 0) {
            eventNameView.setVisibility(View.VISIBLE);
            eventNameView.setText(eventName);
        } else {
            eventNameView.setVisibility(View.GONE);
        }
        if (subEventName.length() > 0) {
            subEventView.setVisibility(View.VISIBLE);
            subEventView.setText(subEventName);
        } else {
            subEventView.setVisibility(View.GONE);
        }


        // Drops a validated ticket without confirming it. It restores the input panel and restarts
        // the camera in the same way as invalid_ok.
        cancel.setOnClickListener(view ->
        {
            validConstraint.setVisibility(View.GONE);
            inputConstraint.setVisibility(View.VISIBLE);
            changeCameraStatus.setEnabled(true);
            mScannerView.startCamera();
            mScannerView.setAutoFocus(true);
            ticketNumber.setText("");
        });
        try{
        // The label names what the next tap will do. "ON" means the camera is stopped, and a tap
        // starts it and changes the label to "OFF". onResume sets "OFF" because it starts the
        // camera. The flash buttons are disabled while the camera is stopped.
        changeCameraStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ((changeCameraStatus.getText().equals("ON"))) {
                    changeCameraStatus.setText("OFF");
                    mScannerView.startCamera();
                    mScannerView.setAutoFocus(true);
                    pausedCameraMessage.setVisibility(View.GONE);
                    flash.setEnabled(true);
                    flashOff.setEnabled(true);
                } else {

                    changeCameraStatus.setText("ON");
                    mScannerView.stopCamera();
                    pausedCameraMessage.setVisibility(View.VISIBLE);
                    flash.setEnabled(false);
                    flashOff.setEnabled(false);

                }
            }
        });  }catch(Exception e){e.printStackTrace(); }

        // Turns autofocus off, then back on 1000 ms later through a Handler on the main thread.
        tapToFocus.setOnClickListener( view ->
        { mScannerView.setAutoFocus(false);
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScannerView.setAutoFocus(true);
                }
            }, 1000);

        });
       try{
        // The flash view turns the torch off and swaps to flashOff. flashOff turns the torch on
        // and disables the camera toggle, so the camera cannot be stopped while the torch is lit.
        flash.setOnClickListener(view ->

        {
            flash.setVisibility(View.GONE);

            flashOff.setVisibility(View.VISIBLE);
            mScannerView.setFlash(false);
            changeCameraStatus.setEnabled(true);
        });
        flashOff.setOnClickListener(view ->

        {

            flashOff.setVisibility(View.GONE);

            flash.setVisibility(View.VISIBLE);
            mScannerView.setFlash(true);
            changeCameraStatus.setEnabled(false);
        }); }catch(Exception e){e.printStackTrace(); }

    }
    /**
     * Request code 11 is the value matched in onRequestPermissionsResult. When permission is
     * already held, no request is made and onResume starts the camera.
     */
    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 11);
        }
    }

    /**
     * Not cancelable, so it stays up until the request's onNext or onError dismisses it.
     */
    private void createProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading");
        progressDialog.setMessage("Please Wait...");
        progressDialog.setCancelable(false);
    }


    private void loadUserSession() {
        UserPref.getUserSessionData(this);
    }


    /**
     * The tapped index selects "Entry" or "Exit", for example which=1 gives "Exit". Closing the
     * dialog without a choice sends nothing and leaves ok and cancel visible.
     */
    private void showAlertOptions(){
        final CharSequence[] options={"Entry","Exit"};
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        builder.setTitle("Pick any one");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                        remarks=options[which].toString();
                        Log.d("REMARKS" , "remarks is"+remarks);
                        confirmMultipleTicket();
                        cancel.setVisibility(View.GONE);
                        ok.setVisibility(View.GONE);
                        nextTicket.setVisibility(View.VISIBLE);
                        ticketNumber.setText("");
                    }


        });
        builder.show();}


    /**
     * Same request as confirmTicket plus Remarks. A Code of "000" is handled as success; any other
     * code shows the server's Message on the invalid panel.
     */
    private void confirmMultipleTicket(){
        progressDialog.show();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("TicketNumber", ticketNumber.getText().toString());
        jsonObject.addProperty("UserName", UserPref.userName);
        jsonObject.addProperty("Password", UserPref.password);
        jsonObject.addProperty("Remarks", remarks);
        requests.add(TicketRequest.eventCheckInMultipleConfirm(this, jsonObject).subscribeWith(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                progressDialog.dismiss();
                // On success the detail rows are hidden and "Ticket Confirmed" is shown in their
                // place. The nextTicket button, made visible when the confirm was sent, leads back
                // to scanning.
                if(jsonObject.get("Code").getAsString().equals("000")){
                    ticketInfoLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    successTextView.setVisibility(View.VISIBLE);
                    successTextView.setText("Ticket Confirmed");
                    ok.setText("Next Ticket");
                }else{
                    // The invalid panel's button then reads "Try Again", and its click returns to
                    // the input panel with the camera running.
                    validConstraint.setVisibility(View.GONE);
                    invalidConstraint.setVisibility(View.VISIBLE);
                    invalid_ok.setText("Try Again");
                    invalidTextView.setText(jsonObject.get("Message").getAsString());
                }

            }

            @Override
            public void onError(Throwable e) {
                progressDialog.dismiss();
                Toastify.show(ScannerActivity.this , e.getMessage());
                // A network failure discards the screen's state by relaunching with the same
                // intent.
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }

            @Override
            public void onComplete() {

            }
        }));
    }


    /**
     * Sends the typed or scanned number with the session credentials from UserPref. The response
     * is handled exactly as in confirmMultipleTicket.
     */
    private void confirmTicket() {
        progressDialog.show();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("TicketNumber", ticketNumber.getText().toString());
        jsonObject.addProperty("UserName", UserPref.userName);
        jsonObject.addProperty("Password", UserPref.password);
        requests.add(TicketRequest.eventCheckInConfirm(this, jsonObject).subscribeWith(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                progressDialog.dismiss();
                if(jsonObject.get("Code").getAsString().equals("000")){
                    ticketInfoLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    successTextView.setVisibility(View.VISIBLE);
                    successTextView.setText("Ticket Confirmed");
                    ok.setText("Next Ticket");
                }else{
                    validConstraint.setVisibility(View.GONE);
                    invalidConstraint.setVisibility(View.VISIBLE);
                    invalid_ok.setText("Try Again");
                    invalidTextView.setText(jsonObject.get("Message").getAsString());
                }

            }

            @Override
            public void onError(Throwable e) {
                progressDialog.dismiss();
                Toastify.show(ScannerActivity.this , e.getMessage());
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    /**
     * Runs after onCreate and after each return to the screen. It restarts the camera even while a
     * validated ticket is shown, which is why handleResult ignores scans in that state.
     */
    @Override
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
        mScannerView.setAutoFocus(true);
        changeCameraStatus.setText("OFF");
        pausedCameraMessage.setVisibility(View.GONE);
    }

    /**
     * Releases the camera whenever the screen is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mScannerView.stopCamera();
        // A closed scanner (logged out or restarted) must not reopen 15 minutes later, nor show
        // or act on an answer that comes after it is gone.
        handler.removeCallbacksAndMessages(null);
        requests.dispose();
        // Dismissing the dialog keeps its window from staying attached to the finished activity.
        progressDialog.dismiss();
    }

    /**
     * Called by the scanner for each decoded code. The decoded text is kept in the static
     * confirmBarCode and fills the ticket field unless a checked ticket is on screen.
     */
    @Override
    public void handleResult(Result rawResult) {
        // Re-arms the scanner so that a later code is delivered again. requestCheckBarCode stops
        // the camera right after a scan that starts a check.
        mScannerView.resumeCameraPreview(this);
        // A new scan closes an invalid result and goes back to the input panel.
        if (invalidConstraint.getVisibility() == View.VISIBLE) {
            invalidConstraint.setVisibility(View.GONE);
            inputConstraint.setVisibility(View.VISIBLE);
        }
        confirmBarCode = rawResult.getText();

        // While a validated ticket is on screen, new scans leave the field, which Confirm sends,
        // and send no request.
        if (validConstraint.getVisibility() != View.VISIBLE) {
            // requestCheckBarCode reads ticketNumber, so the field must be filled first.
            ticketNumber.setText(confirmBarCode);
            requestCheckBarCode();
        }

    }

    /**
     * Stops the camera and disables its toggle so no further scan can start a second check while
     * this one runs. The camera stays stopped afterwards until invalid_ok, cancel or nextTicket
     * restarts it.
     */
    private void requestCheckBarCode() {
        mScannerView.stopCamera();
        changeCameraStatus.setEnabled(false);
        progressDialog.show();
        // New lists instead of clear(). The adapter reads these fields at bind time, so it picks
        // up the new lists.
        key= new ArrayList<String>();
        values= new ArrayList<String>();
        KeyboardUtils.hideKeyboard(this);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("UserName", UserPref.userName);
        jsonObject.addProperty("Password", UserPref.password);
        jsonObject.addProperty("TicketNumber", ticketNumber.getText().toString());
        requests.add(TicketRequest.eventCheckInValidate(this, jsonObject).subscribeWith(new DisposableObserver<JsonObject>() {
            @Override
            public void onNext(JsonObject jsonObject) {
                progressDialog.dismiss();
                Log.e("JsonData", jsonObject.toString());
                if (jsonObject.get("Code").getAsString().equals("000")) {
                    inputConstraint.setVisibility(View.GONE);
                    validConstraint.setVisibility(View.VISIBLE);
                    ticketInfoLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    successTextView.setVisibility(View.GONE);
                    ok.setVisibility(View.VISIBLE);
                    cancel.setVisibility(View.VISIBLE);
                    // IsMultipleEntry must be present in every "000" answer, because getAsBoolean
                    // is called on it directly.
                    isMultipleEntry=(jsonObject.get("IsMultipleEntry").getAsBoolean());
                    Log.d("IS MULTIPLE ENTRY" , "isMultipleEntry"+isMultipleEntry);
                    // key and values are parallel lists and must stay the same length: each add to
                    // one is paired with an add to the other. SeatNo and Block rows are always
                    // added.
                    try {
                        // Example: SeatNo "A1", Category "", Amount "250", Block "B", TicketNumber
                        // "T9" and one ExtraField give five rows: Seat No., Amount (Rs.250),
                        // Block, Ticket Number and the extra. A "Category not Found" toast is
                        // shown instead of the Category row.
                        key.add("Seat No.");
                        values.add(JsonUtils.safeString(jsonObject.get("SeatNo"), ""));

                        // An empty, null or absent Category, Amount or TicketNumber skips its row
                        // and shows a toast instead.
                        if(!JsonUtils.safeString(jsonObject.get("Category"), "").isEmpty()){
                        key.add("Category");
                        values.add(JsonUtils.safeString(jsonObject.get("Category"), ""));}
                        else{Toast.makeText(ScannerActivity.this, "Category not Found", Toast.LENGTH_SHORT).show();}

                        if(!JsonUtils.safeString(jsonObject.get("Amount"), "").isEmpty()){
                        key.add("Amount");
                        values.add("Rs."+JsonUtils.safeString(jsonObject.get("Amount"), ""));}
                        else{Toast.makeText(ScannerActivity.this, "Amount not Found", Toast.LENGTH_SHORT).show();}


                        key.add("Block");
                        values.add(JsonUtils.safeString(jsonObject.get("Block"), ""));

                        if(!JsonUtils.safeString(jsonObject.get("TicketNumber"), "").isEmpty()){
                        key.add("Ticket Number");
                        values.add(JsonUtils.safeString(jsonObject.get("TicketNumber"), ""));}
                        else{Toast.makeText(ScannerActivity.this, "Ticket no not Found", Toast.LENGTH_SHORT).show();}
                    }
                    catch (Exception e)
                    {
                        // A failure here keeps the rows that were already added and continues with
                        // ExtraField.
                        Log.e("VolleyBall Ticket",e.toString());
                    }

                    // ExtraField must be an array. Each entry's Key and Value are appended after
                    // the fixed rows, so extras are listed last.
                    JsonArray extraData=jsonObject.getAsJsonArray("ExtraField");
                    recyclerView.setAdapter(adapter);
                    // Lays the rows out as a grid with two cells per row.
                    recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(),2));
                    for(JsonElement l:extraData){
                        JsonObject jo=l.getAsJsonObject();
                        key.add(JsonUtils.safeString(jo.get("Key"),""));
                        values.add(JsonUtils.safeString(jo.get("Value"),""));

                    }

                    // Fills the separate detail views from the same response, independently of the
                    // grid rows.
                    ticketNumberTextView.setText(JsonUtils.safeString(jsonObject.get("SeatNo"), ""));
                    ticketCategoryTextView.setText(JsonUtils.safeString(jsonObject.get("Category"), ""));
                    ticketPriceTextView.setText("Rs."+JsonUtils.safeString(jsonObject.get("Amount"), ""));
                    nameTextView.setText(JsonUtils.safeString(jsonObject.get("Name"), ""));
                    blockNumberTextView.setText(JsonUtils.safeString(jsonObject.get("Block"), ""));
                    mobileNumberTextView.setText(JsonUtils.safeString(jsonObject.get("Mobile"), ""));
                    // This label is the value the ok listener checks before it confirms.
                    ok.setText("Confirm");
                } else {
                    // A rejected number shows the server's Message. The camera stays stopped until
                    // invalid_ok restarts it.
                    inputConstraint.setVisibility(View.GONE);
                    invalidConstraint.setVisibility(View.VISIBLE);
                    invalidTextView.setText(jsonObject.get("Message").getAsString());
                }

            }

            @Override
            public void onError(Throwable e) {
                progressDialog.dismiss();
                // The error is shown, then the activity relaunches with the same intent.
                Toastify.show(ScannerActivity.this, "Error Message "+e.getMessage());
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }

            @Override
            public void onComplete() {

            }
        }));

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 11 matches the code used in checkCameraPermission. An empty grantResults, as happens
        // when the request is interrupted, is handled as a denial.
        if (requestCode == 11) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // With permission granted, the scanner and flash button are shown and the camera
                // starts.
                mNoCameraView.setVisibility(View.GONE);
                mScannerView.setVisibility(View.VISIBLE);
                flash.setVisibility(View.VISIBLE);
                mScannerView.startCamera();
                mScannerView.setAutoFocus(true);
            } else {
                // A denial hides the scanner and flash button and shows the no-camera view. That
                // view's openCamera button can ask again.
                Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT).show();
                mNoCameraView.setVisibility(View.VISIBLE);
                mScannerView.stopCamera();
                mScannerView.setVisibility(View.GONE);
                flash.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Shows one label/value cell per entry in the outer key and values lists. The item count comes
     * from key, so values must be at least as long.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder>{

        /**
         * Each cell is inflated without attaching it to the parent; the RecyclerView attaches it
         * itself.
         */
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_layout,parent,false);
            return new ViewHolder(view);
        }

        /**
         * Reads the outer key and values fields at bind time, so cells show the lists from the
         * latest check.
         */
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.label.setText(key.get(position));
            holder.value.setText(values.get(position));

        }

        /**
         * The count comes from key alone, so values must have at least as many entries.
         */
        @Override
        public int getItemCount() {
            return key.size();
        }


        /**
         * Looks up the label and value views once per inflated cell, so binding does not search
         * the layout again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder
        {
            TextView label,value;
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                label=itemView.findViewById(R.id.header_layout);
                value=itemView.findViewById(R.id.text_view);
            }
        }
    }


}

/*
 * Drives ScannerActivity against the ticket server StandInTest starts: typed and scanned checks,
 * single and multiple entry, refusals, cancel, the menu's logout and restart, the fifteen-minute
 * restart, camera and flash toggles, the camera permission answer and the keyboard. open saves
 * gate1's session and starts the scanner with an event, as a sign-in would, and check types a
 * number and waits for a result panel. Each test gets a new server, so used tickets and who is
 * inside start empty but persist within the test, which the entry tests rely on.
 */
package com.eltelor.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.eltelor.events.core.UserPref;
import com.eltelor.events.utils.KeyboardUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ScannerTest extends StandInTest {

    /** The scanner as a sign-in by gate1 opens it. */
    private ActivityController<ScannerActivity> open() {
        // The logout case reads these prefs back as cleared.
        UserPref.setUserSessionData(app, "gate1", "pass1");
        // The Event and SubEvent extras are the keys LoginTest reads from the intent the login
        // screen starts.
        Intent intent = new Intent(app, ScannerActivity.class)
                .putExtra("Event", "City Music Festival").putExtra("SubEvent", "Day 1");
        return Robolectric.buildActivity(ScannerActivity.class, intent).setup();
    }

    private ScannerActivity scanner() {
        return open().get();
    }

    /**
     * Returns as soon as either result panel is shown, so a refusal also ends the wait; callers
     * assert which panel it was.
     */
    private static void check(Activity scanner, String ticketNumber) throws Exception {
        type(scanner, R.id.ticket_number, ticketNumber);
        scanner.findViewById(R.id.confirm_button).performClick();
        waitFor(() -> shown(scanner, R.id.valid_constraint) || shown(scanner, R.id.invalid_constraint));
    }

    /** The grid's cells as "label=value", bound by the app's own adapter. */
    private static List<String> grid(Activity scanner) {
        RecyclerView grid = scanner.findViewById(R.id.recycler_view);
        RecyclerView.Adapter adapter = grid.getAdapter();
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creating and binding a holder for each position reads every cell, including any the
            // RecyclerView hasn't laid out on screen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, 0);
            adapter.bindViewHolder(holder, i);
            // header_layout carries the label and text_view the value; T1002's first cell, for
            // example, reads Seat No.=B07.
            cells.add(((TextView) holder.itemView.findViewById(R.id.header_layout)).getText() + "="
                    + ((TextView) holder.itemView.findViewById(R.id.text_view)).getText());
        }
        return cells;
    }

    private static void awaitConfirmed(Activity scanner) throws Exception {
        waitFor(() -> shown(scanner, R.id.valid));
        // After confirming, ok is hidden even though its text has turned to Next Ticket;
        // next_ticket_btn takes its place.
        assertEquals("Ticket Confirmed", text(scanner, R.id.valid));
        assertEquals("Next Ticket", text(scanner, R.id.ok));
        assertFalse(shown(scanner, R.id.ok));
        assertTrue(shown(scanner, R.id.next_ticket_btn));
    }

    private static void assertRefused(Activity scanner, String message) throws Exception {
        waitFor(() -> shown(scanner, R.id.invalid_constraint));
        // The refusal panel shows the server's message as sent, with Try Again on ok_failure.
        assertEquals(message, text(scanner, R.id.invalid));
        assertEquals("Try Again", text(scanner, R.id.ok_failure));
    }

    private static void pick(String remarks) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Pick any one", shadowOf(dialog).getTitle().toString());
        // The dialog lists Entry first and Exit second; any other remarks choose the second item.
        shadowOf(dialog).clickOnItem(remarks.equals("Entry") ? 0 : 1);
    }

    @Test
    public void typedTicketShowsItsDetails() throws Exception {
        ScannerActivity scanner = scanner();
        check(scanner, "T1002");
        assertFalse(shown(scanner, R.id.enter_ticket_constraint));
        assertTrue(shown(scanner, R.id.valid_constraint));
        // The grid lists seat, category, amount, block and ticket number first, then Gate and
        // Meal.
        assertEquals(List.of("Seat No.=B07", "Category=Season Pass", "Amount=Rs.1500", "Block=B",
                "Ticket Number=T1002", "Gate=3", "Meal=Veg"), grid(scanner));
        assertEquals("Ravi Kumar", text(scanner, R.id.name_text_view));
        assertEquals("9800000002", text(scanner, R.id.mobile_number));
        // ticket_number_text_view holds the seat, B07, not the ticket number T1002.
        assertEquals("B07", text(scanner, R.id.ticket_number_text_view));
        assertEquals("Season Pass", text(scanner, R.id.ticket_type_text_view));
        assertEquals("Rs.1500", text(scanner, R.id.ticket_price_text_view));
        assertEquals("B", text(scanner, R.id.block_number));
        // Before confirming, ok reads Confirm; awaitConfirmed finds Next Ticket there afterwards.
        assertEquals("Confirm", text(scanner, R.id.ok));
    }

    @Test
    public void ticketCheckRefusesEmptyAndUnknownNumbersAndSkipsAnEmptyCategory() throws Exception {
        ScannerActivity scanner = scanner();
        scanner.findViewById(R.id.confirm_button).performClick();
        // An empty number gets a toast and no progress dialog; no dialog at all has appeared yet
        // in this test.
        assertEquals("Please enter ticket number", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        check(scanner, "T9999");
        // T9999 isn't in the server data, so CheckTicket answers Invalid ticket.
        assertEquals("Invalid ticket", text(scanner, R.id.invalid));
        scanner.findViewById(R.id.ok_failure).performClick();
        // Try Again returns to the entry panel with the number field cleared.
        assertTrue(shown(scanner, R.id.enter_ticket_constraint));
        assertFalse(shown(scanner, R.id.invalid_constraint));
        assertEquals("", text(scanner, R.id.ticket_number));

        check(scanner, "T1003");
        // A ticket without a category gives this toast and drops the Category cell: four cells
        // here against seven for T1002.
        assertEquals("Category not Found", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Seat No.=C01", "Amount=Rs.250", "Block=C", "Ticket Number=T1003"), grid(scanner));
    }

    @Test
    public void scannedTicketIsCheckedUnlessOneIsOnScreen() throws Exception {
        ScannerActivity scanner = scanner();
        // handleResult is called directly in place of a camera frame; the scanned text fills the
        // number field and is checked without a click.
        scanner.handleResult(new Result("T1001", null, null, BarcodeFormat.QR_CODE));
        assertEquals("T1001", text(scanner, R.id.ticket_number));
        waitFor(() -> shown(scanner, R.id.valid_constraint));
        assertEquals("Asha Rao", text(scanner, R.id.name_text_view));

        scanner.handleResult(new Result("T1002", null, null, BarcodeFormat.QR_CODE));
        // A scan that arrives while T1001's details are up is ignored: the field keeps T1001, and
        // after settling no late answer has replaced the name.
        assertEquals("T1001", text(scanner, R.id.ticket_number));
        settle();
        assertEquals("Asha Rao", text(scanner, R.id.name_text_view));
    }

    @Test
    public void recreatedScannerDropsThePendingCheck() throws Exception {
        // The silent port keeps the check pending until it is closed after the recreation.
        ServerSocket silent = silentServer();
        ActivityController<ScannerActivity> screen = open();
        type(screen.get(), R.id.ticket_number, "T1001");
        screen.get().findViewById(R.id.confirm_button).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        screen.recreate();
        silent.close();
        settle();
        assertFalse(progress.isShowing());
        // The failure of the dropped check must neither leave its dialog up nor start anything
        // from the recreated screen.
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }

    @Test
    public void singleEntryTicketIsConfirmedOnce() throws Exception {
        ScannerActivity first = scanner();
        // Both screens share one server, whose used set is filled only by ConfirmEntry, so both
        // checks pass.
        ScannerActivity second = scanner();
        check(first, "T1001");
        check(second, "T1001");

        first.findViewById(R.id.ok).performClick();
        awaitConfirmed(first);

        second.findViewById(R.id.ok).performClick();
        // The first confirm added T1001 to the used set, so ConfirmEntry refuses the second.
        assertRefused(second, "Ticket already used");
    }

    @Test
    public void multipleEntryTicketGoesInAndOut() throws Exception {
        ScannerActivity scanner = scanner();
        check(scanner, "T1002");
        scanner.findViewById(R.id.ok).performClick();
        // T1002 is a multiple-entry ticket, so confirming asks for Entry or Exit and the server
        // tracks who is inside.
        pick("Entry");
        awaitConfirmed(scanner);

        scanner.findViewById(R.id.next_ticket_btn).performClick();
        assertTrue(shown(scanner, R.id.enter_ticket_constraint));
        assertFalse(shown(scanner, R.id.next_ticket_btn));
        // CheckTicket still accepts T1002, because only single-entry confirms mark a ticket used.
        check(scanner, "T1002");
        assertTrue(scanner.findViewById(R.id.name_text_view).isShown());
        scanner.findViewById(R.id.ok).performClick();
        pick("Entry");
        // A second Entry without an Exit in between is refused, as the holder is still counted
        // inside.
        assertRefused(scanner, "Ticket holder is already inside");

        scanner.findViewById(R.id.ok_failure).performClick();
        check(scanner, "T1002");
        scanner.findViewById(R.id.ok).performClick();
        pick("Exit");
        // Exit removes T1002 from those inside, so it is confirmed.
        awaitConfirmed(scanner);
    }

    @Test
    public void cancelGoesBackToScanning() throws Exception {
        ScannerActivity scanner = scanner();
        check(scanner, "T1001");
        // While a ticket is on screen, the scanner view holds no camera.
        assertNull(cameraOf(scanner));
        scanner.findViewById(R.id.cancel).performClick();
        assertFalse(shown(scanner, R.id.valid_constraint));
        assertTrue(shown(scanner, R.id.enter_ticket_constraint));
        assertEquals("", text(scanner, R.id.ticket_number));
        // Cancel clears the ticket and brings the camera back after the click, hence the wait.
        waitFor(() -> cameraOf(scanner) != null);
    }

    @Test
    public void menuLogsOutOrRestarts() throws Exception {
        ActivityController<ScannerActivity> closed = open();
        ScannerActivity loggedOut = closed.get();
        loggedOut.findViewById(R.id.menu_button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());
        // The listener is invoked directly with the logout item, as tapping it in the popup would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.logout));
        assertTrue(loggedOut.isFinishing());
        assertEquals("", UserPref.sharedPrefs(app).getString(UserPref.USERNAME, ""));
        // Logout clears both stored credentials, which is why the login screen it starts shows the
        // form and not the saved-session progress bar.
        assertEquals("", UserPref.sharedPrefs(app).getString(UserPref.PASSWORD, ""));
        Intent next = shadowOf(loggedOut).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNotNull(login.findViewById(R.id.username_layout));
        assertFalse(shown(login, R.id.progress_bar));
        closed.pause().stop().destroy();
        // idleFor advances the main looper's clock fifteen minutes and runs what falls due; the
        // destroyed screen must start nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertNull(shadowOf(loggedOut).getNextStartedActivity());

        ScannerActivity scanner = scanner();
        scanner.findViewById(R.id.menu_button).performClick();
        popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.restart_app));
        assertTrue(scanner.isFinishing());
        assertRestartedWithTheEvent(scanner);

        ScannerActivity fromToolbar = scanner();
        // clickMenuItem goes through the options menu, the toolbar's route to the same restart.
        shadowOf(fromToolbar).clickMenuItem(R.id.restart_app);
        assertTrue(fromToolbar.isFinishing());
        assertRestartedWithTheEvent(fromToolbar);
    }

    private static void assertRestartedWithTheEvent(Activity scanner) {
        Intent next = shadowOf(scanner).getNextStartedActivity();
        // A restart relaunches ScannerActivity itself with the same event and sub-event.
        assertEquals(ScannerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("City Music Festival", next.getStringExtra("Event"));
        assertEquals("Day 1", next.getStringExtra("SubEvent"));
    }

    @Test
    public void scannerRestartsAfterFifteenMinutes() {
        ScannerActivity scanner = scanner();
        // 899000 ms is fifteen minutes less one second; the next 1000 ms reach 900000 ms, fifteen
        // minutes exactly, when the restart fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(899000));
        assertFalse(scanner.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(scanner.isFinishing());
        assertRestartedWithTheEvent(scanner);
    }

    @Test
    public void cameraToggleAndFlash() throws Exception {
        // Camera 0, registered in StandInTest, is set up with the flash off and torch among its
        // supported modes before the scanner opens it.
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
        camera.release();
        ScannerActivity scanner = scanner();
        waitFor(() -> cameraOf(scanner) != null);

        // The toggle's text names the next action: ON while the camera is paused and released, OFF
        // while it runs.
        scanner.findViewById(R.id.show_camera_status).performClick();
        assertEquals("ON", text(scanner, R.id.show_camera_status));
        assertTrue(shown(scanner, R.id.paused_camera_message));
        assertNull(cameraOf(scanner));
        scanner.findViewById(R.id.show_camera_status).performClick();
        assertEquals("OFF", text(scanner, R.id.show_camera_status));
        assertFalse(shown(scanner, R.id.paused_camera_message));
        waitFor(() -> cameraOf(scanner) != null);

        scanner.findViewById(R.id.flash_on).performClick();
        // flash_off is visible while the flash is off and flash_on while it is on, each switching
        // to the other state; with the flash on, the camera toggle is disabled.
        assertTrue(shown(scanner, R.id.flash_off));
        assertFalse(scanner.mScannerView.getFlash());
        scanner.findViewById(R.id.flash_off).performClick();
        assertTrue(shown(scanner, R.id.flash_on));
        assertTrue(scanner.mScannerView.getFlash());
        assertFalse(scanner.findViewById(R.id.show_camera_status).isEnabled());
        scanner.findViewById(R.id.flash_on).performClick();
        assertFalse(scanner.mScannerView.getFlash());
    }

    @Test
    public void cameraPermissionAnswer() throws Exception {
        // The permission is denied before the screen is built, so creation asks for the camera
        // with request code 11.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        ScannerActivity scanner = scanner();
        assertEquals(11, shadowOf(scanner).getLastRequestedPermission().requestCode);
        // The system's answer is delivered by calling the callback directly, first as a denial.
        scanner.onRequestPermissionsResult(11, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(shown(scanner, R.id.no_camera_view));
        assertFalse(shown(scanner, R.id.scanner_view));
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());

        // Granting in the shadow as well keeps any permission check the screen makes in line with
        // the answer.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        scanner.onRequestPermissionsResult(11, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertFalse(shown(scanner, R.id.no_camera_view));
        assertTrue(shown(scanner, R.id.scanner_view));
        waitFor(() -> cameraOf(scanner) != null);
    }

    @Test
    public void keyboardIsHiddenAndKeepsTheInputPanelAboveIt() {
        ScannerActivity scanner = scanner();
        View input = scanner.findViewById(R.id.ticket_number);
        input.requestFocus();
        InputMethodManager keyboard = (InputMethodManager) scanner.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(input, 0);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        KeyboardUtils.hideKeyboard(scanner);
        // hideKeyboard works from the focused field's window token.
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        View decor = scanner.getWindow().getDecorView();
        View bottom = scanner.findViewById(R.id.coordinator);
        // A 300 px ime inset dispatched to the decor view reaches the KeyboardUtils listener,
        // which pads the coordinator by 300; insets without a keyboard set the padding back to 0.
        ViewCompat.dispatchApplyWindowInsets(decor, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 300)).build());
        assertEquals(300, bottom.getPaddingBottom());
        ViewCompat.dispatchApplyWindowInsets(decor, new WindowInsetsCompat.Builder().build());
        assertEquals(0, bottom.getPaddingBottom());
    }

    /**
     * mCameraWrapper, read by reflection, is null while the scanner view holds no camera, so the
     * tests use it as the sign that the camera is running.
     */
    private static Object cameraOf(ScannerActivity scanner) {
        return ReflectionHelpers.getField(scanner.mScannerView, "mCameraWrapper");
    }
}

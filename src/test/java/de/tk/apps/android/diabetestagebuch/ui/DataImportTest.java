/*
 * Tests the Bluetooth import screen using Robolectric's Bluetooth shadows. A test first sets the
 * system state: BLE support, adapter on or off, bonded devices and the location permission. It
 * then signs in and opens the screen. A scan needs coarse location: the test answers the
 * permission request and then checks the scan callbacks, the device list and the button state.
 * Helpers replay permission results and search the view tree for a TextView with a given text, so
 * snackbar text and actions can be found without their ids.
 */
package de.tk.apps.android.diabetestagebuch.ui;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import de.tk.apps.android.diabetestagebuch.R;
import de.tk.apps.android.diabetestagebuch.service.BluetoothLeService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The import screen with Robolectric's Bluetooth shadows as the device host. */
@RunWith(RobolectricTestRunner.class)
public class DataImportTest extends AppTestBase {

    static final String LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;

    static DataImportActivity importScreen(boolean bleSupported, boolean bluetoothOn) {
        // Both values are set before sign-in and opening, so the screen already sees them when it
        // starts.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, bleSupported);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
        // The service's blank UUIDs keep it from being created, so it is not bound here.
        shadowOf(app()).declareComponentUnbindable(new ComponentName(app(), BluetoothLeService.class));
        signIn("anna", false);
        return open(DataImportActivity.class, DrawerTest.select(R.id.navigation_data_import));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ShadowBluetoothLeScanner scanner() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
    }

    static BluetoothDevice bonded(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        shadow.setBondState(BluetoothDevice.BOND_BONDED);
        return device;
    }

    static void answer(Activity activity, int result) {
        // Checks that the last request asked only for coarse location, then sends back the given
        // result with the same request code.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {LOCATION}, request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result});
        idle();
    }

    static TextView text(View view, String text) {
        // Depth-first search that returns the first TextView whose text matches exactly, or null.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        // A view that is not a group gets zero passes of the loop, which ends the search on that
        // branch.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void scanAsksForLocationThenListsBondedMetersUntilTheScanPeriodEnds() {
        BluetoothDevice meter = bonded("00:11:22:33:44:55", "Accu-Chek");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(
                new HashSet<>(Arrays.asList(meter, bonded("00:11:22:33:44:66", "Kopfhörer"))));
        DataImportActivity activity = importScreen(true, true);
        Button button = activity.findViewById(R.id.button);

        button.performClick();
        idle();
        // Without the permission, the first click starts no scan.
        assertTrue(scanner().getScanCallbacks().isEmpty());
        shadowOf(app()).grantPermissions(LOCATION);
        answer(activity, PackageManager.PERMISSION_GRANTED);

        // While scanning, the button is disabled and shows the searching text.
        assertFalse(button.isEnabled());
        assertEquals("Suche läuft …", button.getText().toString());
        assertEquals(1, scanner().getScanCallbacks().size());
        ListView list = activity.findViewById(R.id.list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getCount());
        assertEquals(meter, list.getItemAtPosition(1));
        // Row 1's view carries an import action.
        assertNotNull(text(list.getAdapter().getView(1, null, list), "Importieren"));

        // Thirty seconds of looper time ends the scan period: the button comes back and the scan
        // callback is removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(button.isEnabled());
        assertEquals("Nach Messgeräten suchen", button.getText().toString());
        assertTrue(scanner().getScanCallbacks().isEmpty());
    }

    @Test
    public void rationaleAndDenialShowSnackbarsAndBluetoothOffAsksToEnableIt() {
        // A pending rationale makes the click show the rationale snackbar before asking for the
        // permission.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION, true);
        DataImportActivity activity = importScreen(true, false);
        View screen = activity.findViewById(R.id.coordinator_layout);

        activity.findViewById(R.id.button).performClick();
        idle();
        assertNotNull(text(screen, activity.getString(R.string.permission_rationale)));
        // The snackbar's OK action triggers the actual permission request.
        text(screen, activity.getString(android.R.string.ok)).performClick();
        answer(activity, PackageManager.PERMISSION_DENIED);
        // A denied answer shows the denial snackbar.
        assertNotNull(text(screen, activity.getString(R.string.perssion_denied)));

        shadowOf(app()).grantPermissions(LOCATION);
        activity.findViewById(R.id.button).performClick();
        idle();
        // With the permission granted but Bluetooth off, the screen asks to enable it and starts
        // no scan.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertTrue(scanner().getScanCallbacks().isEmpty());
    }

    @Test
    public void withoutBleSupportTheErrorViewReplacesTheList() {
        DataImportActivity activity = importScreen(false, true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ble_error).getVisibility());
        // Without BLE support, the error view is shown and the container is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.container).getVisibility());
    }

    @Test
    public void infoDialogFaqLinkClosesItAndOpensTheFaqPage() {
        DataImportActivity activity = importScreen(true, true);
        activity.findViewById(R.id.info).performClick();
        idle();
        DataImportInfoDialog dialog = (DataImportInfoDialog) activity.getFragmentManager().findFragmentByTag(DataImportInfoDialog.TAG);
        TextView message = ((AlertDialog) dialog.getDialog()).findViewById(android.R.id.message);
        assertTrue(message.getMovementMethod() instanceof android.text.method.LinkMovementMethod);
        Spanned text = (Spanned) message.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The first clickable span in the message is the FAQ link.
        assertEquals("FAQ", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());

        // Clicking the link dismisses the dialog, starts the web screen and finishes the import
        // screen.
        links[0].onClick(message);
        idle();
        assertNull(activity.getFragmentManager().findFragmentByTag(DataImportInfoDialog.TAG));
        assertStarts(WebViewActivity.class);
        assertTrue(activity.isFinishing());
    }
}

/*
 * Drives the Bluetooth button on the massage screen under three setups: location permission
 * already granted, no Bluetooth support, and an adapter that is switched off. Each test reaches
 * MainActivity through Flows.openMassageScreen on its own AppHost. It then reads the outcome from
 * the activity on top (host.top()), from the latest toast, or from the intents recorded in
 * host.systemRequests. close() shuts the host down after every test.
 */
package zenmerel.com.airwave_plus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import apphost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class BluetoothButtonTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own host, app and activity
     * stack.
     */
    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    @Test
    public void withPermissionTheButtonOpensTheDeviceListOnce() {
        // The permission is granted before the screen opens, so the first tap goes straight to the
        // device list.
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Flows.openMassageScreen(host, R.id.btn_air_massage_choose);
        host.click(R.id.btn_bluetooth);
        Activity list = host.top();
        assertTrue(list instanceof BluetoothListDialog);
        // A second tap, made directly on MainActivity's button view while the list is on top, must
        // not open another BluetoothListDialog; assertSame checks that the top activity is still
        // the first list.
        main.findViewById(R.id.btn_bluetooth).performClick();
        host.settle();
        assertSame(list, host.top());
    }

    @Test
    public void withoutAdapterItToastsNoBluetoothDevice() {
        // Bluetooth support is turned off before the screen opens; the tap must then show the
        // no-device toast and leave MainActivity on top.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        MainActivity main = Flows.openMassageScreen(host, R.id.btn_air_massage_choose);
        host.click(R.id.btn_bluetooth);
        assertEquals(main.getString(R.string.no_bluetooth_device), ShadowToast.getTextOfLatestToast());
        assertSame(main, host.top());
    }

    @Test
    public void adapterOffAsksToEnableThenPermissionRefusedLeadsToAppSettings() {
        MainActivity main = Flows.openMassageScreen(host, R.id.btn_air_massage_choose);
        // The adapter is switched off only after the screen is open, so the first tap must ask the
        // system to enable it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        host.click(R.id.btn_bluetooth);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, host.systemRequests.get(0).intent.getAction());
        // Cancelling the enable request must not lead to a permission request; the next tap asks
        // again, and accepting it moves on to the location permission.
        host.answer(host.systemRequests.get(0), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getLastRequestedPermission());
        host.click(R.id.btn_bluetooth);
        host.answer(host.systemRequests.get(0), Activity.RESULT_OK, null);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        // The permission result is delivered by hand with request code 1 and a denial.
        // MainActivity stays on top and shows an AlertDialog, and its positive button must open
        // this app's details page in the system settings.
        main.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        host.settle();
        assertSame(main, host.top());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        // The last entry is read because it is the request made by the dialog's button.
        AppHost.Request settings = host.systemRequests.get(host.systemRequests.size() - 1);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + main.getPackageName(), settings.intent.getDataString());
    }
}

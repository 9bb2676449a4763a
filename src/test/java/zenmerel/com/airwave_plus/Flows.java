package zenmerel.com.airwave_plus;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.ListView;

import apphost.AppHost;
import massagedevice.MassageDevice;

/** The steps a user takes on the way to the screen a test is about. */
final class Flows {
    private Flows() {}

    /** Chooser, then Air or Frequency, then skips the first-run help that opens 1 s later. */
    static MainActivity openMassageScreen(AppHost host, int chooseButton) {
        host.launch(MassageTypeChooseActivity.class);
        host.click(chooseButton);
        host.advance(1000);
        host.click(R.id.btn_first_help_skip);
        return host.top(MainActivity.class);
    }

    /** The Bluetooth button, with the location permission granted when asked. */
    static BluetoothListDialog openDeviceList(AppHost host) {
        MainActivity main = host.top(MainActivity.class);
        host.click(R.id.btn_bluetooth);
        if (!(host.top() instanceof BluetoothListDialog)) {
            shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
            main.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
                    new int[] {PackageManager.PERMISSION_GRANTED});
            host.settle();
        }
        return (BluetoothListDialog) host.top();
    }

    /** Taps an item of MainActivity's slide menu. */
    static void tapMenuItem(AppHost host, int item) {
        ListView list = host.top(MainActivity.class).findViewById(R.id.slide_list);
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        host.settle();
    }

    /** Taps the row of the given list that shows this address. */
    static void chooseRow(AppHost host, int listId, String address) {
        ListView list = host.top().findViewById(listId);
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            if (((DeviceObject) list.getAdapter().getItem(row)).getAddress().equals(address)) {
                list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
                return;
            }
        }
        throw new AssertionError("no row for " + address);
    }

    /** On the open device list: taps the new device's row, then Connect, and waits for the link. */
    static void requestConnect(AppHost host, String address) {
        chooseRow(host, R.id.listview_new_device, address);
        host.click(R.id.btn_bluetooth_connect_disconnect);
        host.advance(1500);
    }

    /** On the open device list: connects the device and confirms the name its dialog offers. */
    static void connectFromList(AppHost host, String address) {
        requestConnect(host, address);
        host.click(host.top() instanceof Device1NameDialog ? R.id.btn_device1_name_setting : R.id.btn_device2_name_setting);
    }

    /** Connects the device from the device list, confirms its name and closes the list. */
    static void connect(AppHost host, MassageDevice device) {
        openDeviceList(host);
        host.advance(200);
        connectFromList(host, device.device.getAddress());
        host.click(R.id.btn_bluetooth_close);
    }
}

/*
 * Shows a dialog-styled activity that scans for Bluetooth LE devices for 10 s at a time, lists
 * what it finds, and lists the up to two connected slots kept in MainActivity static fields. The
 * connect and disconnect work is not done here: the shared button sends a broadcast limited to
 * this package, and the outcome comes back through broadcastReceiver as result actions. Those
 * results move rows between the new-device and in-use lists and update battery icons and names. A
 * row click picks the address and the mode, connect or disconnect, that the button then acts on.
 * onCreate must find every view before startBleSearch runs, because both scan methods change the
 * buttons, spinner and lists.
 */
package zenmerel.com.airwave_plus;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

public class BluetoothListDialog extends AppCompatActivity {

    /**
     * Sent by broadcastUpdate with the chosen BluetoothDevice as the "bluetoothDevice" extra; the
     * result comes back as the RESULT_CONNECTED action handled in broadcastReceiver.
     */
    public static final String ACTION_REQUEST_CONNECT = "zenmerel.com.airwave_plus.ACTION_REQUEST_CONNECT";
    /**
     * Sent by broadcastUpdate with the selected address string as the "bluetoothDevice" extra; the
     * result comes back as the RESULT_DISCONNECTED action.
     */
    public static final String ACTION_REQUEST_DISCONNECT = "zenmerel.com.airwave_plus.ACTION_REQUEST_DISCONNECT";

    /**
     * True after a row in the new-device list is clicked and false after an in-use row is clicked,
     * so it tells the shared button whether to send a connect or a disconnect request.
     */
    private boolean isConnectButton = false;

    private BluetoothAdapter bluetoothAdapter;
    /**
     * newDevices holds the BluetoothDevice objects seen by the scan callback, because the connect
     * request needs the device object and not just the address shown in the row.
     */
    private ArrayList<BluetoothDevice> newDevices, inUseDevices;
    private NewDeviceListViewAdapter newDeviceListViewAdapter;
    private InUseDeviceListViewAdapter inUseDeviceListViewAdapter;
    private ListView listViewNewDevice, listViewInUseDevice;
    private Button btnBluetoothScan, btnBluetoothConnectDisconnect, btnBluetoothClose;
    /**
     * progressBarConnect is the spinner in the last clicked new-device row. copyProgressBarConnect
     * is fixed when a connect request is sent, so the result handler hides that request's spinner
     * even if another row was clicked since.
     */
    private ProgressBar progressBarScan, progressBarConnect, copyProgressBarConnect;
    private LinearLayout layoutInUseBluetoothDeviceTitle;
    private TextView textNoConnectableBluetoothDevice;
    /**
     * deviceAddress follows the last clicked row. copyDeviceAddress is taken from it when a
     * request is sent, and the connect result removes that address from the new list.
     */
    private String deviceAddress, copyDeviceAddress;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so the
     * scan timeout runs on the UI thread and can touch views.
     */
    private Handler scanStopHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Raised before anything else and cleared in onDestroy, so MainActivity can tell this
        // dialog is open for the whole lifetime of the activity.
        MainActivity.isShowBluetoothListDialog = true;

        // A window feature has to be requested before the content view is set, so this call stays
        // ahead of setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        String language = Locale.getDefault().getLanguage();
        // Only the language code "ko" picks dialog_bluetooth_list; "en" and every other language
        // pick dialog_bluetooth_list_en.
        if (language.equals("ko")) {
            setContentView(R.layout.dialog_bluetooth_list);
        } else if (language.equals("en")) {
            setContentView(R.layout.dialog_bluetooth_list_en);
        } else {
            setContentView(R.layout.dialog_bluetooth_list_en);
        }

        // The transparent window background and the refusal to finish on outside touches make the
        // activity look like a modal dialog that closes only through its buttons or back.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFinishOnTouchOutside(false);

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        newDevices = new ArrayList<>();
        newDeviceListViewAdapter = new NewDeviceListViewAdapter();
        listViewNewDevice = findViewById(R.id.listview_new_device);
        listViewNewDevice.setAdapter(newDeviceListViewAdapter);

        inUseDevices = new ArrayList<>();
        inUseDeviceListViewAdapter = new InUseDeviceListViewAdapter();
        listViewInUseDevice = findViewById(R.id.listview_in_use_device);
        listViewInUseDevice.setAdapter(inUseDeviceListViewAdapter);

        // One listener serves both lists and tells them apart by comparing the parent view with
        // each list.
        OnItemClickListener onItemClickListener = new OnItemClickListener();
        listViewNewDevice.setOnItemClickListener(onItemClickListener);
        listViewInUseDevice.setOnItemClickListener(onItemClickListener);

        // A connected slot is shown in the in-use list when the dialog opens, and the section
        // title is made visible for it.
        if (MainActivity.bluetooth1State == MainActivity.STATE_BLUETOOTH_CONNECTED) {
            layoutInUseBluetoothDeviceTitle = findViewById(R.id.layout_in_use_bluetooth_device_title);
            layoutInUseBluetoothDeviceTitle.setVisibility(View.VISIBLE);

            // The row starts with the state4 icon, and the switch then replaces it with the icon
            // for the stored level 0 to 5. Any other level leaves state4 in place.
            inUseDeviceListViewAdapter.addItem(MainActivity.connectedDeviceName1, MainActivity.connectedDeviceAddress1, getResources().getDrawable(R.drawable.icon_battery_state4));
            switch (MainActivity.connectedDeviceBattery1) {
                case 0:
                    inUseDeviceListViewAdapter.setBattery(MainActivity.connectedDeviceAddress1, getResources().getDrawable(R.drawable.icon_battery_state0));
                    break;
                case 1:
                    inUseDeviceListViewAdapter.setBattery(MainActivity.connectedDeviceAddress1, getResources().getDrawable(R.drawable.icon_battery_state1));
                    break;
                case 2:
                    inUseDeviceListViewAdapter.setBattery(MainActivity.connectedDeviceAddress1, getResources().getDrawable(R.drawable.icon_battery_state2));
                    break;
                case 3:
                    inUseDeviceListViewAdapter.setBattery(MainActivity.connectedDeviceAddress1, getResources().getDrawable(R.drawable.icon_battery_state3));
                    break;
                case 4:
                    inUseDeviceListViewAdapter.setBattery(MainActivity.connectedDeviceAddress1, getResources().getDrawable(R.drawable.icon_battery_state4));
                    break;
                case 5:
                    inUseDeviceListViewAdapter.setBattery(MainActivity.connectedDeviceAddress1, getResources().getDrawable(R.drawable.icon_battery_state5));
                    break;
            }
            inUseDeviceListViewAdapter.notifyDataSetChanged();
        }

        // Checked apart from slot 1, so with both slots connected both rows are added. Finding the
        // title again is harmless because it is the same view.
        if (MainActivity.bluetooth2State == MainActivity.STATE_BLUETOOTH_CONNECTED) {
            layoutInUseBluetoothDeviceTitle = findViewById(R.id.layout_in_use_bluetooth_device_title);
            layoutInUseBluetoothDeviceTitle.setVisibility(View.VISIBLE);

            inUseDeviceListViewAdapter.addItem(MainActivity.connectedDeviceName2, MainActivity.connectedDeviceAddress2, getResources().getDrawable(R.drawable.icon_battery_state4));
            switch (MainActivity.connectedDeviceBattery2) {
                case 0:
                    inUseDeviceListViewAdapter.setBattery(MainActivity.connectedDeviceAddress2, getResources().getDrawable(R.drawable.icon_battery_state0));
                    break;
                case 1:
                    inUseDeviceListViewAdapter.setBattery(MainActivity.connectedDeviceAddress2, getResources().getDrawable(R.drawable.icon_battery_state1));
                    break;
                case 2:
                    inUseDeviceListViewAdapter.setBattery(MainActivity.connectedDeviceAddress2, getResources().getDrawable(R.drawable.icon_battery_state2));
                    break;
                case 3:
                    inUseDeviceListViewAdapter.setBattery(MainActivity.connectedDeviceAddress2, getResources().getDrawable(R.drawable.icon_battery_state3));
                    break;
                case 4:
                    inUseDeviceListViewAdapter.setBattery(MainActivity.connectedDeviceAddress2, getResources().getDrawable(R.drawable.icon_battery_state4));
                    break;
                case 5:
                    inUseDeviceListViewAdapter.setBattery(MainActivity.connectedDeviceAddress2, getResources().getDrawable(R.drawable.icon_battery_state5));
                    break;
            }
            inUseDeviceListViewAdapter.notifyDataSetChanged();
        }

        btnBluetoothScan = findViewById(R.id.btn_bluetooth_scan);
        btnBluetoothConnectDisconnect = findViewById(R.id.btn_bluetooth_connect_disconnect);
        btnBluetoothClose = findViewById(R.id.btn_bluetooth_close);

        // The nested class named onClickListener is instantiated here, and the same instance
        // handles all three buttons by view id.
        onClickListener onClickListener = new onClickListener();
        btnBluetoothScan.setOnClickListener(onClickListener);
        btnBluetoothConnectDisconnect.setOnClickListener(onClickListener);
        btnBluetoothClose.setOnClickListener(onClickListener);

        progressBarScan = findViewById(R.id.progress_scan);
        textNoConnectableBluetoothDevice = findViewById(R.id.text_no_connectable_bluetooth_device);

        // Only the two massage types recolour the buttons and the spinner; any other value keeps
        // the colours from the layout.
        if (MainActivity.massageType == MainActivity.MASSAGE_TYPE_AIR) {
            btnBluetoothScan.setTextColor(getResources().getColor(R.color.airMassageMainColor));
            btnBluetoothConnectDisconnect.setTextColor(getResources().getColor(R.color.airMassageMainColor));
            btnBluetoothClose.setTextColor(getResources().getColor(R.color.airMassageMainColor));

            progressBarScan.setIndeterminate(true);
            progressBarScan.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.airMassageMainColor), PorterDuff.Mode.MULTIPLY);
        } else if (MainActivity.massageType == MainActivity.MASSAGE_TYPE_FREQUENCY) {
            btnBluetoothScan.setTextColor(getResources().getColor(R.color.frequencyMassageMainColor));
            btnBluetoothConnectDisconnect.setTextColor(getResources().getColor(R.color.frequencyMassageMainColor));
            btnBluetoothClose.setTextColor(getResources().getColor(R.color.frequencyMassageMainColor));

            progressBarScan.setIndeterminate(true);
            progressBarScan.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.frequencyMassageMainColor), PorterDuff.Mode.MULTIPLY);
        }

        // Only senders holding MainActivity.PERMISSION_BROADCAST are delivered to this receiver.
        // It is registered before the first scan starts and unregistered in onDestroy.
        registerReceiver(broadcastReceiver, makeActivityUpdateIntentFilter(), MainActivity.PERMISSION_BROADCAST, null);

        // Opening the dialog starts a scan at once, which disables the buttons until the 10 s
        // timer or a button press stops it.
        startBleSearch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The receiver is unregistered first, so result broadcasts that arrive while the activity
        // is being torn down no longer touch its views.
        unregisterReceiver(broadcastReceiver);

        stopBleSearch();

        MainActivity.isShowBluetoothListDialog = false;
    }

    @Override
    public void onBackPressed() {
        // finish followed by overridePendingTransition(0, 0) closes the dialog without an exit
        // animation, the same way the close button does.
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Lists the five actions broadcastReceiver handles: three results for connect, disconnect and
     * battery, and two name updates, one for each slot.
     */
    private static IntentFilter makeActivityUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("zenmerel.com.airwave_plus.ACTION_RESULT_CONNECTED");
        intentFilter.addAction("zenmerel.com.airwave_plus.ACTION_RESULT_DISCONNECTED");
        intentFilter.addAction("zenmerel.com.airwave_plus.ACTION_RESULT_BATTERY");
        intentFilter.addAction("zenmerel.com.airwave_plus.ACTION_REQUEST_DEVICE1_NAME");
        intentFilter.addAction("zenmerel.com.airwave_plus.ACTION_REQUEST_DEVICE2_NAME");

        return intentFilter;
    }

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // For the connect and battery results this extra is compared with "1" or "2" to pick
            // the slot. For a disconnect it is passed unchanged to the in-use adapter's
            // removeItem.
            String bluetoothDevice = intent.getStringExtra("bluetoothDevice");

            // 블루투스 연결이 되었음을 인터페이스 부분에 알리고, 보유 기기 리스트에 추가한다.
            if ("zenmerel.com.airwave_plus.ACTION_RESULT_CONNECTED".equals(action)) {
                // Undoes the greying done when the request was sent. The connect/disconnect button
                // stays disabled until a list row is clicked again.
                btnBluetoothScan.setClickable(true);
                if (MainActivity.massageType == MainActivity.MASSAGE_TYPE_AIR) {
                    btnBluetoothScan.setTextColor(getResources().getColor(R.color.airMassageMainColor));
                } else if (MainActivity.massageType == MainActivity.MASSAGE_TYPE_FREQUENCY) {
                    btnBluetoothScan.setTextColor(getResources().getColor(R.color.frequencyMassageMainColor));
                }

                if (copyProgressBarConnect != null) {
                    // Hiding the spinner (INVISIBLE rather than GONE) is what OnItemClickListener
                    // checks before it allows another new-device row to be picked.
                    copyProgressBarConnect.setVisibility(View.INVISIBLE);
                }

                newDeviceListViewAdapter.removeItem(copyDeviceAddress);
                newDeviceListViewAdapter.notifyDataSetChanged();

                layoutInUseBluetoothDeviceTitle = findViewById(R.id.layout_in_use_bluetooth_device_title);
                layoutInUseBluetoothDeviceTitle.setVisibility(View.VISIBLE);

                if (bluetoothDevice.equals("1")) {
                    // A new connection is shown with the state5 icon until a battery result
                    // replaces it. Which slot's name and address are used depends on the "1" or
                    // "2" extra.
                    inUseDeviceListViewAdapter.addItem(MainActivity.connectedDeviceName1, MainActivity.connectedDeviceAddress1, getResources().getDrawable(R.drawable.icon_battery_state5));
                }
                if (bluetoothDevice.equals("2")) {
                    inUseDeviceListViewAdapter.addItem(MainActivity.connectedDeviceName2, MainActivity.connectedDeviceAddress2, getResources().getDrawable(R.drawable.icon_battery_state5));
                }
                inUseDeviceListViewAdapter.notifyDataSetChanged();
            }
            // 블루투스 연결이 끊어졌음을 인터페이스 부분에 알리고, 보유 기기 리스트에서 제거한다.
            else if ("zenmerel.com.airwave_plus.ACTION_RESULT_DISCONNECTED".equals(action)) {
                btnBluetoothScan.setClickable(true);
                if (MainActivity.massageType == MainActivity.MASSAGE_TYPE_AIR) {
                    btnBluetoothScan.setTextColor(getResources().getColor(R.color.airMassageMainColor));
                } else if (MainActivity.massageType == MainActivity.MASSAGE_TYPE_FREQUENCY) {
                    btnBluetoothScan.setTextColor(getResources().getColor(R.color.frequencyMassageMainColor));
                }

                if (copyProgressBarConnect != null) {
                    copyProgressBarConnect.setVisibility(View.INVISIBLE);
                }

                inUseDeviceListViewAdapter.removeItem(bluetoothDevice);
                inUseDeviceListViewAdapter.notifyDataSetChanged();

                // The in-use section title is hidden only when the last connected row has gone;
                // with one slot still connected it stays visible.
                if (inUseDeviceListViewAdapter.getCount() == 0) {
                    layoutInUseBluetoothDeviceTitle = findViewById(R.id.layout_in_use_bluetooth_device_title);
                    layoutInUseBluetoothDeviceTitle.setVisibility(View.GONE);
                }
            }
            // 블루투스 기기의 배터리 상태를 인터페이스 부분에 알린다
            else if ("zenmerel.com.airwave_plus.ACTION_RESULT_BATTERY".equals(action)) {
                // Uses the level already stored in MainActivity for the slot named by the extra.
                // Levels 0 to 5 each pick their icon, and any other value leaves the current icon
                // unchanged.
                if (bluetoothDevice.equals("1")) {
                    switch (MainActivity.connectedDeviceBattery1) {
                        case 0:
                            inUseDeviceListViewAdapter.setBattery(MainActivity.connectedDeviceAddress1, getResources().getDrawable(R.drawable.icon_battery_state0));
                            break;
                        case 1:
                            inUseDeviceListViewAdapter.setBattery(MainActivity.connectedDeviceAddress1, getResources().getDrawable(R.drawable.icon_battery_state1));
                            break;
                        case 2:
                            inUseDeviceListViewAdapter.setBattery(MainActivity.connectedDeviceAddress1, getResources().getDrawable(R.drawable.icon_battery_state2));
                            break;
                        case 3:
                            inUseDeviceListViewAdapter.setBattery(MainActivity.connectedDeviceAddress1, getResources().getDrawable(R.drawable.icon_battery_state3));
                            break;
                        case 4:
                            inUseDeviceListViewAdapter.setBattery(MainActivity.connectedDeviceAddress1, getResources().getDrawable(R.drawable.icon_battery_state4));
                            break;
                        case 5:
                            inUseDeviceListViewAdapter.setBattery(MainActivity.connectedDeviceAddress1, getResources().getDrawable(R.drawable.icon_battery_state5));
                            break;
                    }
                    inUseDeviceListViewAdapter.notifyDataSetChanged();
                } else if (bluetoothDevice.equals("2")) {
                    switch (MainActivity.connectedDeviceBattery2) {
                        case 0:
                            inUseDeviceListViewAdapter.setBattery(MainActivity.connectedDeviceAddress2, getResources().getDrawable(R.drawable.icon_battery_state0));
                            break;
                        case 1:
                            inUseDeviceListViewAdapter.setBattery(MainActivity.connectedDeviceAddress2, getResources().getDrawable(R.drawable.icon_battery_state1));
                            break;
                        case 2:
                            inUseDeviceListViewAdapter.setBattery(MainActivity.connectedDeviceAddress2, getResources().getDrawable(R.drawable.icon_battery_state2));
                            break;
                        case 3:
                            inUseDeviceListViewAdapter.setBattery(MainActivity.connectedDeviceAddress2, getResources().getDrawable(R.drawable.icon_battery_state3));
                            break;
                        case 4:
                            inUseDeviceListViewAdapter.setBattery(MainActivity.connectedDeviceAddress2, getResources().getDrawable(R.drawable.icon_battery_state4));
                            break;
                        case 5:
                            inUseDeviceListViewAdapter.setBattery(MainActivity.connectedDeviceAddress2, getResources().getDrawable(R.drawable.icon_battery_state5));
                            break;
                    }
                    inUseDeviceListViewAdapter.notifyDataSetChanged();
                }
            } else if ("zenmerel.com.airwave_plus.ACTION_REQUEST_DEVICE1_NAME".equals(action)) {
                String deviceName = intent.getStringExtra("deviceName");
                inUseDeviceListViewAdapter.changeDeviceName(MainActivity.connectedDeviceAddress1, deviceName);
                inUseDeviceListViewAdapter.notifyDataSetChanged();
            } else if ("zenmerel.com.airwave_plus.ACTION_REQUEST_DEVICE2_NAME".equals(action)) {
                String deviceName = intent.getStringExtra("deviceName");
                inUseDeviceListViewAdapter.changeDeviceName(MainActivity.connectedDeviceAddress2, deviceName);
                inUseDeviceListViewAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * The legacy LE scan API calls this once for each advertisement it receives. A device can
     * therefore be reported many times during one 10 s scan.
     */
    public BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override

        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

            // Name is taken from the advertising record only when it holds a valid ASCII name
            boolean isOk = false;
            String airwaveDeviceName = "";
            // A name is parsed only when the first five bytes of the record match these fixed
            // values. Otherwise isOk stays false and the system device name is used.
            if (scanRecord[0] == 0x02 && scanRecord[1] == 0x01 && scanRecord[2] == 0x06 && scanRecord[3] == 0x10 && scanRecord[4] == 0x09) {
                isOk = true;
                // Reads up to 12 bytes, indices 5 to 16, stopping at the first zero. For example,
                // bytes 'A', 'B', 0 give "AB". Java bytes are signed, so a byte with the high bit
                // set is negative, fails the range test, and makes the name fall back to
                // device.getName().
                for (byte i = 5; i < 17; i++) {
                    if (scanRecord[i] >= 0 && scanRecord[i] <= 0x7f) {
                        if (scanRecord[i] != 0x0) {
                            airwaveDeviceName += (char) scanRecord[i];
                        } else {
                            break;
                        }
                    } else {
                        isOk = false;
                        break;
                    }
                }
            }

            // Each callback appends the device to newDevices, with no check for entries already
            // there; the list adapter skips an address it already shows.
            if (isOk) {
                newDevices.add(device);
                newDeviceListViewAdapter.addItem(airwaveDeviceName, device.getAddress());
                newDeviceListViewAdapter.notifyDataSetChanged();
            } else {

                newDevices.add(device);
                // device.getName() may return null for a device with no known name, and that null
                // is what the adapter receives here.
                newDeviceListViewAdapter.addItem(device.getName(), device.getAddress());
                newDeviceListViewAdapter.notifyDataSetChanged();

            }
        }
    };

    class onClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_bluetooth_connect_disconnect:
                    // Pressing the button ends any running scan first, so scan results cannot
                    // change the list while a request is in flight.
                    stopBleSearch();
                    if (isConnectButton) {
                        // With both slots connected there is no free slot, so connecting is
                        // refused with a toast.
                        if (MainActivity.bluetooth1State == MainActivity.STATE_BLUETOOTH_CONNECTED && MainActivity.bluetooth2State == MainActivity.STATE_BLUETOOTH_CONNECTED) {
                            Toast.makeText(BluetoothListDialog.this, R.string.unable_to_connect_bluetooth_device, Toast.LENGTH_SHORT).show();
                        } else {
                            // deviceAddress stays null until a row is clicked, so pressing the
                            // button first does nothing beyond stopping the scan.
                            if (deviceAddress != null) {
                                btnBluetoothScan.setClickable(false);
                                btnBluetoothScan.setTextColor(getResources().getColor(R.color.grayColor));
                                btnBluetoothConnectDisconnect.setClickable(false);
                                btnBluetoothConnectDisconnect.setTextColor(getResources().getColor(R.color.grayColor));

                                // Both copies are taken before the broadcast, so the result
                                // handler works on this request's row even if the user clicks
                                // another row while waiting.
                                copyProgressBarConnect = progressBarConnect;
                                if (copyProgressBarConnect != null) {
                                    copyProgressBarConnect.setVisibility(View.VISIBLE);
                                }

                                copyDeviceAddress = deviceAddress;

                                // Finds the BluetoothDevice object for the chosen address and
                                // sends only the first match. If no entry matches, no request is
                                // sent.
                                for (BluetoothDevice device : newDevices) {
                                    if (device.getAddress().equals(copyDeviceAddress)) {
                                        broadcastUpdate(ACTION_REQUEST_CONNECT, device);
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        // A disconnect is sent only when at least one slot is connected. The
                        // address is sent as a string, so no lookup in newDevices is needed.
                        if (!isConnectButton && (MainActivity.bluetooth1State == MainActivity.STATE_BLUETOOTH_CONNECTED || MainActivity.bluetooth2State == MainActivity.STATE_BLUETOOTH_CONNECTED)) {
                            btnBluetoothScan.setClickable(false);
                            btnBluetoothScan.setTextColor(getResources().getColor(R.color.grayColor));
                            btnBluetoothConnectDisconnect.setClickable(false);
                            btnBluetoothConnectDisconnect.setTextColor(getResources().getColor(R.color.grayColor));

                            copyDeviceAddress = deviceAddress;

                            broadcastUpdate(ACTION_REQUEST_DISCONNECT, copyDeviceAddress);
                        }
                    }
                    break;
                // A rescan clears both the device objects and the adapter rows, so the two stay in
                // step before startBleSearch fills them again.
                case R.id.btn_bluetooth_scan:
                    stopBleSearch();
                    newDevices.clear();
                    newDeviceListViewAdapter.clearItem();
                    newDeviceListViewAdapter.notifyDataSetChanged();
                    startBleSearch();
                    break;
                case R.id.btn_bluetooth_close:
                    stopBleSearch();
                    finish();
                    overridePendingTransition(0, 0);
                    break;
                default:
                    stopBleSearch();
                    break;
            }
        }
    }

    /**
     * Each scan disables both buttons and resets the shared button to its connect label, so a row
     * has to be picked again after the scan before anything can be connected.
     */
    public void startBleSearch() {
        progressBarScan.setVisibility(View.VISIBLE);
        btnBluetoothScan.setClickable(false);
        btnBluetoothScan.setTextColor(getResources().getColor(R.color.grayColor));
        btnBluetoothConnectDisconnect.setClickable(false);
        btnBluetoothConnectDisconnect.setText(R.string.bluetooth_connect);
        btnBluetoothConnectDisconnect.setTextColor(getResources().getColor(R.color.grayColor));

        // The empty-list message is hidden while scanning; stopBleSearch shows it again only if
        // nothing was found.
        textNoConnectableBluetoothDevice.setVisibility(View.GONE);
        listViewNewDevice.setVisibility(View.VISIBLE);

        bluetoothAdapter.startLeScan(leScanCallback);

        // Each call replaces the stop timer of the scan before, so every scan runs its full 10 s.
        scanStopHandler.removeCallbacksAndMessages(null);
        scanStopHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopBleSearch();
            }
        }, 10000);

    }

    /**
     * Called by the timer, every button and onDestroy. Only the scan button is re-enabled; the
     * connect/disconnect button waits for a row click.
     */
    public void stopBleSearch() {
        progressBarScan.setVisibility(View.GONE);
        btnBluetoothScan.setClickable(true);

        if (MainActivity.massageType == MainActivity.MASSAGE_TYPE_AIR) {
            btnBluetoothScan.setTextColor(getResources().getColor(R.color.airMassageMainColor));
        } else if (MainActivity.massageType == MainActivity.MASSAGE_TYPE_FREQUENCY) {
            btnBluetoothScan.setTextColor(getResources().getColor(R.color.frequencyMassageMainColor));
        }

        // An empty adapter when the scan ends swaps the list for the "no connectable device" text.
        if (newDeviceListViewAdapter.getCount() == 0) {
            textNoConnectableBluetoothDevice.setVisibility(View.VISIBLE);
            listViewNewDevice.setVisibility(View.GONE);
        }

        bluetoothAdapter.stopLeScan(leScanCallback);
    }

    /**
     * The device goes in as a Parcelable extra under "bluetoothDevice". setPackage limits delivery
     * to receivers in this app's package.
     */
    private void broadcastUpdate(final String action, BluetoothDevice bluetoothDevice) {
        final Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        intent.putExtra("bluetoothDevice", bluetoothDevice);
        sendBroadcast(intent);
    }

    /**
     * Same key as the device overload but with a string value, used for disconnect requests that
     * carry only the address.
     */
    private void broadcastUpdate(final String action, String bluetoothDevice) {
        final Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        intent.putExtra("bluetoothDevice", bluetoothDevice);
        sendBroadcast(intent);
    }

    class OnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The clicked list gets a fixed highlight selector and the other list's selector is
            // made transparent, so only one list shows a selection.
            if (parent.equals(listViewNewDevice)) {
                listViewNewDevice.setSelector(new PaintDrawable(0x10000000));
                listViewInUseDevice.setSelector(new PaintDrawable(Color.TRANSPARENT));

                // A new row can be chosen only while no connect spinner is showing: either none
                // has been shown yet, or the last result has hidden it.
                if (copyProgressBarConnect == null || copyProgressBarConnect.getVisibility() == View.INVISIBLE) {
                    isConnectButton = true;
                    btnBluetoothConnectDisconnect.setClickable(true);
                    btnBluetoothConnectDisconnect.setText(R.string.bluetooth_connect);

                    if (MainActivity.massageType == MainActivity.MASSAGE_TYPE_AIR) {
                        btnBluetoothConnectDisconnect.setTextColor(getResources().getColor(R.color.airMassageMainColor));
                    } else if (MainActivity.massageType == MainActivity.MASSAGE_TYPE_FREQUENCY) {
                        btnBluetoothConnectDisconnect.setTextColor(getResources().getColor(R.color.frequencyMassageMainColor));
                    }

                    deviceAddress = ((DeviceObject) parent.getItemAtPosition(position)).getAddress();

                    // The spinner is taken from the row view the adapter returns for the clicked
                    // position, and is tinted now but shown only when connect is pressed.
                    progressBarConnect = newDeviceListViewAdapter.getView(position, view, parent).findViewById(R.id.progress_connect);
                    if (MainActivity.massageType == MainActivity.MASSAGE_TYPE_AIR) {
                        progressBarConnect.setIndeterminate(true);
                        progressBarConnect.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.airMassageMainColor), PorterDuff.Mode.MULTIPLY);
                    } else if (MainActivity.massageType == MainActivity.MASSAGE_TYPE_FREQUENCY) {
                        progressBarConnect.setIndeterminate(true);
                        progressBarConnect.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.frequencyMassageMainColor), PorterDuff.Mode.MULTIPLY);
                    }
                }
            } else if (parent.equals(listViewInUseDevice)) {
                listViewNewDevice.setSelector(new PaintDrawable(Color.TRANSPARENT));
                listViewInUseDevice.setSelector(new PaintDrawable(0x10000000));

                // An in-use row can be picked even while a connect is pending, because unlike the
                // new-device branch this branch has no spinner check.
                isConnectButton = false;
                btnBluetoothConnectDisconnect.setClickable(true);
                btnBluetoothConnectDisconnect.setText(R.string.bluetooth_disconnect);

                if (MainActivity.massageType == MainActivity.MASSAGE_TYPE_AIR) {
                    btnBluetoothConnectDisconnect.setTextColor(getResources().getColor(R.color.airMassageMainColor));
                } else if (MainActivity.massageType == MainActivity.MASSAGE_TYPE_FREQUENCY) {
                    btnBluetoothConnectDisconnect.setTextColor(getResources().getColor(R.color.frequencyMassageMainColor));
                }

                deviceAddress = ((DeviceObject) parent.getItemAtPosition(position)).getAddress();
            }
        }
    }
}

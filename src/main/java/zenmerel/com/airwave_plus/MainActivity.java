/*
 * Runs the app's main screen and drives up to two Bluetooth LE massage devices, one in each of two
 * slots, through the bound services BluetoothLeService1 and BluetoothLeService2. Connection events
 * and received bytes arrive as broadcasts. The receiver updates the static slot state and posts
 * messages to mainHandler. mainHandler parses frames laid out as start byte, command, optional
 * data and end byte, then updates fragments, preferences or dialogs. Fragment button presses come
 * back through the listener methods, are framed the same way and are written by sendData1 or
 * sendData2, which block while they wait for an ACK or NACK. Static state is reset by
 * initStaticVariable at the start of onCreate, and onDestroy tears down receivers, both slots, the
 * wake lock and the timer service.
 */
package zenmerel.com.airwave_plus;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Implements the three fragment listener interfaces so that fragment controls reach the
 * interaction methods near the end of the class, which frame the values and write them to every
 * connected slot. Data flows the other way through sendDatatoFragment, which swaps in a fresh
 * fragment instance carrying the value.
 */
public class MainActivity extends AppCompatActivity implements AirMassageFragment.OnAirMassageFragmentInteractionListener, FrequencyMassageFragment.OnFrequencyMassageFragmentInteractionListener, SettingFragment.OnSettingFragmentInteractionListener {
    // XML variables
    DrawerLayout slideMenu;
    LinearLayout layoutMain, layoutSlide;
    ImageView iconSlideMassageType;
    TextView textMassageTypeTitle;
    ListView listViewSlide;
    SlideListViewAdapter listViewAdapterSlide;
    ImageButton btnBluetooth, btnSlideIn, btnSlideBack, btnHome;
    Toolbar toolbar;

    //Fragment variables
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    /**
     * Static, so it survives into a new instance until initStaticVariable resets it. The receiver
     * and handler read it to choose which fragment, if any, receives RESULT_* updates.
     * onBackPressed reads it to choose between exiting and returning to a massage screen.
     */
    static int fragmentType = MainActivity.FRAGMENT_AIR_MASSAGE;
    AirMassageFragment airMassageFragment;
    FrequencyMassageFragment frequencyMassageFragment;
    QuestionsAndAnswersFragment questionsAndAnswersFragment;
    SettingFragment settingFragment;

    // Static Final variable
    public static final String ACTION_RESULT_BATTERY = "zenmerel.com.airwave_plus.ACTION_RESULT_BATTERY";
    /**
     * These action names are sent by broadcastUpdate with a "bluetoothDevice" string extra.
     * CONNECTED and BATTERY carry the slot number "1" or "2". DISCONNECTED carries the cached
     * device address of that slot.
     */
    public static final String ACTION_RESULT_CONNECTED = "zenmerel.com.airwave_plus.ACTION_RESULT_CONNECTED";
    public static final String ACTION_RESULT_DISCONNECTED = "zenmerel.com.airwave_plus.ACTION_RESULT_DISCONNECTED";
    // Only apps signed like this one hold it, so other apps cannot reach the receivers.
    public static final String PERMISSION_BROADCAST = "zenmerel.com.airwave_plus.permission.BROADCAST";

    /**
     * Screen ids kept in fragmentType. FRAGMENT_HELP is never assigned in this class, because the
     * help item opens a separate activity instead of a fragment.
     */
    static final int FRAGMENT_AIR_MASSAGE = 1;
    static final int FRAGMENT_FREQUENCY_MASSAGE = 2;
    static final int FRAGMENT_SETTING = 3;
    static final int FRAGMENT_HELP = 4;
    static final int FRAGMENT_QUESTIONS_AND_ANSWERS = 5;

    /**
     * Message codes for mainHandler, one set of four per slot: CONNECTED starts the handshake,
     * DISCOVERED is the 8 s setup timeout check, DISCONNECTED does the UI side of a drop, and READ
     * carries received bytes in msg.obj.
     */
    static final int MESSAGE_BLUETOOTH1_CONNECTED = 0x01;
    static final int MESSAGE_BLUETOOTH1_DISCOVERED = 0x02;
    static final int MESSAGE_BLUETOOTH1_DISCONNECTED = 0x03;
    static final int MESSAGE_BLUETOOTH1_READ = 0x04;
    static final int MESSAGE_BLUETOOTH2_CONNECTED = 0x05;
    static final int MESSAGE_BLUETOOTH2_DISCOVERED = 0x06;
    static final int MESSAGE_BLUETOOTH2_DISCONNECTED = 0x07;
    static final int MESSAGE_BLUETOOTH2_READ = 0x08;

    /**
     * Values for incoming frames. A valid frame starts with PROTOCOL_START and ends with
     * PROTOCOL_END, byte 1 is the command, and byte 2 is its data. ACK and NACK are the values
     * sendData1 and sendData2 wait for in feedbackData. Outgoing name frames use the NAME_START
     * and NAME_END pair in place of START and END.
     */
    static final int PROTOCOL_START = 0xF1;
    static final int PROTOCOL_DEVICE_CONNECTED = 0x01;
    static final int PROTOCOL_DEVICE_MASSAGE_STOP = 0x03;
    static final int PROTOCOL_DEVICE_BATTERY = 0x05;
    static final int PROTOCOL_DEVICE_BRIGHTNESS = 0x30;
    static final int PROTOCOL_DEVICE_SOUND = 0x31;
    static final int PROTOCOL_DEVICE_ROCK = 0x50;
    static final int PROTOCOL_DEVICE_NAME_START = 0xF5;
    static final int PROTOCOL_DEVICE_NAME_END = 0xF6;
    static final int PROTOCOL_ACK = 0xF3;
    static final int PROTOCOL_NACK = 0xF4;
    static final int PROTOCOL_END = 0xF2;

    /**
     * Command bytes placed at index 1 of outgoing frames. Several equal device-side values, such
     * as 0x01, 0x03, 0x30 and 0x31. PROTOCOL_APP_DEVICE_NAME_CHANGED is also matched as an
     * incoming command in the read switch.
     */
    static final int PROTOCOL_APP_CONNECTED = 0x01;
    static final int PROTOCOL_APP_MASSAGE_START = 0x02;
    static final int PROTOCOL_APP_MASSAGE_STOP= 0x03;
    static final int PROTOCOL_APP_MASSAGE_TIME = 0x04;
    static final int PROTOCOL_APP_MASSAGE_CURRNET_TIME = 0x08;
    static final int PROTOCOL_APP_MASSAGE_STOP_SOUND = 0x07;
    static final int PROTOCOL_APP_BRIGHTNESS = 0x30;
    static final int PROTOCOL_APP_SOUND = 0x31;
    static final int PROTOCOL_APP_AIR_MASSAGE_PROGRAM_INFO1 = 0x10;
    static final int PROTOCOL_APP_AIR_MASSAGE_PROGRAM_INFO2 = 0x11;
    static final int PROTOCOL_APP_AIR_MASSAGE_TIME_INFO1_1 = 0x12;
    static final int PROTOCOL_APP_AIR_MASSAGE_TIME_INFO1_2 = 0x13;
    static final int PROTOCOL_APP_AIR_MASSAGE_TIME_INFO2_1 = 0x14;
    static final int PROTOCOL_APP_AIR_MASSAGE_TIME_INFO2_2 = 0x15;
    static final int PROTOCOL_APP_AIR_MASSAGE_TIME_INFO3_1 = 0x16;
    static final int PROTOCOL_APP_AIR_MASSAGE_TIME_INFO3_2 = 0x17;
    static final int PROTOCOL_APP_AIR_MASSAGE_TIME_INFO4_1 = 0x18;
    static final int PROTOCOL_APP_AIR_MASSAGE_TIME_INFO4_2 = 0x19;
    static final int PROTOCOL_APP_FREQUENCY_MASSAGE_PROGRAM_INFO1 = 0x20;
    static final int PROTOCOL_APP_FREQUENCY_MASSAGE_PROGRAM_INFO2 = 0x21;
    static final int PROTOCOL_APP_FREQUENCY_MASSAGE_INTENSITY_INFO = 0x22;
    static final int PROTOCOL_APP_FREQUENCY_MASSAGE_INTENSITY = 0x23;
    static final int PROTOCOL_APP_DEVICE_NAME = 0x60;
    static final int PROTOCOL_APP_DEVICE_NAME_CHANGED = 0x61;

    /**
     * Request codes for startActivityForResult. onActivityResult only acts on
     * REQUEST_BLUETOOTH_ENABLE together with RESULT_OK.
     */
    static final int REQUEST_BLUETOOTH_ENABLE = 1;
    static final int REQUEST_BLUETOOTH_SCAN = 2;
    static final int REQUEST_BATTERY_WARNING = 3;
    /**
     * Shares the value 1 with REQUEST_BLUETOOTH_ENABLE. The two never meet, because permission
     * results arrive through onRequestPermissionsResult, not onActivityResult.
     */
    static final int REQUEST_PERMISSION_ACCESS_COARSE_LOCATION = 1;

    /**
     * Per-slot progress. IDLE lasts until the GATT link is up. DISCOVERED lasts while services and
     * notifications are being set up. CONNECTED means notifications are on. Every send path checks
     * for CONNECTED before writing.
     */
    static final int STATE_BLUETOOTH_IDLE = 1;
    static final int STATE_BLUETOOTH_DISCOVERED = 2;
    static final int STATE_BLUETOOTH_CONNECTED = 3;
    /**
     * Values for device1State and device2State. This class only ever assigns PAUSE: on a device
     * stop, a disconnect, the end of the timer, and in initStaticVariable.
     */
    static final int STATE_AIRWAVE_START = 1;
    static final int STATE_AIRWAVE_PAUSE = 2;

    /**
     * Index codes passed to a fragment's newInstance so the fragment knows what changed. The byte
     * value carries the payload, for example RESULT_MASSAGE_TIME with massageCurrentTime, or
     * RESULT_DEVICE_SOUND with the device's value minus one.
     */
    static final int RESULT_MASSAGE_STOP = 1;
    static final int RESULT_DEVICE_BRIGHTNESS = 2;
    static final int RESULT_DEVICE_SOUND = 3;
    static final int RESULT_MASSAGE_TIME = 4;
    static final int RESULT_MASSAGE_DEVICE_NAME = 5;

    /**
     * Massage type values. They are also read from the launching intent's "MassageType" extra in
     * onCreate, where air is the default.
     */
    static final int MASSAGE_TYPE_AIR = 1;
    static final int MASSAGE_TYPE_FREQUENCY = 2;

    static final String TAG_WAKELOCK = "Air Wave : WakeLock";

    // 뒤로가기 입력 변수들
    long start_time = 0, end_time = 0;
    /**
     * State for double-press exit. start_time is when the first press showed the toast, end_time
     * is the latest press, and isPressedBackButton is true while a second press can still exit.
     */
    boolean isPressedBackButton = false;

    // 배터리관련 변수
    long battery1CheckTime = 0;
    /**
     * Battery warning throttle for each slot. EndTime holds the time of the last warning,
     * StartTime the time of the current low report, and CheckTime their difference. EndTime starts
     * at 0, which marks that no warning has been shown yet.
     */
    long battery1CheckStartTime = 0;
    long battery1CheckEndTime = 0;
    long battery2CheckTime = 0;
    long battery2CheckStartTime = 0;
    long battery2CheckEndTime = 0;

    // 블루투스 관련 필드들
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;
    /**
     * The device chosen for each slot. It must be set before bindService, because
     * onServiceConnected connects to whatever this field holds when binding completes. Every
     * teardown path sets it back to null.
     */
    private BluetoothDevice bluetoothDevice1, bluetoothDevice2;
    /**
     * Non-null from onServiceConnected until teardown. Each teardown path disconnects, closes,
     * unbinds and clears both the service and the device, guarded by a null check, so a second
     * teardown of the same slot does nothing.
     */
    private BluetoothLeService1 bluetoothLeService1;
    private BluetoothLeService2 bluetoothLeService2;
    /**
     * Snapshot of bonded devices taken when auto-connect starts. Scan results are matched only
     * against this list, so unbonded devices are never connected automatically.
     */
    private ArrayList<BluetoothDevice> pairedDevices;
    /**
     * Set true once auto-connect has bound a slot. Nothing in this class sets them back to false,
     * so auto-connect binds each slot at most once per activity instance.
     */
    private boolean isAutoConnectFinish1 = false;
    private boolean isAutoConnectFinish2 = false;
    /**
     * 1 means auto-connect is on. Read from the BLUETOOTHAUTOCONNECT preference, where 1 is the
     * default.
     */
    private int isAutoConnect = 1;
    /**
     * Holds the data byte of the device's NAME_CHANGED report. While it is 0, each successful
     * handshake on that slot opens the naming dialog.
     */
    private byte isDevice1NameChanged = 0;
    private byte isDevice2NameChanged = 0;

    // static 필드들
    static String connectedDeviceName1, connectedDeviceAddress1, connectedDeviceName2, connectedDeviceAddress2;
    /**
     * Static slot states. initStaticVariable and onDestroy both reset them to IDLE.
     */
    static int bluetooth1State = STATE_BLUETOOTH_IDLE;
    static int bluetooth2State = STATE_BLUETOOTH_IDLE;
    /**
     * Feedback byte polled by waitFeedBack1 and waitFeedBack2. This class only ever resets it to
     * 0, after consuming an ACK or NACK. The wait loops rely on another writer setting it.
     */
    static int feedbackData1 = 0;
    static int feedbackData2 = 0;
    /**
     * Gate for sendData1 and sendData2: while false, those methods return without writing. The
     * handshake, timer and name paths set it true before sending. The fragment interaction methods
     * do not, so after a failed send their commands are skipped until one of those paths runs.
     */
    static boolean isData1Transmitted = true;
    static boolean isData2Transmitted = true;
    static int device1State = STATE_AIRWAVE_PAUSE;
    static int device2State = STATE_AIRWAVE_PAUSE;
    static int massageType = MASSAGE_TYPE_AIR;
    /**
     * Only reset in this class. massageCurrentTime is loaded from MASSAGETIME (default 15), cast
     * to a byte for fragments and sent as-is in CURRNET_TIME frames.
     */
    static long timerCounter;
    static int massageCurrentTime;
    /**
     * Latest battery data byte per slot, starting at 5. A value below 2 triggers the low-battery
     * warning. showBatteryNotification picks its text by whether both values are non-zero.
     */
    static byte connectedDeviceBattery1 = 5, connectedDeviceBattery2 = 5;
    /**
     * Both are used as offsets. The air strength selects row strength+1 of the air table, and the
     * frequency strength is sent as strength+1.
     */
    static int airMassageStrength;
    static int frequencyMassageStrength;
    /**
     * Dialog-open flags reset in initStaticVariable. checkPermission reads
     * isShowBluetoothListDialog so that it does not open a second device list over one already
     * showing.
     */
    static boolean isShowAirMassageModeSettingDialog, isShowAirMassageStrengthSettingDialog, isShowAirMassageTimeSettingDialog;
    static boolean isShowFrequencyMassageModeSettingDialog, isShowFrequencyMassageStrengthSettingDialog, isShowFrequencyMassageTimeSettingDialog;
    static boolean isShowBluetoothListDialog;

    // 기타 필드
    private ProgressDialog loadingDialog;
    /**
     * A single partial wake lock shared by both slots. It is non-null exactly while held, so
     * acquiring while held does nothing, and any release drops it for both slots even if the other
     * slot is still busy.
     */
    PowerManager.WakeLock wakeLock;

    // 서비스 바인딩
    private final ServiceConnection serviceConnection1 = new ServiceConnection() {
        // Binding completes asynchronously, so the service is first usable here. That is why
        // initialize and connect run in this callback rather than right after bindService. connect
        // uses bluetoothDevice1 as it stands at this moment.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            bluetoothLeService1 = ((BluetoothLeService1.LocalBinder) service).getService();
            bluetoothLeService1.initialize();
            bluetoothLeService1.connect(bluetoothDevice1);
        }
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only clears the reference. The slot state and the cached name and address keep their
            // values.
            bluetoothLeService1 = null;
        }
    };

    private final ServiceConnection serviceConnection2 = new ServiceConnection() {
        // Same as slot 1, for the second service and bluetoothDevice2.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            bluetoothLeService2 = ((BluetoothLeService2.LocalBinder) service).getService();
            bluetoothLeService2.initialize();
            bluetoothLeService2.connect(bluetoothDevice2);
        }
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bluetoothLeService2 = null;
        }
    };

    // BroadcastReceiver
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Dispatches on the action string. GATT actions for each slot move bluetoothNState forward
        // or tear the slot down. Data actions hand the raw bytes to mainHandler. Request actions
        // from other screens connect, disconnect or rename a device. Timer actions refresh the
        // shown time or end the massage.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // The link is up but not yet usable. The name and address are cached in statics, which
            // later match disconnect requests and label reports. A bond is requested, and an 8 s
            // check is armed: if service discovery has not raised the state to CONNECTED by then,
            // the DISCOVERED message tears the slot down.
            if ("zenmerel.com.airwave_plus.ACTION_GATT1_CONNECTED".equals(action)) {
                bluetooth1State = STATE_BLUETOOTH_DISCOVERED;
                connectedDeviceName1 = bluetoothDevice1.getName();
                connectedDeviceAddress1 = bluetoothDevice1.getAddress();
                createBonding(bluetoothDevice1);
                mainHandler.sendEmptyMessageDelayed(MESSAGE_BLUETOOTH1_DISCOVERED, 8000);
            } else if ("zenmerel.com.airwave_plus.ACTION_GATT2_CONNECTED".equals(action)) {
                bluetooth2State = STATE_BLUETOOTH_DISCOVERED;
                connectedDeviceName2 = bluetoothDevice2.getName();
                connectedDeviceAddress2 = bluetoothDevice2.getAddress();
                createBonding(bluetoothDevice2);
                mainHandler.sendEmptyMessageDelayed(MESSAGE_BLUETOOTH2_DISCOVERED, 8000);
            } else if ("zenmerel.com.airwave_plus.ACTION_GATT1_DISCONNECTED".equals(action)) {
                bluetooth1State = STATE_BLUETOOTH_IDLE;
                if (bluetoothLeService1 != null) {
                    bluetoothLeService1.disconnect();
                    bluetoothLeService1.close();
                    unbindService(serviceConnection1);
                    bluetoothLeService1 = null;
                    bluetoothDevice1 = null;
                }
                releaseCPUWakeLock();
                mainHandler.sendEmptyMessageDelayed(MESSAGE_BLUETOOTH1_DISCONNECTED, 1000);
            } else if ("zenmerel.com.airwave_plus.ACTION_GATT2_DISCONNECTED".equals(action)) {
                bluetooth2State = STATE_BLUETOOTH_IDLE;
                if (bluetoothLeService2 != null) {
                    bluetoothLeService2.disconnect();
                    bluetoothLeService2.close();
                    unbindService(serviceConnection2);
                    bluetoothLeService2 = null;
                    bluetoothDevice2 = null;
                }
                releaseCPUWakeLock();
                mainHandler.sendEmptyMessageDelayed(MESSAGE_BLUETOOTH2_DISCONNECTED, 1000);
            } else if ("zenmerel.com.airwave_plus.ACTION_GATT1_SERVICES_DISCOVERED".equals(action)) {
                if (bluetoothLeService1.setCharacteristicNotification()) {
                    bluetooth1State = STATE_BLUETOOTH_CONNECTED;
                    // 블루투스 디바이스 이름 저장
                    SharedPreferences settings = getSharedPreferences("SETTING", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("DEVICENAME", connectedDeviceName1);
                    editor.commit();
                    if (fragmentType == FRAGMENT_SETTING) {
                        sendDatatoFragment(R.id.fragment_setting, RESULT_MASSAGE_DEVICE_NAME, (byte) 0);
                    }
                    // The handshake (loading dialog, APP_CONNECTED frame) starts 1 s later in
                    // MESSAGE_BLUETOOTH1_CONNECTED.
                    mainHandler.sendEmptyMessageDelayed(MESSAGE_BLUETOOTH1_CONNECTED, 1000);
                } else {
                    bluetooth1State = STATE_BLUETOOTH_IDLE;
                    if (bluetoothLeService1 != null) {
                        bluetoothLeService1.disconnect();
                        bluetoothLeService1.close();
                        unbindService(serviceConnection1);
                        bluetoothLeService1 = null;
                        bluetoothDevice1 = null;
                    }
                    releaseCPUWakeLock();
                    broadcastUpdate(ACTION_RESULT_DISCONNECTED, connectedDeviceAddress1);
                    Toast.makeText(MainActivity.this, R.string.bluetooth_device_disconnected, Toast.LENGTH_SHORT).show();
                }
            } else if ("zenmerel.com.airwave_plus.ACTION_GATT2_SERVICES_DISCOVERED".equals(action)) {
                if (bluetoothLeService2.setCharacteristicNotification()) {
                    bluetooth2State = STATE_BLUETOOTH_CONNECTED;
                    // 블루투스 디바이스 이름 저장
                    SharedPreferences settings = getSharedPreferences("SETTING", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("DEVICENAME", connectedDeviceName2);
                    editor.commit();
                    if (fragmentType == FRAGMENT_SETTING) {
                        sendDatatoFragment(R.id.fragment_setting, RESULT_MASSAGE_DEVICE_NAME, (byte) 0);
                    }
                    mainHandler.sendEmptyMessageDelayed(MESSAGE_BLUETOOTH2_CONNECTED, 1000);
                } else {
                    bluetooth2State = STATE_BLUETOOTH_IDLE;
                    if (bluetoothLeService2 != null) {
                        bluetoothLeService2.disconnect();
                        bluetoothLeService2.close();
                        unbindService(serviceConnection2);
                        bluetoothLeService2 = null;
                        bluetoothDevice2 = null;
                    }
                    releaseCPUWakeLock();
                    broadcastUpdate(ACTION_RESULT_DISCONNECTED, connectedDeviceAddress2);
                    Toast.makeText(MainActivity.this, R.string.bluetooth_device_disconnected, Toast.LENGTH_SHORT).show();
                }
            } else if ("zenmerel.com.airwave_plus.ACTION_DATA1_AVAILABLE".equals(action)) {
                // Keeps the CPU awake while the reply is handled. The bytes travel as message.obj
                // and are parsed in handleMessage, not here.
                acquireCPUWakeLock(context);
                byte[] data = intent.getByteArrayExtra("zenmerel.com.airwave_plus.EXTRA_DATA1");
                Message message = new Message();
                message.what = MESSAGE_BLUETOOTH1_READ;
                message.obj = data;
                mainHandler.sendMessage(message);
            } else if ("zenmerel.com.airwave_plus.ACTION_DATA2_AVAILABLE".equals(action)) {
                acquireCPUWakeLock(context);
                byte[] data = intent.getByteArrayExtra("zenmerel.com.airwave_plus.EXTRA_DATA2");
                Message message = new Message();
                message.what = MESSAGE_BLUETOOTH2_READ;
                message.obj = data;
                mainHandler.sendMessage(message);
            } else if ("zenmerel.com.airwave_plus.ACTION_REQUEST_CONNECT".equals(action)) {
                // The first idle slot takes the requested device. If both slots are busy, nothing
                // is bound, but the wake lock is still acquired.
                if (bluetooth1State == STATE_BLUETOOTH_IDLE) {
                    bluetoothDevice1 = intent.getParcelableExtra("bluetoothDevice");
                    Intent gattService1Intent = new Intent(MainActivity.this, BluetoothLeService1.class);
                    bindService(gattService1Intent, serviceConnection1, BIND_AUTO_CREATE);
                } else if (bluetooth2State == STATE_BLUETOOTH_IDLE) {
                    bluetoothDevice2 = intent.getParcelableExtra("bluetoothDevice");
                    Intent gattService2Intent = new Intent(MainActivity.this, BluetoothLeService2.class);
                    bindService(gattService2Intent, serviceConnection2, BIND_AUTO_CREATE);
                }
                acquireCPUWakeLock(MainActivity.this);
            } else if ("zenmerel.com.airwave_plus.ACTION_REQUEST_DISCONNECT".equals(action)) {
                // The address is compared with the cached static addresses. An address that
                // matches neither slot only releases the wake lock. The final release after a
                // match finds the lock already null and does nothing.
                String address = intent.getStringExtra("bluetoothDevice");
                if (address.equals(connectedDeviceAddress1)) {
                    bluetooth1State = STATE_BLUETOOTH_IDLE;
                    if (bluetoothLeService1 != null) {
                        bluetoothLeService1.disconnect();
                        bluetoothLeService1.close();
                        unbindService(serviceConnection1);
                        bluetoothLeService1 = null;
                        bluetoothDevice1 = null;
                    }
                    releaseCPUWakeLock();
                    mainHandler.sendEmptyMessageDelayed(MESSAGE_BLUETOOTH1_DISCONNECTED, 1000);
                } else if (address.equals(connectedDeviceAddress2)) {
                    bluetooth2State = STATE_BLUETOOTH_IDLE;
                    if (bluetoothLeService2 != null) {
                        bluetoothLeService2.disconnect();
                        bluetoothLeService2.close();
                        unbindService(serviceConnection2);
                        bluetoothLeService2 = null;
                        bluetoothDevice2 = null;
                    }
                    releaseCPUWakeLock();
                    mainHandler.sendEmptyMessageDelayed(MESSAGE_BLUETOOTH2_DISCONNECTED, 1000);
                }
                releaseCPUWakeLock();
            } else if ("zenmerel.com.airwave_plus.ACTION_UPDATE_CURRENT_MASSAGE_TIME".equals(action)) {
                // On each timer tick, refreshes the massage fragment if one is showing and sends a
                // CURRNET_TIME frame to each connected slot. Example: a massageCurrentTime of 12
                // gives F1 08 0C F2. On the setting or Q&A screen, nothing is sent.
                if (fragmentType == FRAGMENT_AIR_MASSAGE) {
                    sendDatatoFragment(R.id.fragment_air_massage, RESULT_MASSAGE_TIME, (byte) massageCurrentTime);
                    int[] sendTimeArray = {PROTOCOL_START, PROTOCOL_APP_MASSAGE_CURRNET_TIME, massageCurrentTime, PROTOCOL_END};
                    if (bluetooth1State == STATE_BLUETOOTH_CONNECTED) {
                        isData1Transmitted = true;
                        sendData1(integerArrayToByteArray(sendTimeArray));
                    }
                    if (bluetooth2State == STATE_BLUETOOTH_CONNECTED) {
                        isData2Transmitted = true;
                        sendData2(integerArrayToByteArray(sendTimeArray));
                    }
                } else if (fragmentType == FRAGMENT_FREQUENCY_MASSAGE) {
                    sendDatatoFragment(R.id.fragment_frequency_massage, RESULT_MASSAGE_TIME, (byte) massageCurrentTime);
                    int[] sendTimeArray = {PROTOCOL_START, PROTOCOL_APP_MASSAGE_CURRNET_TIME, massageCurrentTime, PROTOCOL_END};
                    if (bluetooth1State == STATE_BLUETOOTH_CONNECTED) {
                        isData1Transmitted = true;
                        sendData1(integerArrayToByteArray(sendTimeArray));
                    }
                    if (bluetooth2State == STATE_BLUETOOTH_CONNECTED) {
                        isData2Transmitted = true;
                        sendData2(integerArrayToByteArray(sendTimeArray));
                    }
                }
            } else if ("zenmerel.com.airwave_plus.ACTION_FINISH_MASSAGE_TIME".equals(action)) {
                // End of a massage. The full saved time is reloaded for the next run. A stop frame
                // and then a stop-sound frame go to each connected slot, with the gate forced true
                // before each so an earlier failure cannot skip them. Both devices are then marked
                // paused and the visible massage fragment is told.
                SharedPreferences settings = getSharedPreferences("SETTING", MODE_PRIVATE);
                massageCurrentTime = settings.getInt("MASSAGETIME", 15);

                int[] stopArray={PROTOCOL_START, PROTOCOL_APP_MASSAGE_STOP, PROTOCOL_END};
                int[] stopSoundArray={PROTOCOL_START, PROTOCOL_APP_MASSAGE_STOP_SOUND, PROTOCOL_END};
                if (bluetooth1State == STATE_BLUETOOTH_CONNECTED) {
                    isData1Transmitted = true;
                    sendData1(integerArrayToByteArray(stopArray));
                    isData1Transmitted = true;
                    sendData1(integerArrayToByteArray(stopSoundArray));
                }
                if (bluetooth2State == STATE_BLUETOOTH_CONNECTED) {
                    isData2Transmitted = true;
                    sendData2(integerArrayToByteArray(stopArray));
                    isData2Transmitted = true;
                    sendData2(integerArrayToByteArray(stopSoundArray));
                }

                if (fragmentType == FRAGMENT_AIR_MASSAGE) {
                    device1State = STATE_AIRWAVE_PAUSE;
                    device2State = STATE_AIRWAVE_PAUSE;
                    sendDatatoFragment(R.id.fragment_air_massage, RESULT_MASSAGE_STOP, (byte) 0);
                } else if (fragmentType == FRAGMENT_FREQUENCY_MASSAGE) {
                    device1State = STATE_AIRWAVE_PAUSE;
                    device2State = STATE_AIRWAVE_PAUSE;
                    sendDatatoFragment(R.id.fragment_frequency_massage, RESULT_MASSAGE_STOP, (byte) 0);
                } else {
                    device1State = STATE_AIRWAVE_PAUSE;
                    device2State = STATE_AIRWAVE_PAUSE;
                }
            } else if("zenmerel.com.airwave_plus.ACTION_REQUEST_DEVICE1_NAME".equals(action)) {
                // Builds a name frame: two ASCII digits for the length, then the characters,
                // wrapped in NAME_START, the DEVICE_NAME command and NAME_END. Example: "AB" gives
                // F5 60 30 32 41 42 F6, which is the name length plus five. The two digits cover
                // lengths 0 to 99, and each character is sent as its low eight bits.
                String name = intent.getStringExtra("deviceName");
                int[] nameArray = new int[name.length() + 2];
                nameArray[0] = (name.length() / 10) + 48;
                nameArray[1] = (name.length() % 10) + 48;
                for (int i = 0; i < name.length(); i ++) {
                    nameArray[i + 2] = name.charAt(i);
                }
                int[] sendNameArray = new int[nameArray.length + 3];
                sendNameArray[0] = PROTOCOL_DEVICE_NAME_START;
                sendNameArray[1] = PROTOCOL_APP_DEVICE_NAME;
                sendNameArray[nameArray.length + 3 - 1] = PROTOCOL_DEVICE_NAME_END;
                for(int i=0; i<nameArray.length; i++){
                    sendNameArray[i + 2] = nameArray[i];
                }
                if (bluetooth1State == STATE_BLUETOOTH_CONNECTED) {
                    isData1Transmitted = true;
                    sendData1(integerArrayToByteArray(sendNameArray));
                }
            } else if("zenmerel.com.airwave_plus.ACTION_REQUEST_DEVICE2_NAME".equals(action)) {
                // The same name frame, sent only to slot 2.
                String name = intent.getStringExtra("deviceName");
                int[] nameArray = new int[name.length() + 2];
                nameArray[0] = (name.length() / 10) + 48;
                nameArray[1] = (name.length() % 10) + 48;
                for (int i = 0; i < name.length(); i ++) {
                    nameArray[i + 2] = name.charAt(i);
                }
                int[] sendNameArray = new int[nameArray.length + 3];
                sendNameArray[0] = PROTOCOL_DEVICE_NAME_START;
                sendNameArray[1] = PROTOCOL_APP_DEVICE_NAME;
                sendNameArray[nameArray.length + 3 - 1] = PROTOCOL_DEVICE_NAME_END;
                for(int i=0; i<nameArray.length; i++){
                    sendNameArray[i + 2] = nameArray[i];
                }
                if (bluetooth2State == STATE_BLUETOOTH_CONNECTED) {
                    isData2Transmitted = true;
                    sendData2(integerArrayToByteArray(sendNameArray));
                }
            }
        }
    };

    // MainHandler
    Handler mainHandler = new Handler() {
        // Runs on the looper of the thread that constructed the activity. All UI changes, fragment
        // swaps and the blocking sendData calls therefore happen on that thread, in the order the
        // messages were posted.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Fires 8 s after the GATT link came up. If setup never reached CONNECTED, the
                // slot is abandoned and reported as disconnected. If it did reach CONNECTED, this
                // message does nothing.
                case MESSAGE_BLUETOOTH1_DISCOVERED:
                    if (bluetooth1State != STATE_BLUETOOTH_CONNECTED) {
                        bluetooth1State = STATE_BLUETOOTH_IDLE;
                        if (bluetoothLeService1 != null) {
                            bluetoothLeService1.disconnect();
                            bluetoothLeService1.close();
                            unbindService(serviceConnection1);
                            bluetoothLeService1 = null;
                            bluetoothDevice1 = null;
                        }
                        releaseCPUWakeLock();
                        broadcastUpdate(ACTION_RESULT_DISCONNECTED, connectedDeviceAddress1);
                        Toast.makeText(MainActivity.this, R.string.bluetooth_device_disconnected, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Handshake. The loading dialog stays up until the device answers
                // PROTOCOL_DEVICE_CONNECTED or a send fails. The slot number is broadcast, the
                // toolbar icon is refreshed, and the naming dialog opens unless the device has
                // reported a changed name.
                case MESSAGE_BLUETOOTH1_CONNECTED:
                    showLoadingDialog();
                    isData1Transmitted = true;
                    sendData1(integerArrayToByteArray(new int[]{PROTOCOL_START, PROTOCOL_APP_CONNECTED, PROTOCOL_END}));
                    broadcastUpdate(ACTION_RESULT_CONNECTED, "1");
                    // The icon follows the number of connected slots: one gives enable1, two give
                    // enable2, none gives disable. The same block is repeated in every connect and
                    // disconnect case.
                    if (bluetooth1State == STATE_BLUETOOTH_CONNECTED || bluetooth2State == STATE_BLUETOOTH_CONNECTED) {
                        if (bluetooth1State == STATE_BLUETOOTH_CONNECTED && bluetooth2State != STATE_BLUETOOTH_CONNECTED) {
                            btnBluetooth.setImageResource(R.drawable.icon_bluetooth_enable1);
                        } else if (bluetooth1State != STATE_BLUETOOTH_CONNECTED && bluetooth2State == STATE_BLUETOOTH_CONNECTED) {
                            btnBluetooth.setImageResource(R.drawable.icon_bluetooth_enable1);
                        } else if (bluetooth1State == STATE_BLUETOOTH_CONNECTED && bluetooth2State == STATE_BLUETOOTH_CONNECTED) {
                            btnBluetooth.setImageResource(R.drawable.icon_bluetooth_enable2);
                        }
                    } else {
                        btnBluetooth.setImageResource(R.drawable.icon_bluetooth_disable);
                    }
                    Toast.makeText(MainActivity.this, R.string.bluetooth_device_connected, Toast.LENGTH_SHORT).show();
                    if(isDevice1NameChanged == 0) {
                        final Intent nameIntent = new Intent(MainActivity.this, Device1NameDialog.class);
                        nameIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(nameIntent);
                    }
                    break;
                // The UI half of a slot 1 drop, posted 1 s after teardown. It reports the cached
                // address, pauses device 1, stops the visible massage fragment and redraws the
                // icon from the slot that remains.
                case MESSAGE_BLUETOOTH1_DISCONNECTED:
                    broadcastUpdate(ACTION_RESULT_DISCONNECTED, connectedDeviceAddress1);
                    if (fragmentType == FRAGMENT_AIR_MASSAGE) {
                        device1State = STATE_AIRWAVE_PAUSE;
                        sendDatatoFragment(R.id.fragment_air_massage, RESULT_MASSAGE_STOP, (byte) 0);
                    } else if (fragmentType == FRAGMENT_FREQUENCY_MASSAGE) {
                        device1State = STATE_AIRWAVE_PAUSE;
                        sendDatatoFragment(R.id.fragment_frequency_massage, RESULT_MASSAGE_STOP, (byte) 0);
                    } else {
                        device1State = STATE_AIRWAVE_PAUSE;
                    }
                    if (bluetooth1State == STATE_BLUETOOTH_CONNECTED || bluetooth2State == STATE_BLUETOOTH_CONNECTED) {
                        if (bluetooth1State == STATE_BLUETOOTH_CONNECTED && bluetooth2State != STATE_BLUETOOTH_CONNECTED) {
                            btnBluetooth.setImageResource(R.drawable.icon_bluetooth_enable1);
                        } else if (bluetooth1State != STATE_BLUETOOTH_CONNECTED && bluetooth2State == STATE_BLUETOOTH_CONNECTED) {
                            btnBluetooth.setImageResource(R.drawable.icon_bluetooth_enable1);
                        } else if (bluetooth1State == STATE_BLUETOOTH_CONNECTED && bluetooth2State == STATE_BLUETOOTH_CONNECTED) {
                            btnBluetooth.setImageResource(R.drawable.icon_bluetooth_enable2);
                        }
                    } else {
                        btnBluetooth.setImageResource(R.drawable.icon_bluetooth_disable);
                    }
                    Toast.makeText(MainActivity.this, R.string.bluetooth_device_disconnected, Toast.LENGTH_SHORT).show();
                    break;
                // Slot 2 timeout check, the same as slot 1: teardown and report only if setup did
                // not reach CONNECTED within 8 s.
                case MESSAGE_BLUETOOTH2_DISCOVERED:
                    if (bluetooth2State != STATE_BLUETOOTH_CONNECTED) {
                        bluetooth2State = STATE_BLUETOOTH_IDLE;
                        if (bluetoothLeService2 != null) {
                            bluetoothLeService2.disconnect();
                            bluetoothLeService2.close();
                            unbindService(serviceConnection2);
                            bluetoothLeService2 = null;
                            bluetoothDevice2 = null;
                        }
                        releaseCPUWakeLock();
                        broadcastUpdate(ACTION_RESULT_DISCONNECTED, connectedDeviceAddress2);
                        Toast.makeText(MainActivity.this, R.string.bluetooth_device_disconnected, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Slot 2 handshake, the same as slot 1, but it broadcasts "2" and opens
                // Device2NameDialog.
                case MESSAGE_BLUETOOTH2_CONNECTED:
                    showLoadingDialog();
                    isData2Transmitted = true;
                    sendData2(integerArrayToByteArray(new int[]{PROTOCOL_START, PROTOCOL_APP_CONNECTED, PROTOCOL_END}));
                    broadcastUpdate(ACTION_RESULT_CONNECTED, "2");
                    if (bluetooth1State == STATE_BLUETOOTH_CONNECTED || bluetooth2State == STATE_BLUETOOTH_CONNECTED) {
                        if (bluetooth1State == STATE_BLUETOOTH_CONNECTED && bluetooth2State != STATE_BLUETOOTH_CONNECTED) {
                            btnBluetooth.setImageResource(R.drawable.icon_bluetooth_enable1);
                        } else if (bluetooth1State != STATE_BLUETOOTH_CONNECTED && bluetooth2State == STATE_BLUETOOTH_CONNECTED) {
                            btnBluetooth.setImageResource(R.drawable.icon_bluetooth_enable1);
                        } else if (bluetooth1State == STATE_BLUETOOTH_CONNECTED && bluetooth2State == STATE_BLUETOOTH_CONNECTED) {
                            btnBluetooth.setImageResource(R.drawable.icon_bluetooth_enable2);
                        }
                    } else {
                        btnBluetooth.setImageResource(R.drawable.icon_bluetooth_disable);
                    }
                    Toast.makeText(MainActivity.this, R.string.bluetooth_device_connected, Toast.LENGTH_SHORT).show();
                    if(isDevice2NameChanged == 0) {
                        final Intent nameIntent = new Intent(MainActivity.this, Device2NameDialog.class);
                        nameIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(nameIntent);
                    }
                    break;
                // UI half of a slot 2 drop. Only device2State changes, but the whole massage
                // fragment is still told to stop.
                case MESSAGE_BLUETOOTH2_DISCONNECTED:
                    broadcastUpdate(ACTION_RESULT_DISCONNECTED, connectedDeviceAddress2);
                    if (fragmentType == FRAGMENT_AIR_MASSAGE) {
                        device2State = STATE_AIRWAVE_PAUSE;
                        sendDatatoFragment(R.id.fragment_air_massage, RESULT_MASSAGE_STOP, (byte) 0);
                    } else if (fragmentType == FRAGMENT_FREQUENCY_MASSAGE) {
                        device2State = STATE_AIRWAVE_PAUSE;
                        sendDatatoFragment(R.id.fragment_frequency_massage, RESULT_MASSAGE_STOP, (byte) 0);
                    } else {
                        device2State = STATE_AIRWAVE_PAUSE;
                    }
                    if (bluetooth1State == STATE_BLUETOOTH_CONNECTED || bluetooth2State == STATE_BLUETOOTH_CONNECTED) {
                        if (bluetooth1State == STATE_BLUETOOTH_CONNECTED && bluetooth2State != STATE_BLUETOOTH_CONNECTED) {
                            btnBluetooth.setImageResource(R.drawable.icon_bluetooth_enable1);
                        } else if (bluetooth1State != STATE_BLUETOOTH_CONNECTED && bluetooth2State == STATE_BLUETOOTH_CONNECTED) {
                            btnBluetooth.setImageResource(R.drawable.icon_bluetooth_enable1);
                        } else if (bluetooth1State == STATE_BLUETOOTH_CONNECTED && bluetooth2State == STATE_BLUETOOTH_CONNECTED) {
                            btnBluetooth.setImageResource(R.drawable.icon_bluetooth_enable2);
                        }
                    } else {
                        btnBluetooth.setImageResource(R.drawable.icon_bluetooth_disable);
                    }
                    Toast.makeText(MainActivity.this, R.string.bluetooth_device_disconnected, Toast.LENGTH_SHORT).show();
                    break;
                // Only a frame that begins with START and ends with END yields a command; anything
                // else leaves the command at 0, which skips the switch. Example: F1 05 03 F2 is
                // battery with data 3. F1 03 F2 is stop with data 0, because a frame of length 3
                // carries no data byte.
                case MESSAGE_BLUETOOTH1_READ:
                    byte[] bluetooth1ReadArray = (byte[]) msg.obj;
                    byte bluetooth1ReadCommand = 0;
                    byte bluetooth1ReadData = 0;
                    if (bluetooth1ReadArray[0] == (byte) PROTOCOL_START &&  bluetooth1ReadArray[bluetooth1ReadArray.length - 1] == (byte) PROTOCOL_END) {
                        bluetooth1ReadCommand = bluetooth1ReadArray[1];
                        if (bluetooth1ReadArray.length > 3) bluetooth1ReadData = bluetooth1ReadArray[2];
                    }
                    if (bluetooth1ReadCommand != 0) {
                        switch (bluetooth1ReadCommand) {
                            // The device is ready, so the whole saved configuration is pushed in
                            // order: air mode tables, air strength rows, frequency mode tables,
                            // frequency strength, then massage time. The gate is reset once, so if
                            // one send fails, the sends after it in this list are skipped. Then
                            // the loading dialog is hidden.
                            case PROTOCOL_DEVICE_CONNECTED:
                                SharedPreferences mainSettings = getSharedPreferences("SETTING", MODE_PRIVATE);
                                int airMassageMode = mainSettings.getInt("AIRMASSAGEMODE", 1);
                                int frequencyMassageMode = mainSettings.getInt("FREQUENCYMASSAGEMODE", 1);
                                int massageTime = mainSettings.getInt("MASSAGETIME", 15);
                                isData1Transmitted = true;
                                sendAirMassageModeDataToBluetooth1(airMassageMode);
                                sendAirMassageStrengthDataToBluetooth1(airMassageMode, airMassageStrength);
                                sendFrequencyMassageModeDataToBluetooth1(frequencyMassageMode);
                                sendFrequencyMassageStrengthDataToBluetooth1(frequencyMassageStrength + 1);
                                sendMassageTimeDataToBluetooth1(massageTime);
                                dismissLoadingDialog();
                                break;
                            case PROTOCOL_DEVICE_MASSAGE_STOP:
                                if (fragmentType == FRAGMENT_AIR_MASSAGE) {
                                    device1State = STATE_AIRWAVE_PAUSE;
                                    sendDatatoFragment(R.id.fragment_air_massage, RESULT_MASSAGE_STOP, (byte) 0);
                                } else if (fragmentType == FRAGMENT_FREQUENCY_MASSAGE) {
                                    device1State = STATE_AIRWAVE_PAUSE;
                                    sendDatatoFragment(R.id.fragment_frequency_massage, RESULT_MASSAGE_STOP, (byte) 0);
                                } else {
                                    device1State = STATE_AIRWAVE_PAUSE;
                                }
                                break;
                            // Device brightness and sound values are stored one lower, so a
                            // reported 3 becomes 2. While the setting screen shows, the value goes
                            // to it instead of into preferences.
                            case PROTOCOL_DEVICE_BRIGHTNESS:
                                if (fragmentType == FRAGMENT_SETTING) {
                                    sendDatatoFragment(R.id.fragment_setting, RESULT_DEVICE_BRIGHTNESS, (byte) (bluetooth1ReadData - 1));
                                } else {
                                    SharedPreferences settings = getSharedPreferences("SETTING", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putInt("BRIGHTNESS", (byte) (bluetooth1ReadData - 1));
                                    editor.commit();
                                }
                                break;
                            case PROTOCOL_DEVICE_SOUND:
                                if (fragmentType == FRAGMENT_SETTING) {
                                    sendDatatoFragment(R.id.fragment_setting, RESULT_DEVICE_SOUND, (byte) (bluetooth1ReadData - 1));
                                } else {
                                    SharedPreferences settings = getSharedPreferences("SETTING", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putInt("SOUND", (byte) (bluetooth1ReadData - 1));
                                    editor.commit();
                                }
                                break;
                            // The battery level is stored and announced. Below 2, a warning is
                            // shown at most once a minute for this slot. On the first warning
                            // EndTime is 0, so CheckTime equals StartTime and the second test
                            // passes. If a warning shows at t, a low report at t+30000 is ignored
                            // and one at t+61000 warns again.
                            case PROTOCOL_DEVICE_BATTERY:
                                connectedDeviceBattery1 = bluetooth1ReadData;
                                broadcastUpdate(ACTION_RESULT_BATTERY, "1");
                                if (connectedDeviceBattery1 < 2) {
                                    battery1CheckStartTime = System.currentTimeMillis();
                                    battery1CheckTime = battery1CheckStartTime - battery1CheckEndTime;
                                    if (battery1CheckTime > 60000 || battery1CheckStartTime == battery1CheckTime) {
                                        battery1CheckEndTime = battery1CheckStartTime;
                                        final Intent batteryIntent = new Intent(MainActivity.this, BatteryDialog.class);
                                        batteryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivityForResult(batteryIntent, REQUEST_BATTERY_WARNING);
                                        showBatteryNotification();
                                    }
                                }
                                break;
                            // The device reports whether it has been renamed. A 0 here makes the
                            // next handshake on this slot open the naming dialog again.
                            case PROTOCOL_APP_DEVICE_NAME_CHANGED:
                                isDevice1NameChanged = bluetooth1ReadData;
                                break;
                        }
                    }
                    break;
                // Slot 2 parsing, the same as slot 1, using feedback-free state for slot 2 and
                // writing connectedDeviceBattery2 and isDevice2NameChanged.
                case MESSAGE_BLUETOOTH2_READ:
                    byte[] bluetooth2ReadArray = (byte[]) msg.obj;
                    byte bluetooth2ReadCommand = 0;
                    byte bluetooth2ReadData = 0;
                    if (bluetooth2ReadArray[0] == (byte) PROTOCOL_START &&  bluetooth2ReadArray[bluetooth2ReadArray.length - 1] == (byte) PROTOCOL_END) {
                        bluetooth2ReadCommand = bluetooth2ReadArray[1];
                        if (bluetooth2ReadArray.length > 3) bluetooth2ReadData = bluetooth2ReadArray[2];
                    }
                    if (bluetooth2ReadCommand != 0) {
                        switch (bluetooth2ReadCommand) {
                            case PROTOCOL_DEVICE_CONNECTED:
                                SharedPreferences mainSettings = getSharedPreferences("SETTING", MODE_PRIVATE);
                                int airMassageMode = mainSettings.getInt("AIRMASSAGEMODE", 1);
                                int frequencyMassageMode = mainSettings.getInt("FREQUENCYMASSAGEMODE", 1);
                                int massageTime = mainSettings.getInt("MASSAGETIME", 15);
                                isData2Transmitted = true;
                                sendAirMassageModeDataToBluetooth2(airMassageMode);
                                sendAirMassageStrengthDataToBluetooth2(airMassageMode, airMassageStrength);
                                sendFrequencyMassageModeDataToBluetooth2(frequencyMassageMode);
                                sendFrequencyMassageStrengthDataToBluetooth2(frequencyMassageStrength + 1);
                                sendMassageTimeDataToBluetooth2(massageTime);
                                dismissLoadingDialog();
                                break;
                            case PROTOCOL_DEVICE_MASSAGE_STOP:
                                if (fragmentType == FRAGMENT_AIR_MASSAGE) {
                                    device2State = STATE_AIRWAVE_PAUSE;
                                    sendDatatoFragment(R.id.fragment_air_massage, RESULT_MASSAGE_STOP, (byte) 0);
                                } else if (fragmentType == FRAGMENT_FREQUENCY_MASSAGE) {
                                    device2State = STATE_AIRWAVE_PAUSE;
                                    sendDatatoFragment(R.id.fragment_frequency_massage, RESULT_MASSAGE_STOP, (byte) 0);
                                } else {
                                    device2State = STATE_AIRWAVE_PAUSE;
                                }
                                break;
                            case PROTOCOL_DEVICE_BRIGHTNESS:
                                if (fragmentType == FRAGMENT_SETTING) {
                                    sendDatatoFragment(R.id.fragment_setting, RESULT_DEVICE_BRIGHTNESS, (byte) (bluetooth2ReadData - 1));
                                } else {
                                    SharedPreferences settings = getSharedPreferences("SETTING", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putInt("BRIGHTNESS", (byte) (bluetooth2ReadData - 1));
                                    editor.commit();
                                }
                                break;
                            case PROTOCOL_DEVICE_SOUND:
                                if (fragmentType == FRAGMENT_SETTING) {
                                    sendDatatoFragment(R.id.fragment_setting, RESULT_DEVICE_SOUND, (byte) (bluetooth2ReadData - 1));
                                } else {
                                    SharedPreferences settings = getSharedPreferences("SETTING", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putInt("SOUND", (byte) (bluetooth2ReadData - 1));
                                    editor.commit();
                                }
                                break;
                            case PROTOCOL_DEVICE_BATTERY:
                                connectedDeviceBattery2 = bluetooth2ReadData;
                                broadcastUpdate(ACTION_RESULT_BATTERY, "2");
                                if (connectedDeviceBattery2 < 2) {
                                    battery2CheckStartTime = System.currentTimeMillis();
                                    battery2CheckTime = battery2CheckStartTime - battery2CheckEndTime;
                                    if (battery2CheckTime > 60000 || battery2CheckStartTime == battery2CheckTime) {
                                        battery2CheckEndTime = battery2CheckStartTime;
                                        final Intent batteryIntent = new Intent(MainActivity.this, BatteryDialog.class);
                                        batteryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivityForResult(batteryIntent, REQUEST_BATTERY_WARNING);
                                        showBatteryNotification();
                                    }
                                }
                                break;
                            case PROTOCOL_APP_DEVICE_NAME_CHANGED:
                                isDevice2NameChanged = bluetooth2ReadData;
                                break;
                        }
                    }
                    break;
            }
        }
    };

    // IntentFilter creator
    private static IntentFilter makeGattUpdateIntentFilter() {
        // GATT event actions from both services. onCreate registers this filter together with the
        // two below on the same receiver.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("zenmerel.com.airwave_plus.ACTION_GATT1_CONNECTED");
        intentFilter.addAction("zenmerel.com.airwave_plus.ACTION_GATT1_DISCONNECTED");
        intentFilter.addAction("zenmerel.com.airwave_plus.ACTION_GATT1_SERVICES_DISCOVERED");
        intentFilter.addAction("zenmerel.com.airwave_plus.ACTION_DATA1_AVAILABLE");
        intentFilter.addAction("zenmerel.com.airwave_plus.ACTION_GATT2_CONNECTED");
        intentFilter.addAction("zenmerel.com.airwave_plus.ACTION_GATT2_DISCONNECTED");
        intentFilter.addAction("zenmerel.com.airwave_plus.ACTION_GATT2_SERVICES_DISCOVERED");
        intentFilter.addAction("zenmerel.com.airwave_plus.ACTION_DATA2_AVAILABLE");
        return intentFilter;
    }

    private static IntentFilter makeActivityUpdateIntentFilter() {
        // Requests from other screens to connect or disconnect a device, or to send a new name to
        // slot 1 or slot 2.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("zenmerel.com.airwave_plus.ACTION_REQUEST_CONNECT");
        intentFilter.addAction("zenmerel.com.airwave_plus.ACTION_REQUEST_DISCONNECT");
        intentFilter.addAction("zenmerel.com.airwave_plus.ACTION_REQUEST_DEVICE1_NAME");
        intentFilter.addAction("zenmerel.com.airwave_plus.ACTION_REQUEST_DEVICE2_NAME");
        return intentFilter;
    }

    private static IntentFilter makeTimerUpdateIntentFilter() {
        // Timer events: a tick that refreshes the current time, and the end of the massage.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("zenmerel.com.airwave_plus.ACTION_UPDATE_CURRENT_MASSAGE_TIME");
        intentFilter.addAction("zenmerel.com.airwave_plus.ACTION_FINISH_MASSAGE_TIME");
        return intentFilter;
    }

    // onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters. Statics are reset before anything reads them. Views and the adapter exist
        // before setFragment, which changes them. Receivers are registered before auto-connect can
        // bind a service, because connection progress arrives only as broadcasts.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Static field 값 초기화
        initStaticVariable();

        // 정적 객체 생성
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        slideMenu = findViewById(R.id.slide_menu);
        layoutMain = findViewById(R.id.layout_main);
        layoutSlide = findViewById(R.id.layout_slide);
        iconSlideMassageType = findViewById(R.id.icon_slide_massage_type);
        textMassageTypeTitle = findViewById(R.id.text_massage_type_title);
        listViewSlide = findViewById(R.id.slide_list);
        listViewAdapterSlide = new SlideListViewAdapter();
        listViewSlide.setAdapter(listViewAdapterSlide);

        // ListView 초기화
        listViewAdapterSlide.addItem(getResources().getDrawable(R.drawable.icon_change_massage_type), getResources().getString(R.string.frequency_massage));
        listViewAdapterSlide.addItem(getResources().getDrawable(R.drawable.icon_device_setting), getResources().getString(R.string.device_setting));
        listViewAdapterSlide.addItem(getResources().getDrawable(R.drawable.icon_user_guide), getResources().getString(R.string.user_guide));
        listViewAdapterSlide.addItem(getResources().getDrawable(R.drawable.icon_questions_and_answers), getResources().getString(R.string.questions_and_answers));
        listViewAdapterSlide.addItem(getResources().getDrawable(R.drawable.icon_service_center), getResources().getString(R.string.service_center));

        onListViewItemClickListener onListViewItemClickListener = new onListViewItemClickListener();
        listViewSlide.setOnItemClickListener(onListViewItemClickListener);
        btnBluetooth = findViewById(R.id.btn_bluetooth);
        btnSlideIn = findViewById(R.id.btn_slide_in);
        btnSlideBack = findViewById(R.id.btn_slide_back);
        btnHome = findViewById(R.id.btn_home);

        onButtonClickListener onButtonClickListener = new onButtonClickListener();
        btnBluetooth.setOnClickListener(onButtonClickListener);
        btnSlideIn.setOnClickListener(onButtonClickListener);
        btnSlideBack.setOnClickListener(onButtonClickListener);
        btnHome.setOnClickListener(onButtonClickListener);

        // 로딩바 변수 초기화
        ProgressBar progressBar = new ProgressBar(MainActivity.this);
        Drawable drawable = progressBar.getIndeterminateDrawable();
        drawable.setColorFilter(getResources().getColor(R.color.whiteColor), PorterDuff.Mode.MULTIPLY);
        loadingDialog = new ProgressDialog(MainActivity.this);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setIndeterminateDrawable(drawable);
        loadingDialog.setMessage(getResources().getString(R.string.loading_loading));

        // Fragment 초기화
        airMassageFragment = new AirMassageFragment();
        frequencyMassageFragment = new FrequencyMassageFragment();
        settingFragment = new SettingFragment();
        questionsAndAnswersFragment = new QuestionsAndAnswersFragment();

        // The starting screen comes from the launching intent. Any value other than the two types
        // leaves the frame empty, though massageType keeps that value.
        massageType = getIntent().getIntExtra("MassageType", MASSAGE_TYPE_AIR);
        if (massageType == MASSAGE_TYPE_AIR) {
            setFragment(R.id.fragment_air_massage);
        } else if (massageType == MASSAGE_TYPE_FREQUENCY) {
            setFragment(R.id.fragment_frequency_massage);
        }

        // One receiver is registered three times with different filters. The single
        // unregisterReceiver call in onDestroy removes all three. Each registration requires the
        // sender to hold PERMISSION_BROADCAST.
        registerReceiver(broadcastReceiver, makeGattUpdateIntentFilter(), PERMISSION_BROADCAST, null);
        registerReceiver(broadcastReceiver, makeActivityUpdateIntentFilter(), PERMISSION_BROADCAST, null);
        registerReceiver(broadcastReceiver, makeTimerUpdateIntentFilter(), PERMISSION_BROADCAST, null);

        // Bluetooth setting
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        // 자동연결 처리
        SharedPreferences settings = getSharedPreferences("SETTING", MODE_PRIVATE);
        isAutoConnect = settings.getInt("BLUETOOTHAUTOCONNECT", 1);

        // 남은 시간 가져오기
        massageCurrentTime = settings.getInt("MASSAGETIME", 15);

        // Service 시작
        Intent timerServiceIntent = new Intent(MainActivity.this, TimerService.class);
        // Started here and stopped in onDestroy.
        startService(timerServiceIntent);

        // Auto-connect runs only when it is enabled and the FIRST flag for the current type is
        // false. Those flags default to true, so auto-connect stays off until they have been
        // cleared elsewhere.
        if(isAutoConnect == 1) {
            SharedPreferences first = getSharedPreferences("FIRST", MODE_PRIVATE);
            boolean isAir = first.getBoolean("FIRSTAIRMASSAGE", true);
            boolean isFreq = first.getBoolean("FIRSTFREQUENCYMASSAGE", true);

            if (massageType == MASSAGE_TYPE_AIR) {
                if(!isAir) {
                    bluetoothAutoConnect();
                }
            } else if (massageType == MASSAGE_TYPE_FREQUENCY) {
                if(!isFreq) {
                    bluetoothAutoConnect();
                }
            }
        }
    }

    /**
     * Both lifecycle hooks only call super; connections and receivers persist across pause and
     * resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed first, so no broadcast is handled while both slots are torn
        // down. Each slot gets the usual guarded teardown, then the wake lock is released and the
        // timer service is stopped.
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
        bluetooth1State = STATE_BLUETOOTH_IDLE;
        bluetooth2State = STATE_BLUETOOTH_IDLE;
        if (bluetoothLeService1 != null) {
            bluetoothLeService1.disconnect();
            bluetoothLeService1.close();
            unbindService(serviceConnection1);
            bluetoothLeService1 = null;
            bluetoothDevice1 = null;
        }
        if (bluetoothLeService2 != null) {
            bluetoothLeService2.disconnect();
            bluetoothLeService2.close();
            unbindService(serviceConnection2);
            bluetoothLeService2 = null;
            bluetoothDevice2 = null;
        }
        releaseCPUWakeLock();
        Intent stopServiceIntent = new Intent(MainActivity.this, TimerService.class);
        stopService(stopServiceIntent);
    }

    /**
     * An open drawer is closed first and also cancels a pending double-press. On a massage screen,
     * two presses within 2000 ms exit. From the setting or Q&A screen, back returns to the last
     * massage screen.
     */
    @Override
    public void onBackPressed() {
        if(slideMenu.isDrawerOpen(Gravity.START)) {
            slideMenu.closeDrawer(Gravity.START);
            start_time = 0; end_time = 0; isPressedBackButton = false;
        } else {
            if (fragmentType == FRAGMENT_AIR_MASSAGE) {
                // Example: a first press at 10000 ms sets start_time and shows the toast. A press
                // at 11500 is 1500 ms later and finishes. A press at 12500 instead is over 2000
                // ms, so the flag clears and the toast shows again.
                end_time = System.currentTimeMillis();
                if ((end_time - start_time) > 2000) isPressedBackButton = false;
                if (!isPressedBackButton) {
                    isPressedBackButton = true;
                    start_time = System.currentTimeMillis();
                    Toast.makeText(this, R.string.back_press, Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                }
            } else if (fragmentType == FRAGMENT_FREQUENCY_MASSAGE) {
                end_time = System.currentTimeMillis();
                if ((end_time - start_time) > 2000) isPressedBackButton = false;
                if (!isPressedBackButton) {
                    isPressedBackButton = true;
                    start_time = System.currentTimeMillis();
                    Toast.makeText(this, R.string.back_press, Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                }
            } else if (fragmentType == FRAGMENT_SETTING) {
                // massageType was left unchanged when the setting or Q&A screen opened, so this
                // returns to the massage screen the user came from.
                if (massageType == MASSAGE_TYPE_AIR) {
                    setFragment(R.id.fragment_air_massage);
                } else if (massageType == MASSAGE_TYPE_FREQUENCY) {
                    setFragment(R.id.fragment_frequency_massage);
                }
            } else if (fragmentType == FRAGMENT_QUESTIONS_AND_ANSWERS) {
                if (massageType == MASSAGE_TYPE_AIR) {
                    setFragment(R.id.fragment_air_massage);
                } else if (massageType == MASSAGE_TYPE_FREQUENCY) {
                    setFragment(R.id.fragment_frequency_massage);
                }
            }
        }
    }

    /**
     * If the adapter is off, the user is asked to enable it, and onActivityResult continues to
     * checkPermission on RESULT_OK. If it is on, checkPermission runs at once. With no adapter, or
     * below API 18, only a toast appears.
     */
    public void checkBluetooth() {
        if (bluetoothAdapter != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (!bluetoothAdapter.isEnabled()) {
                    Intent bluetoothEnableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(bluetoothEnableIntent, REQUEST_BLUETOOTH_ENABLE);
                } else {
                    checkPermission();
                }
            } else {
                Toast.makeText(this, R.string.no_bluetooth_device, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.no_bluetooth_device, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Below API 23 the device list opens at once. Otherwise a denied coarse-location permission is
     * requested, and the result continues in onRequestPermissionsResult. A granted one opens the
     * list, unless the list is already showing.
     */
    public void checkPermission() {
        String[] permissions1 = {Manifest.permission.ACCESS_COARSE_LOCATION};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission:permissions1) {
                if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
                    requestPermissions(permissions1, REQUEST_PERMISSION_ACCESS_COARSE_LOCATION);
                } else {
                    if (!isShowBluetoothListDialog) {
                        final Intent bluetoothScanIntent = new Intent(this, BluetoothListDialog.class);
                        startActivityForResult(bluetoothScanIntent, REQUEST_BLUETOOTH_SCAN);
                    }
                }
            }
        } else {
            if (!isShowBluetoothListDialog) {
                final Intent bluetoothScanIntent = new Intent(this, BluetoothListDialog.class);
                startActivityForResult(bluetoothScanIntent, REQUEST_BLUETOOTH_SCAN);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful enable request continues the flow. A refusal, or the result of the
        // list or battery dialog, ends it here.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BLUETOOTH_ENABLE && resultCode == RESULT_OK) {
            checkPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Acts only when the platform says no rationale is needed, as after a grant or a denial
        // with do-not-ask-again. In that case a grant opens the device list and a denial offers
        // this app's settings page. After an ordinary denial the method does nothing, so the user
        // must press the Bluetooth button again.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSION_ACCESS_COARSE_LOCATION) return;
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                final Intent bluetoothScanIntent = new Intent(this, BluetoothListDialog.class);
                startActivityForResult(bluetoothScanIntent, REQUEST_BLUETOOTH_SCAN);
            } else {
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.permission_Required)
                        .setMessage(R.string.permission_Required_text)
                        .setPositiveButton(R.string.permission_setting, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(R.string.permission_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setCancelable(false).create().show();
            }
        }
    }

    // 프래그먼트 설정 함수
    public void setFragment(int fragmentIndex) {
        // Both massage screens also set massageType, the colours, the header and the title of
        // drawer item 0 to the other type. The setting and Q&A screens only swap the fragment and
        // the toolbar buttons, leaving massageType alone. Each branch reuses the fragment instance
        // created in onCreate.
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        switch (fragmentIndex) {
            case R.id.fragment_air_massage:
                fragmentType = FRAGMENT_AIR_MASSAGE;
                massageType = MASSAGE_TYPE_AIR;
                toolbar.setBackgroundResource(R.drawable.color_air_background);
                btnSlideIn.setVisibility(View.VISIBLE);
                btnHome.setVisibility(View.GONE);
                layoutMain.setBackgroundResource(R.drawable.color_air_background);
                layoutSlide.setBackgroundResource(R.drawable.color_air_background);
                iconSlideMassageType.setImageResource(R.drawable.icon_slide_air);
                textMassageTypeTitle.setText(getResources().getString(R.string.air_massage));
                listViewAdapterSlide.changeTitle(0, getResources().getString(R.string.frequency_massage));
                listViewAdapterSlide.notifyDataSetChanged();
                fragmentTransaction.setCustomAnimations(R.anim.hold, R.anim.fade_out);
                fragmentTransaction.replace(R.id.main_frame, airMassageFragment);
                fragmentTransaction.commit();
                break;
            case R.id.fragment_frequency_massage:
                fragmentType = FRAGMENT_FREQUENCY_MASSAGE;
                massageType = MASSAGE_TYPE_FREQUENCY;
                toolbar.setBackgroundResource(R.drawable.color_frequency_background);
                btnSlideIn.setVisibility(View.VISIBLE);
                btnHome.setVisibility(View.GONE);
                layoutMain.setBackgroundResource(R.drawable.color_frequency_background);
                layoutSlide.setBackgroundResource(R.drawable.color_frequency_background);
                iconSlideMassageType.setImageResource(R.drawable.icon_slide_frequency);
                textMassageTypeTitle.setText(getResources().getString(R.string.frequency_massage));
                listViewAdapterSlide.changeTitle(0, getResources().getString(R.string.air_massage));
                listViewAdapterSlide.notifyDataSetChanged();
                fragmentTransaction.setCustomAnimations(R.anim.hold, R.anim.fade_out);
                fragmentTransaction.replace(R.id.main_frame, frequencyMassageFragment);
                fragmentTransaction.commit();
                break;
            case R.id.fragment_setting:
                fragmentType = FRAGMENT_SETTING;
                btnSlideIn.setVisibility(View.GONE);
                btnHome.setVisibility(View.VISIBLE);
                fragmentTransaction.setCustomAnimations(R.anim.hold, R.anim.fade_out);
                fragmentTransaction.replace(R.id.main_frame, settingFragment);
                fragmentTransaction.commit();
                break;
            case R.id.fragment_questions_and_answers:
                fragmentType = FRAGMENT_QUESTIONS_AND_ANSWERS;
                btnSlideIn.setVisibility(View.GONE);
                btnHome.setVisibility(View.VISIBLE);
                fragmentTransaction.setCustomAnimations(R.anim.hold, R.anim.fade_out);
                fragmentTransaction.replace(R.id.main_frame, questionsAndAnswersFragment);
                fragmentTransaction.commit();
                break;
        }
    }

    // 프래그먼트에 데이터 보내는 함수
    public void sendDatatoFragment(int fragmentIndex, int index, byte value) {
        // Delivers a value by replacing whatever is in main_frame with a new instance built by
        // newInstance(index, value), rather than calling into the shown fragment. fragmentType is
        // not updated here, so callers check it first. commitAllowingStateLoss lets broadcasts do
        // this even after the state has been saved.
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        switch (fragmentIndex) {
            case R.id.fragment_air_massage:
                fragmentTransaction.replace(R.id.main_frame, AirMassageFragment.newInstance(index, value));
                fragmentTransaction.commitAllowingStateLoss();
                break;
            case R.id.fragment_frequency_massage:
                fragmentTransaction.replace(R.id.main_frame, FrequencyMassageFragment.newInstance(index, value));
                fragmentTransaction.commitAllowingStateLoss();
                break;
            case R.id.fragment_setting:
                fragmentTransaction.replace(R.id.main_frame, SettingFragment.newInstance(index, value));
                fragmentTransaction.commitAllowingStateLoss();
                break;
        }
    }

    // ListView Item Click Listener
    class onListViewItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * The drawer closes 50 ms later on a new Handler, while the chosen screen is switched at
         * once. Index 0 toggles between the two massage screens based on massageType.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    slideMenu.closeDrawer(Gravity.START);
                }
            }, 50);
            switch (index) {
                case 0:
                    if (massageType == MASSAGE_TYPE_AIR) {
                        setFragment(R.id.fragment_frequency_massage);
                    } else if (massageType == MASSAGE_TYPE_FREQUENCY) {
                        setFragment(R.id.fragment_air_massage);
                    }
                    break;
                case 1:
                    setFragment(R.id.fragment_setting);
                    break;
                case 2:
                    // Help is a separate activity, so fragmentType stays on the current screen.
                    final Intent helpIntent = new Intent(MainActivity.this, HelpActivity.class);
                    startActivity(helpIntent);
                    MainActivity.this.overridePendingTransition(R.anim.hold, R.anim.fade_out);
                    break;
                case 3:
                    setFragment(R.id.fragment_questions_and_answers);
                    break;
                case 4:
                    // Builds a mail intent aimed at one mail app package and starts it only if
                    // that package resolves, so nothing opens when the app is missing. If building
                    // or starting throws, the catch block sends the same mail through a chooser
                    // with no package restriction.
                    final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    try {
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@service.example"});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_subject));
                        emailIntent.setType("text/html");
                        emailIntent.setPackage("com.google.android.gm");
                        if (emailIntent.resolveActivity(getPackageManager()) != null)
                            startActivity(emailIntent);
                    } catch (Exception e) {
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@service.example"});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_subject));
                        emailIntent.setType("text/html");
                        startActivity(Intent.createChooser(emailIntent,"Send Email"));
                    }
                    MainActivity.this.overridePendingTransition(R.anim.hold, R.anim.fade_out);
                    break;
            }
        }
    }

    // Button Click Listener
    class onButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The Bluetooth button starts the enable, permission and device-list flow. The home
            // button returns to the last massage screen, like back does from the setting screen.
            switch (view.getId()) {
                case R.id.btn_bluetooth:
                    checkBluetooth();
                    break;
                case R.id.btn_slide_in:
                    if (!slideMenu.isDrawerOpen(Gravity.START)) {
                        slideMenu.openDrawer(Gravity.START);
                    }
                    break;
                case R.id.btn_slide_back:
                    if (slideMenu.isDrawerOpen(Gravity.START)) {
                        slideMenu.closeDrawer(Gravity.START);
                    }
                    break;
                case R.id.btn_home:
                    if (massageType == MASSAGE_TYPE_AIR) {
                        setFragment(R.id.fragment_air_massage);
                    } else if (massageType == MASSAGE_TYPE_FREQUENCY) {
                        setFragment(R.id.fragment_frequency_massage);
                    }
                    break;
            }
        }
    }

    // AirMassageFragment, FrequencyMassageFragment, SettingFragment interaction
    @Override
    public void OnAirMassageFragmentInteraction(int index) {
        // Sends a three-byte command frame, START index END, to each connected slot. The transmit
        // gate is not reset here (see isData1Transmitted).
        int[] buttonClickIntegerArray = {PROTOCOL_START, index, PROTOCOL_END};
        if (bluetooth1State == STATE_BLUETOOTH_CONNECTED) {
            sendData1(integerArrayToByteArray(buttonClickIntegerArray));
        }
        if (bluetooth2State == STATE_BLUETOOTH_CONNECTED) {
            sendData2(integerArrayToByteArray(buttonClickIntegerArray));
        }
    }

    @Override
    public void OnAirMassageFragmentInteraction(int index, int number) {
        // Sends a four-byte frame. Example: index 4 and number 20 give F1 04 14 F2.
        int[] buttonClickIntegerArray = {PROTOCOL_START, index, number, PROTOCOL_END};
        if (bluetooth1State == STATE_BLUETOOTH_CONNECTED) {
            sendData1(integerArrayToByteArray(buttonClickIntegerArray));

        }
        if (bluetooth2State == STATE_BLUETOOTH_CONNECTED) {
            sendData2(integerArrayToByteArray(buttonClickIntegerArray));
        }
    }

    @Override
    public void OnAirMassageFragmentInteraction(int index, int[] data) {
        // Wraps n data values in an n+3 frame; empty data gives START index END. This is the same
        // layout as makeDataArray(int, int[]).
        int[] sendArray = new int[data.length + 3];
        sendArray[0] = PROTOCOL_START;
        sendArray[1] = index;
        sendArray[data.length + 3 - 1] = PROTOCOL_END;
        for(int i=0; i<data.length; i++){
            sendArray[i + 2] = data[i];
        }
        if (bluetooth1State == STATE_BLUETOOTH_CONNECTED) {
            sendData1(integerArrayToByteArray(sendArray));
        }
        if (bluetooth2State == STATE_BLUETOOTH_CONNECTED) {
            sendData2(integerArrayToByteArray(sendArray));
        }
    }

    @Override
    public void OnFrequencyMassageFragmentInteraction(int index) {
        // Frequency screen counterpart of the air three-byte command.
        int[] buttonClickIntegerArray = {PROTOCOL_START, index, PROTOCOL_END};
        if (bluetooth1State == STATE_BLUETOOTH_CONNECTED) {
            sendData1(integerArrayToByteArray(buttonClickIntegerArray));
        }
        if (bluetooth2State == STATE_BLUETOOTH_CONNECTED) {
            sendData2(integerArrayToByteArray(buttonClickIntegerArray));
        }
    }

    @Override
    public void OnFrequencyMassageFragmentInteraction(int index, int number) {
        // Frequency screen counterpart of the four-byte frame with one value.
        int[] buttonClickIntegerArray = {PROTOCOL_START, index, number, PROTOCOL_END};
        if (bluetooth1State == STATE_BLUETOOTH_CONNECTED) {
            sendData1(integerArrayToByteArray(buttonClickIntegerArray));
        }
        if (bluetooth2State == STATE_BLUETOOTH_CONNECTED) {
            sendData2(integerArrayToByteArray(buttonClickIntegerArray));
        }
    }

    @Override
    public void OnFrequencyMassageFragmentInteraction(int index, int[] data) {
        // Frequency screen counterpart of the variable-length frame.
        int[] sendArray = new int[data.length + 3];
        sendArray[0] = PROTOCOL_START;
        sendArray[1] = index;
        sendArray[data.length + 3 - 1] = PROTOCOL_END;
        for(int i=0; i<data.length; i++){
            sendArray[i + 2] = data[i];
        }
        if (bluetooth1State == STATE_BLUETOOTH_CONNECTED) {
            sendData1(integerArrayToByteArray(sendArray));
        }
        if (bluetooth2State == STATE_BLUETOOTH_CONNECTED) {
            sendData2(integerArrayToByteArray(sendArray));
        }
    }

    @Override
    public void onSettingFragmentInteraction(int index, int number) {
        // Sends a setting such as brightness or sound as a START index number END frame to each
        // connected slot.
        int[] sendArray = {PROTOCOL_START, index, number, PROTOCOL_END};
        if (bluetooth1State == STATE_BLUETOOTH_CONNECTED) {
            sendData1(integerArrayToByteArray(sendArray));
        }
        if (bluetooth2State == STATE_BLUETOOTH_CONNECTED) {
            sendData2(integerArrayToByteArray(sendArray));
        }
    }

    @Override
    public void onSettingFragmentInteraction(int index, int[] data) {
        // Unlike the other array senders, this one uses the NAME_START and NAME_END delimiters,
        // the same framing as the name request handled in the receiver.
        int[] sendArray = new int[data.length + 3];
        sendArray[0] = PROTOCOL_DEVICE_NAME_START;
        sendArray[1] = index;
        sendArray[data.length + 3 - 1] = PROTOCOL_DEVICE_NAME_END;
        for(int i=0; i<data.length; i++){
            sendArray[i + 2] = data[i];
        }
        if (bluetooth1State == STATE_BLUETOOTH_CONNECTED) {
            sendData1(integerArrayToByteArray(sendArray));
        }
        if (bluetooth2State == STATE_BLUETOOTH_CONNECTED) {
            sendData2(integerArrayToByteArray(sendArray));
        }
    }

    // 파워매니저
    public void acquireCPUWakeLock(Context context) {
        // A partial wake lock keeps the CPU running with the screen off. The early return keeps
        // only one lock held, so any number of acquires is undone by a single release.
        if (wakeLock != null) return;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG_WAKELOCK);
        wakeLock.acquire();
    }

    // 파워매니저 해제
    public void releaseCPUWakeLock() {
        // Clearing the field after release lets a later acquire create a new lock. Calling this
        // when nothing is held does nothing.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    // 블루투스 브로드캐스트 전송
    private void broadcastUpdate(final String action, final String bluetoothDevice) {
        // A plain sendBroadcast without a required permission. The receivers of these result
        // actions read the "bluetoothDevice" string extra.
        final Intent intent = new Intent(action);
        intent.putExtra("bluetoothDevice", bluetoothDevice);
        sendBroadcast(intent);
    }

    // Byte 배열로 변환
    public byte[] integerArrayToByteArray(int[] intArray) {
        // The byte cast keeps only the low eight bits, and subtracting 256 does not change them.
        // For example, 0xF1 gives -15, whose bits are still 0xF1, and 20 gives -236, which casts
        // back to 20.
        byte[] byteArray = new byte[intArray.length];
        for (int i = 0; i < intArray.length; i ++) {
            byteArray[i] = (byte)(intArray[i] - 256);
        }
        return byteArray;
    }

    // 자동연결 함수
    public void bluetoothAutoConnect() {
        // Snapshots the bonded devices, then runs an LE scan for 20 s. The stop is posted on a new
        // Handler. Matching happens in leScanCallback as results arrive.
        pairedDevices = new ArrayList<BluetoothDevice>();
        pairedDevices.addAll(bluetoothAdapter.getBondedDevices());
        bluetoothAdapter.startLeScan(leScanCallback);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bluetoothAdapter.stopLeScan(leScanCallback);
            }
        }, 20000);
    }

    /**
     * A result counts only if its address matches a bonded device. The first idle slot takes it;
     * slot 2 also requires that it is not the device already in slot 1. The state stays IDLE until
     * the GATT link is up, so repeated results for a device already being bound are absorbed by
     * the isAutoConnectFinish flags.
     */
    public BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            for (BluetoothDevice lists : pairedDevices) {
                if (lists.getAddress().equals(device.getAddress())) {
                    if (bluetooth1State == STATE_BLUETOOTH_IDLE) {
                        if(!isAutoConnectFinish1) {
                            isAutoConnectFinish1 = true;
                            bluetoothDevice1 = lists;
                            Intent gattServiceIntent = new Intent(MainActivity.this, BluetoothLeService1.class);
                            bindService(gattServiceIntent, serviceConnection1, BIND_AUTO_CREATE);
                        }
                    } else if (bluetooth2State == STATE_BLUETOOTH_IDLE && !lists.equals(bluetoothDevice1)) {
                        if(!isAutoConnectFinish2) {
                            isAutoConnectFinish2 = true;
                            bluetoothDevice2 = lists;
                            Intent gattServiceIntent = new Intent(MainActivity.this, BluetoothLeService2.class);
                            bindService(gattServiceIntent, serviceConnection2, BIND_AUTO_CREATE);
                        }
                    }
                    acquireCPUWakeLock(MainActivity.this);
                    break;
                }
            }
        }
    };

    // 에어마사지 데이터 보내는 함수
    public void sendAirMassageModeDataToBluetooth1(int airMassageMode) {
        // Sends eight frames for the given mode, the first index of the air table. These are rows
        // 0, 3, 6 and 10, each split into parts [0] and [1], under the consecutive commands 0x10
        // to 0x17. Nothing is sent unless slot 1 is CONNECTED.
        if (bluetooth1State == STATE_BLUETOOTH_CONNECTED) {
            MassageDataArray massageProgramArray = new MassageDataArray();
            sendData1(integerArrayToByteArray(makeDataArray(PROTOCOL_APP_AIR_MASSAGE_PROGRAM_INFO1, massageProgramArray.airMassageDataArray[airMassageMode][0][0])));
            sendData1(integerArrayToByteArray(makeDataArray(PROTOCOL_APP_AIR_MASSAGE_PROGRAM_INFO2, massageProgramArray.airMassageDataArray[airMassageMode][0][1])));
            sendData1(integerArrayToByteArray(makeDataArray(PROTOCOL_APP_AIR_MASSAGE_TIME_INFO1_1, massageProgramArray.airMassageDataArray[airMassageMode][3][0])));
            sendData1(integerArrayToByteArray(makeDataArray(PROTOCOL_APP_AIR_MASSAGE_TIME_INFO1_2, massageProgramArray.airMassageDataArray[airMassageMode][3][1])));
            sendData1(integerArrayToByteArray(makeDataArray(PROTOCOL_APP_AIR_MASSAGE_TIME_INFO2_1, massageProgramArray.airMassageDataArray[airMassageMode][6][0])));
            sendData1(integerArrayToByteArray(makeDataArray(PROTOCOL_APP_AIR_MASSAGE_TIME_INFO2_2, massageProgramArray.airMassageDataArray[airMassageMode][6][1])));
            sendData1(integerArrayToByteArray(makeDataArray(PROTOCOL_APP_AIR_MASSAGE_TIME_INFO3_1, massageProgramArray.airMassageDataArray[airMassageMode][10][0])));
            sendData1(integerArrayToByteArray(makeDataArray(PROTOCOL_APP_AIR_MASSAGE_TIME_INFO3_2, massageProgramArray.airMassageDataArray[airMassageMode][10][1])));
        }
    }

    public void sendAirMassageModeDataToBluetooth2(int airMassageMode) {
        // Sends the same eight mode frames to slot 2.
        if (bluetooth2State == STATE_BLUETOOTH_CONNECTED) {
            MassageDataArray massageProgramArray = new MassageDataArray();
            sendData2(integerArrayToByteArray(makeDataArray(PROTOCOL_APP_AIR_MASSAGE_PROGRAM_INFO1, massageProgramArray.airMassageDataArray[airMassageMode][0][0])));
            sendData2(integerArrayToByteArray(makeDataArray(PROTOCOL_APP_AIR_MASSAGE_PROGRAM_INFO2, massageProgramArray.airMassageDataArray[airMassageMode][0][1])));
            sendData2(integerArrayToByteArray(makeDataArray(PROTOCOL_APP_AIR_MASSAGE_TIME_INFO1_1, massageProgramArray.airMassageDataArray[airMassageMode][3][0])));
            sendData2(integerArrayToByteArray(makeDataArray(PROTOCOL_APP_AIR_MASSAGE_TIME_INFO1_2, massageProgramArray.airMassageDataArray[airMassageMode][3][1])));
            sendData2(integerArrayToByteArray(makeDataArray(PROTOCOL_APP_AIR_MASSAGE_TIME_INFO2_1, massageProgramArray.airMassageDataArray[airMassageMode][6][0])));
            sendData2(integerArrayToByteArray(makeDataArray(PROTOCOL_APP_AIR_MASSAGE_TIME_INFO2_2, massageProgramArray.airMassageDataArray[airMassageMode][6][1])));
            sendData2(integerArrayToByteArray(makeDataArray(PROTOCOL_APP_AIR_MASSAGE_TIME_INFO3_1, massageProgramArray.airMassageDataArray[airMassageMode][10][0])));
            sendData2(integerArrayToByteArray(makeDataArray(PROTOCOL_APP_AIR_MASSAGE_TIME_INFO3_2, massageProgramArray.airMassageDataArray[airMassageMode][10][1])));
        }
    }

    public void sendAirMassageStrengthDataToBluetooth1(int airMassageMode, int airMassageStrength) {
        // The strength picks row strength+1 of the mode's table, so strength 0 uses row 1. Its two
        // parts are sent as the INFO4 pair.
        if (bluetooth1State == STATE_BLUETOOTH_CONNECTED) {
            MassageDataArray massageProgramArray = new MassageDataArray();
            sendData1(integerArrayToByteArray(makeDataArray(PROTOCOL_APP_AIR_MASSAGE_TIME_INFO4_1, massageProgramArray.airMassageDataArray[airMassageMode][airMassageStrength + 1][0])));
            sendData1(integerArrayToByteArray(makeDataArray(PROTOCOL_APP_AIR_MASSAGE_TIME_INFO4_2, massageProgramArray.airMassageDataArray[airMassageMode][airMassageStrength + 1][1])));
        }
    }

    public void sendAirMassageStrengthDataToBluetooth2(int airMassageMode, int airMassageStrength) {
        // Sends the same strength frames to slot 2.
        if (bluetooth2State == STATE_BLUETOOTH_CONNECTED) {
            MassageDataArray massageProgramArray = new MassageDataArray();
            sendData2(integerArrayToByteArray(makeDataArray(PROTOCOL_APP_AIR_MASSAGE_TIME_INFO4_1, massageProgramArray.airMassageDataArray[airMassageMode][airMassageStrength + 1][0])));
            sendData2(integerArrayToByteArray(makeDataArray(PROTOCOL_APP_AIR_MASSAGE_TIME_INFO4_2, massageProgramArray.airMassageDataArray[airMassageMode][airMassageStrength + 1][1])));
        }
    }

    public void sendFrequencyMassageModeDataToBluetooth1(int frequencyMassageMode) {
        // Sends entries 0, 1 and 2 of the mode's frequency table as program part one, program part
        // two and intensity info.
        if (bluetooth1State == STATE_BLUETOOTH_CONNECTED) {
            MassageDataArray massageProgramArray = new MassageDataArray();
            sendData1(integerArrayToByteArray(makeDataArray(PROTOCOL_APP_FREQUENCY_MASSAGE_PROGRAM_INFO1, massageProgramArray.frequencyMassageDataArray[frequencyMassageMode][0])));
            sendData1(integerArrayToByteArray(makeDataArray(PROTOCOL_APP_FREQUENCY_MASSAGE_PROGRAM_INFO2, massageProgramArray.frequencyMassageDataArray[frequencyMassageMode][1])));
            sendData1(integerArrayToByteArray(makeDataArray(PROTOCOL_APP_FREQUENCY_MASSAGE_INTENSITY_INFO, massageProgramArray.frequencyMassageDataArray[frequencyMassageMode][2])));
        }
    }

    public void sendFrequencyMassageModeDataToBluetooth2(int frequencyMassageMode) {
        // Sends the same three frequency frames to slot 2.
        if (bluetooth2State == STATE_BLUETOOTH_CONNECTED) {
            MassageDataArray massageProgramArray = new MassageDataArray();
            sendData2(integerArrayToByteArray(makeDataArray(PROTOCOL_APP_FREQUENCY_MASSAGE_PROGRAM_INFO1, massageProgramArray.frequencyMassageDataArray[frequencyMassageMode][0])));
            sendData2(integerArrayToByteArray(makeDataArray(PROTOCOL_APP_FREQUENCY_MASSAGE_PROGRAM_INFO2, massageProgramArray.frequencyMassageDataArray[frequencyMassageMode][1])));
            sendData2(integerArrayToByteArray(makeDataArray(PROTOCOL_APP_FREQUENCY_MASSAGE_INTENSITY_INFO, massageProgramArray.frequencyMassageDataArray[frequencyMassageMode][2])));
        }
    }

    public void sendFrequencyMassageStrengthDataToBluetooth1(int frequencyMassageStrength) {
        // Sends a single-value intensity frame. The handshake caller passes the stored strength
        // plus one.
        if (bluetooth1State == STATE_BLUETOOTH_CONNECTED) {
            sendData1(integerArrayToByteArray(makeDataArray(PROTOCOL_APP_FREQUENCY_MASSAGE_INTENSITY, frequencyMassageStrength)));
        }
    }

    public void sendFrequencyMassageStrengthDataToBluetooth2(int frequencyMassageStrength) {
        // Sends the same intensity frame to slot 2.
        if (bluetooth2State == STATE_BLUETOOTH_CONNECTED) {
            sendData2(integerArrayToByteArray(makeDataArray(PROTOCOL_APP_FREQUENCY_MASSAGE_INTENSITY, frequencyMassageStrength)));
        }
    }

    public void sendMassageTimeDataToBluetooth1(int massageTime) {
        // Sends the time frame START 0x04 time END. Example: 15 gives F1 04 0F F2.
        if (bluetooth1State == STATE_BLUETOOTH_CONNECTED) {
            sendData1(integerArrayToByteArray(makeDataArray(PROTOCOL_APP_MASSAGE_TIME, massageTime)));
        }
    }

    public void sendMassageTimeDataToBluetooth2(int massageTime) {
        // Sends the same time frame to slot 2.
        if (bluetooth2State == STATE_BLUETOOTH_CONNECTED) {
            sendData2(integerArrayToByteArray(makeDataArray(PROTOCOL_APP_MASSAGE_TIME, massageTime)));
        }
    }

    /**
     * Skipped entirely while the gate is false. Otherwise it makes up to ten attempts, each
     * writing the characteristic and then waiting up to about 1000 ms for feedback. Exceptions,
     * for example when the service is not bound, are swallowed, and the attempt still counts. An
     * ACK ends the loop with success; a NACK or silence retries. This blocks the calling thread
     * for up to about ten seconds.
     */
    public void sendData1(byte[] data) {
        if(isData1Transmitted) {
            for (int i = 0; i < 10; i++) {
                try {
                    BluetoothGattCharacteristic characteristic1 = bluetoothLeService1.getBluetoothGattCharacteristic();
                    BluetoothGatt mBluetoothGatt1 = bluetoothLeService1.getBluetoothGatt();
                    characteristic1.setValue(data);
                    mBluetoothGatt1.writeCharacteristic(characteristic1);
                } catch (Exception e) {

                }
                waitFeedBack1();
                // Only an ACK or a NACK is consumed by resetting the feedback to 0, so the next
                // attempt or the next call starts from a clean value.
                if (feedbackData1 == PROTOCOL_ACK) {
                    feedbackData1 = 0;
                    isData1Transmitted = true;
                    break;
                } else if (feedbackData1 == PROTOCOL_NACK) {
                    feedbackData1 = 0;
                    // On the tenth NACK or silence, the gate closes and the failure is logged to
                    // Crashlytics with a message that tells the two cases apart.
                    if (i >= 9) {
                        isData1Transmitted = false;
                        Crashlytics.logException(new fabricCustomException("블루투스 장치 1로 데이터 전송을 하였으나 실패하였습니다."));
                        break;
                    }
                } else if (feedbackData1 == 0) {
                    if (i >= 9) {
                        isData1Transmitted = false;
                        Crashlytics.logException(new fabricCustomException("블루투스 장치 1로 데이터 전송을 하였으나 응답이 없습니다."));
                        break;
                    }
                }
            }
            // After a final failure, the loading dialog is hidden and the communication error
            // dialog opens. The gate stays closed, so later sends that do not reset it are
            // dropped.
            if(!isData1Transmitted) {
                dismissLoadingDialog();
                final Intent errorIntent = new Intent(MainActivity.this, CommunicationDialog.class);
                errorIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(errorIntent);
            }
        }
    }

    /**
     * Same retry loop for slot 2, using feedbackData2, isData2Transmitted and bluetoothLeService2.
     */
    public void sendData2(byte[] data) {
        if(isData2Transmitted) {
            for (int i = 0; i < 10; i++) {
                try {
                    BluetoothGattCharacteristic characteristic2 = bluetoothLeService2.getBluetoothGattCharacteristic();
                    BluetoothGatt mBluetoothGatt2 = bluetoothLeService2.getBluetoothGatt();
                    characteristic2.setValue(data);
                    mBluetoothGatt2.writeCharacteristic(characteristic2);
                } catch (Exception e) {

                }
                waitFeedBack2();
                if (feedbackData2 == PROTOCOL_ACK) {
                    feedbackData2 = 0;
                    isData2Transmitted = true;
                    break;
                } else if (feedbackData2 == PROTOCOL_NACK) {
                    feedbackData2 = 0;
                    if (i >= 9) {
                        isData2Transmitted = false;
                        Crashlytics.logException(new fabricCustomException("블루투스 장치 2로 데이터 전송을 하였으나 실패하였습니다."));
                        break;
                    }
                } else if (feedbackData2 == 0) {
                    if (i >= 9) {
                        isData2Transmitted = false;
                        Crashlytics.logException(new fabricCustomException("블루투스 장치 2로 데이터 전송을 하였으나 응답이 없습니다."));
                        break;
                    }
                }
            }
            if(!isData2Transmitted) {
                dismissLoadingDialog();
                final Intent errorIntent = new Intent(MainActivity.this, CommunicationDialog.class);
                errorIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(errorIntent);
            }
        }
    }

    /**
     * Polls in 1 ms sleeps for at most 1000 iterations and leaves as soon as the feedback is ACK
     * or NACK. It does not consume the value; sendData1 does that. An interruption is printed, and
     * polling continues.
     */
    public void waitFeedBack1() {
        for (long i = 0; i < 1000; i ++) {
            try {
                if(feedbackData1 != PROTOCOL_ACK && feedbackData1 != PROTOCOL_NACK) {
                    Thread.sleep(1);
                } else {
                    break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Slot 2 counterpart polling feedbackData2.
     */
    public void waitFeedBack2() {
        for (long i = 0; i < 1000; i++) {
            try {
                if(feedbackData2 != PROTOCOL_ACK && feedbackData2 != PROTOCOL_NACK) {
                    Thread.sleep(1);
                } else {
                    break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // 주어진 값을 프로토콜에 맞춰서 전송 값 만들기
    public int[] makeDataArray(int index, int number) {
        // Builds the four-value frame START index number END. Values above 255 keep only their low
        // byte once converted.
        int[] returnIntegerArray = {PROTOCOL_START, index, number, PROTOCOL_END};
        return returnIntegerArray;
    }

    /**
     * Builds a frame of n data values wrapped as START, index, data, END, giving n+3 values.
     * Example: data {5, 6} gives F1, index, 05, 06, F2.
     */
    public int[] makeDataArray(int index, int[] data) {
        int[] returnIntegerArray = new int[data.length + 3];
        returnIntegerArray[0] = PROTOCOL_START;
        returnIntegerArray[1] = index;
        returnIntegerArray[data.length + 3 - 1] = PROTOCOL_END;
        for(int i=0; i<data.length; i++){
            returnIntegerArray[i + 2] = data[i];
        }
        return returnIntegerArray;
    }

    // Bluetooth Bonding
    public void createBonding(BluetoothDevice device) {
        // Calls the device's createBond through reflection. Any failure is ignored, so connection
        // setup goes on whether or not bonding starts.
        try {
            Method method = device.getClass().getMethod("createBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {

        }
    }

    // Bluetooth Unbonding
    public void removeBonding(BluetoothDevice device) {
        // Calls removeBond through reflection the same way, ignoring any failure.
        try
        {
            Method method = device.getClass().getMethod("removeBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {

        }
    }

    // 기타 함수들
    public void initStaticVariable() {
        // Static fields outlive an activity instance, so onCreate restores their defaults here
        // before anything reads them. massageCurrentTime is set to 0 and then reloaded from
        // preferences later in onCreate. The cached names, addresses and battery values keep
        // whatever they held.
        bluetooth1State = STATE_BLUETOOTH_IDLE;
        bluetooth2State = STATE_BLUETOOTH_IDLE;
        feedbackData1 = 0;
        feedbackData2 = 0;
        isData1Transmitted = true;
        isData2Transmitted = true;
        device1State = STATE_AIRWAVE_PAUSE;
        device2State = STATE_AIRWAVE_PAUSE;
        massageType = MASSAGE_TYPE_AIR;
        fragmentType = FRAGMENT_AIR_MASSAGE;
        timerCounter = 0;
        massageCurrentTime = 0;
        isShowAirMassageModeSettingDialog = false;
        isShowAirMassageStrengthSettingDialog = false;
        isShowAirMassageTimeSettingDialog = false;
        isShowFrequencyMassageModeSettingDialog = false;
        isShowFrequencyMassageStrengthSettingDialog = false;
        isShowFrequencyMassageTimeSettingDialog = false;
        isShowBluetoothListDialog = false;
        airMassageStrength = 0;
        frequencyMassageStrength = 0;
    }

    // 배터리 노티피케이션 함수
    public void showBatteryNotification() {
        // Posts the low-battery notification with a fixed id of 1, so each new warning replaces
        // the last. From API 26 the channel is created on every call, which is a no-op once it
        // exists; below that a default sound is set instead. Tapping the notification opens
        // BatteryDialog. The text is explanation2 when both batteries are non-zero.
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        final Intent batteryIntent =  new Intent(MainActivity.this, BatteryDialog.class);
        batteryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, batteryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder;
        String channelId = "Battery Service Channel";
        String channelName = "Battery Service Channel";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int channelImportance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, channelImportance);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder = new NotificationCompat.Builder(MainActivity.this, channelId);
        } else {
            notificationBuilder = new NotificationCompat.Builder(MainActivity.this);
            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
        }
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setContentTitle(getResources().getString(R.string.app_name));
        if(connectedDeviceBattery1 != 0 && connectedDeviceBattery2 != 0) notificationBuilder.setContentText(getResources().getString(R.string.battery_explanation2));
        else notificationBuilder.setContentText(getResources().getString(R.string.battery_explanation1));
        notificationBuilder.setContentIntent(pendingIntent);
        notificationManager.notify(1, notificationBuilder.build());
    }

    // 로딩바 없애기 & 보이기
    public void showLoadingDialog() {
        // Guarded so that repeated handshakes do not show the dialog twice.
        if(!loadingDialog.isShowing()) loadingDialog.show();
    }

    /**
     * Guarded so that both the handshake reply and the send-failure path can call it without
     * checking the dialog themselves.
     */
    public void dismissLoadingDialog() {
        if(loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    /**
     * Exception type used only to carry a message to Crashlytics.logException when a send fails or
     * gets no reply; it is never thrown.
     */
    class fabricCustomException extends Exception {
        public fabricCustomException(String exceptionError) {
            super(exceptionError);
        }
    }
}

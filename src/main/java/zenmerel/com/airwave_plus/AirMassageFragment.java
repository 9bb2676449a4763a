/*
 * Shows the air-massage screen and turns the user's choices of mode, strength and time into
 * commands sent to the host activity through its listener. When the view is built, settings are
 * read from shared preferences and from static fields of MainActivity, then shown by
 * displayUpdate. Each button opens a setting dialog for a result. Each returned value is sent at
 * 500 ms and committed at 1000 ms on the same handler, so the send step runs before the step that
 * checks the transmit flags. The start/pause button uses the same two-step pattern, based on the
 * device and link states kept in MainActivity.
 */
package zenmerel.com.airwave_plus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

public class AirMassageFragment extends Fragment {


    /**
     * Set in onAttach and cleared in onDetach. The send methods and click steps call through it,
     * so they depend on running between those two callbacks.
     */
    private OnAirMassageFragmentInteractionListener mListener;
    // Runs the delayed steps. onDetach drops those still pending, since they need the listener
    // and the context.
    private Handler handler = new Handler();

    /**
     * View references are filled in onCreateView. displayUpdate and the click handler use them, so
     * neither may run before the view is built.
     */
    private LinearLayout btnAirMassageMode;
    private LinearLayout btnAirMassageStrength;
    private LinearLayout btnAirMassageTime;
    private Button btnAirMassageStartPause;
    private TextView textAirMassageMode;
    private TextView textAirMassageStrength;
    private TextView textAirMassageTime;
    private ImageView iconAirMassageMode;

    /**
     * Request codes that the click handler passes to startActivityForResult and that
     * onActivityResult switches on. Each one pairs with the RESULT_ code of the same number below.
     */
    static final int REQUEST_AIR_MASSAGE_MODE_SETTING = 1;
    static final int REQUEST_AIR_MASSAGE_STRENGTH_SETTING = 2;
    static final int REQUEST_AIR_MASSAGE_TIME_SETTING = 3;

    /**
     * Result codes the matching setting dialogs must return for their value to be applied.
     */
    static final int RESULT_AIR_MASSAGE_MODE_SETTING = 1;
    static final int RESULT_AIR_MASSAGE_STRENGTH_SETTING = 2;
    static final int RESULT_AIR_MASSAGE_TIME_SETTING = 3;

    /**
     * Local working copies of the settings. Mode is persisted under AIRMASSAGEMODE. Strength
     * mirrors MainActivity.airMassageStrength. Time is loaded from MainActivity.massageCurrentTime
     * but saved under MASSAGETIME.
     */
    private int settingValueAirMassageMode;
    private int settingValueAirMassageStrength;
    private int settingValueMassageTime;

    /**
     * Created in onCreateView, so showLoadingDialog and dismissLoadingDialog assume the view has
     * already been created.
     */
    private ProgressDialog loadingDialog;

    public AirMassageFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Captures the host as the listener. A host that does not implement the interface fails
        // here with a RuntimeException rather than at the first send.
        if (context instanceof OnAirMassageFragmentInteractionListener) {
            mListener = (OnAirMassageFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // A null token matches every callback and message on this handler, so the first-run help
        // launch from checkFirstAirMassage is dropped as well as the send and check steps.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The arguments are read in dataReceiveFromMainActivity, and only RESULT_MASSAGE_TIME has any
     * effect.
     */
    public static AirMassageFragment newInstance(int resultCode, byte byteData) {
        AirMassageFragment fragment = new AirMassageFragment();
        Bundle args = new Bundle();
        args.putInt("resultCode", resultCode);
        // The byte is stored as is. dataReceiveFromMainActivity reads it back with getByte and
        // widens it to int.
        args.putByte("byteData", byteData);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, after onAttach, so getContext is available for the preferences lookup.
        checkFirstAirMassage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view;
        // A Korean locale gets its own layout. English and every other language use the _en
        // layout.
        String languageSetting = Locale.getDefault().getLanguage();
        if(languageSetting.equals("ko")){
            view = inflater.inflate(R.layout.fragment_air_massage, container, false);
        }else if(languageSetting.equals("en")){
            view = inflater.inflate(R.layout.fragment_air_massage_en, container, false);
        }else{
            view = inflater.inflate(R.layout.fragment_air_massage_en, container, false);
        }
        btnAirMassageMode = view.findViewById(R.id.btn_air_massage_mode);
        btnAirMassageStrength = view.findViewById(R.id.btn_air_massage_strength);
        btnAirMassageTime = view.findViewById(R.id.btn_air_massage_time);
        btnAirMassageStartPause = view.findViewById(R.id.btn_air_massage_start_pause);
        // One listener instance serves all four buttons and dispatches on the view id.
        OnButtonClickListener onButtonClickListener = new OnButtonClickListener();
        btnAirMassageMode.setOnClickListener(onButtonClickListener);
        btnAirMassageStrength.setOnClickListener(onButtonClickListener);
        btnAirMassageTime.setOnClickListener(onButtonClickListener);
        btnAirMassageStartPause.setOnClickListener(onButtonClickListener);
        textAirMassageMode = view.findViewById(R.id.text_air_massage_mode);
        textAirMassageStrength = view.findViewById(R.id.text_air_massage_strength);
        textAirMassageTime = view.findViewById(R.id.text_air_massage_time);
        iconAirMassageMode = view.findViewById(R.id.icon_air_massage_mode);

        // A throwaway ProgressBar is built only to get its indeterminate spinner drawable, which
        // is tinted white with MULTIPLY before being given to the dialog.
        Drawable spinnerDrawable = new ProgressBar(getContext()).getIndeterminateDrawable();
        spinnerDrawable.setColorFilter(getResources()
                .getColor(R.color.whiteColor), PorterDuff.Mode.MULTIPLY);
        loadingDialog = new ProgressDialog(getContext());
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setIndeterminateDrawable(spinnerDrawable);
        loadingDialog.setMessage(getResources().getString(R.string.loading_transferring_data));

        // Order matters. loadSettingValue fills all three values, dataReceiveFromMainActivity may
        // then overwrite the time from the arguments, and displayUpdate shows the result. Swapping
        // the first two would let the loaded time replace the passed one.
        loadSettingValue();

        dataReceiveFromMainActivity();
        displayUpdate();

        return view;
    }

    /**
     * A fragment built with the empty constructor has no arguments, so the values from
     * loadSettingValue stand. Because onCreateView calls this on every rebuild of the view, the
     * argument time replaces the current time again each time.
     */
    public void dataReceiveFromMainActivity(){
        if(getArguments() != null) {
            int code = getArguments().getInt("resultCode");
            // Code 4 carries an adjusted massage time
            if(code == MainActivity.RESULT_MASSAGE_TIME){
                settingValueMassageTime = getArguments().getByte("byteData");
            }
        }
    }

    public void saveSettingValue(){
        // Mode and time are written to the SETTING preferences. Strength is not written there; it
        // is copied into MainActivity.airMassageStrength. commit writes synchronously on the
        // calling thread, which here is the handler's main-thread step.
        SharedPreferences sharedPreferences = this.getContext().getSharedPreferences("SETTING", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("AIRMASSAGEMODE", settingValueAirMassageMode);
        MainActivity.airMassageStrength = settingValueAirMassageStrength;
        editor.putInt("MASSAGETIME", settingValueMassageTime);
        editor.commit();
    }

    public void loadSettingValue(){
        SharedPreferences sharedPreferences = this.getContext().getSharedPreferences("SETTING", Context.MODE_PRIVATE);
        // Mode defaults to 1 when nothing has been saved. Strength and time come from
        // MainActivity's static fields, not from preferences, so the MASSAGETIME value written by
        // saveSettingValue is not read back here.
        settingValueAirMassageMode = sharedPreferences.getInt("AIRMASSAGEMODE",1);
        settingValueAirMassageStrength = MainActivity.airMassageStrength;
        settingValueMassageTime = MainActivity.massageCurrentTime;
    }

    /**
     * A mode outside 1 to 6 leaves the icon and text unchanged. The button shows start only when
     * both devices are paused, and pause when either has started. Any other mix keeps the current
     * label.
     */
    public void displayUpdate(){
        if(settingValueAirMassageMode == 1){
            iconAirMassageMode.setImageResource(R.drawable.icon_air_mode1);
            textAirMassageMode.setText(getResources().getString(R.string.air_massage_mode1));
        }else if(settingValueAirMassageMode == 2){
            iconAirMassageMode.setImageResource(R.drawable.icon_air_mode2);
            textAirMassageMode.setText(getResources().getString(R.string.air_massage_mode2));
        }else if(settingValueAirMassageMode == 3){
            iconAirMassageMode.setImageResource(R.drawable.icon_air_mode3);
            textAirMassageMode.setText(getResources().getString(R.string.air_massage_mode3));
        }else if(settingValueAirMassageMode == 4){
            iconAirMassageMode.setImageResource(R.drawable.icon_air_mode4);
            textAirMassageMode.setText(getResources().getString(R.string.air_massage_mode4));
        }else if(settingValueAirMassageMode == 5){
            iconAirMassageMode.setImageResource(R.drawable.icon_air_mode5);
            textAirMassageMode.setText(getResources().getString(R.string.air_massage_mode5));
        }else if(settingValueAirMassageMode == 6){
            iconAirMassageMode.setImageResource(R.drawable.icon_air_mode6);
            textAirMassageMode.setText(getResources().getString(R.string.air_massage_mode6));
        }
        // Strength and time are shown as plain integers. The click handler parses these labels
        // back with Integer.valueOf, so they must stay purely numeric.
        textAirMassageStrength.setText(String.valueOf(settingValueAirMassageStrength));
        textAirMassageTime.setText(String.valueOf(settingValueMassageTime));
        if(MainActivity.device1State == MainActivity.STATE_AIRWAVE_PAUSE && MainActivity.device2State == MainActivity.STATE_AIRWAVE_PAUSE){
            btnAirMassageStartPause.setText(R.string.air_massage_start);
        }else if(MainActivity.device1State == MainActivity.STATE_AIRWAVE_START || MainActivity.device2State == MainActivity.STATE_AIRWAVE_START){
            btnAirMassageStartPause.setText(R.string.air_massage_pause);
        }
    }

    /**
     * A dialog must return the RESULT_ code that pairs with its REQUEST_ code, or
     * its result is ignored. Each accepted result runs in two steps. At 500 ms the value taken
     * from the intent is sent. At 1000 ms the same value is stored and shown only if both transmit
     * flags are true.
     */
    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Example: the mode dialog returns result 1 with mode 4. At 500 ms sendModeData(4, current
        // strength) runs. At 1000 ms, if both flags are still true, the mode becomes 4 and is
        // saved and shown, and the loading dialog is dismissed either way.
        switch (requestCode){
            case REQUEST_AIR_MASSAGE_MODE_SETTING:
                if(resultCode == RESULT_AIR_MASSAGE_MODE_SETTING){
                    showLoadingDialog();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // If the extra is missing, mode 1 is sent. The commit step uses the
                            // same default, so the sent value and the stored value agree.
                            sendModeData(data.getIntExtra("airMassageModeSettingValue",1),settingValueAirMassageStrength);
                        }
                    },500);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Both flags were set true by the send step. The chosen value is
                            // applied only if they are still true 500 ms later.
                            if(MainActivity.isData1Transmitted && MainActivity.isData2Transmitted){
                                settingValueAirMassageMode = data.getIntExtra("airMassageModeSettingValue",1);
                                saveSettingValue();
                                displayUpdate();
                            }
                            // Dismissal happens whether or not the flags passed, so an unapplied
                            // result closes the dialog without changing the display.
                            dismissLoadingDialog();
                        }
                    },1000);
                }
                break;
            case REQUEST_AIR_MASSAGE_STRENGTH_SETTING:
                if(resultCode == RESULT_AIR_MASSAGE_STRENGTH_SETTING){
                    showLoadingDialog();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The stored mode is sent together with the new strength, because only
                            // the strength changed. A missing extra means strength 0, both here
                            // and in the commit step.
                            sendStrengthData(settingValueAirMassageMode, data.getIntExtra("airMassageStrengthSettingValue",0));
                        }
                    }, 500);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(MainActivity.isData1Transmitted && MainActivity.isData2Transmitted){
                                settingValueAirMassageStrength = data.getIntExtra("airMassageStrengthSettingValue", 0);
                                saveSettingValue();
                                displayUpdate();
                            }
                            dismissLoadingDialog();
                        }
                    },1000);
                }
                break;
            case REQUEST_AIR_MASSAGE_TIME_SETTING:
                if(resultCode == RESULT_AIR_MASSAGE_TIME_SETTING){
                    showLoadingDialog();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 15 is the fallback time when the extra is absent. The commit step
                            // uses the same fallback.
                            sendTimeData(data.getIntExtra("massageTimeSettingValue",15));
                        }
                    },500);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(MainActivity.isData1Transmitted && MainActivity.isData2Transmitted){
                                // timerCounter goes back to 0, and the new time is also copied
                                // into MainActivity.massageCurrentTime, which loadSettingValue
                                // reads the next time the view is built.
                                MainActivity.timerCounter = 0;
                                settingValueMassageTime = data.getIntExtra("massageTimeSettingValue", 15);
                                saveSettingValue();
                                MainActivity.massageCurrentTime = settingValueMassageTime;
                                displayUpdate();
                            }
                            dismissLoadingDialog();
                        }
                    },1000);
                }
                break;
        }
    }

    /**
     * Each send method sets both transmit flags to true before anything is sent. The 1000 ms
     * checks read these flags. Sending happens only when at least one link is connected.
     */
    public void sendModeData(int airMassageMode, int airMassageStrength){
        // The flags are set before the connection test, so even when nothing is sent, the 1000 ms
        // check sees true and applies the value.
        MainActivity.isData1Transmitted = true;
        MainActivity.isData2Transmitted = true;
        if(MainActivity.bluetooth1State == MainActivity.STATE_BLUETOOTH_CONNECTED || MainActivity.bluetooth2State == MainActivity.STATE_BLUETOOTH_CONNECTED) {
            // A fresh table instance is built on each call, and it is only read.
            MassageDataArray massageDataArray = new MassageDataArray();
            // This sends the program and time info pairs [0] and [1] from rows 0, 3, 6 and 10 of
            // the mode's table, then the strength row. The mode indexes the first dimension
            // directly.
            mListener.OnAirMassageFragmentInteraction(MainActivity.PROTOCOL_APP_AIR_MASSAGE_PROGRAM_INFO1, massageDataArray.airMassageDataArray[airMassageMode][0][0]);
            mListener.OnAirMassageFragmentInteraction(MainActivity.PROTOCOL_APP_AIR_MASSAGE_PROGRAM_INFO2, massageDataArray.airMassageDataArray[airMassageMode][0][1]);
            mListener.OnAirMassageFragmentInteraction(MainActivity.PROTOCOL_APP_AIR_MASSAGE_TIME_INFO1_1, massageDataArray.airMassageDataArray[airMassageMode][3][0]);
            mListener.OnAirMassageFragmentInteraction(MainActivity.PROTOCOL_APP_AIR_MASSAGE_TIME_INFO1_2, massageDataArray.airMassageDataArray[airMassageMode][3][1]);
            mListener.OnAirMassageFragmentInteraction(MainActivity.PROTOCOL_APP_AIR_MASSAGE_TIME_INFO2_1, massageDataArray.airMassageDataArray[airMassageMode][6][0]);
            mListener.OnAirMassageFragmentInteraction(MainActivity.PROTOCOL_APP_AIR_MASSAGE_TIME_INFO2_2, massageDataArray.airMassageDataArray[airMassageMode][6][1]);
            mListener.OnAirMassageFragmentInteraction(MainActivity.PROTOCOL_APP_AIR_MASSAGE_TIME_INFO3_1, massageDataArray.airMassageDataArray[airMassageMode][10][0]);
            mListener.OnAirMassageFragmentInteraction(MainActivity.PROTOCOL_APP_AIR_MASSAGE_TIME_INFO3_2, massageDataArray.airMassageDataArray[airMassageMode][10][1]);
            // Strength picks the row: strength s uses row s + 1. So strength 0 reads row 1 and
            // strength 3 reads row 4 of the mode's table.
            mListener.OnAirMassageFragmentInteraction(MainActivity.PROTOCOL_APP_AIR_MASSAGE_TIME_INFO4_1, massageDataArray.airMassageDataArray[airMassageMode][airMassageStrength + 1][0]);
            mListener.OnAirMassageFragmentInteraction(MainActivity.PROTOCOL_APP_AIR_MASSAGE_TIME_INFO4_2, massageDataArray.airMassageDataArray[airMassageMode][airMassageStrength + 1][1]);
        }
    }

    /**
     * Only the TIME_INFO4 pair is resent. The other info commands keep what the last sendModeData
     * sent.
     */
    public void sendStrengthData(int airMassageMode, int airMassageStrength){
        MainActivity.isData1Transmitted = true;
        MainActivity.isData2Transmitted = true;
        if(MainActivity.bluetooth1State == MainActivity.STATE_BLUETOOTH_CONNECTED || MainActivity.bluetooth2State == MainActivity.STATE_BLUETOOTH_CONNECTED) {
            MassageDataArray massageDataArray = new MassageDataArray();
            // Row choice matches sendModeData, so for the same mode and strength both methods send
            // identical TIME_INFO4 values.
            mListener.OnAirMassageFragmentInteraction(MainActivity.PROTOCOL_APP_AIR_MASSAGE_TIME_INFO4_1, massageDataArray.airMassageDataArray[airMassageMode][airMassageStrength + 1][0]);
            mListener.OnAirMassageFragmentInteraction(MainActivity.PROTOCOL_APP_AIR_MASSAGE_TIME_INFO4_2, massageDataArray.airMassageDataArray[airMassageMode][airMassageStrength + 1][1]);
        }
    }

    public void sendTimeData(int massageTime){
        MainActivity.isData1Transmitted = true;
        MainActivity.isData2Transmitted = true;
        if(MainActivity.bluetooth1State == MainActivity.STATE_BLUETOOTH_CONNECTED || MainActivity.bluetooth2State == MainActivity.STATE_BLUETOOTH_CONNECTED) {
            // The time is sent as one int command, with the caller's value passed through
            // unchanged.
            mListener.OnAirMassageFragmentInteraction(MainActivity.PROTOCOL_APP_MASSAGE_TIME, massageTime);
        }
    }

    public void sendStartData(){
        MainActivity.isData1Transmitted = true;
        MainActivity.isData2Transmitted = true;
        if(MainActivity.bluetooth1State == MainActivity.STATE_BLUETOOTH_CONNECTED || MainActivity.bluetooth2State == MainActivity.STATE_BLUETOOTH_CONNECTED) {
            // Start and stop carry only a command and use the single-argument listener overload.
            mListener.OnAirMassageFragmentInteraction(MainActivity.PROTOCOL_APP_MASSAGE_START);
        }
    }

    public void sendStopData(){
        MainActivity.isData1Transmitted = true;
        MainActivity.isData2Transmitted = true;
        if(MainActivity.bluetooth1State == MainActivity.STATE_BLUETOOTH_CONNECTED || MainActivity.bluetooth2State == MainActivity.STATE_BLUETOOTH_CONNECTED) {
            mListener.OnAirMassageFragmentInteraction(MainActivity.PROTOCOL_APP_MASSAGE_STOP);
        }
    }

    public void checkFirstAirMassage(){
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("FIRST", Context.MODE_PRIVATE);
        // A missing key counts as a first visit.
        boolean firstAirMassage = sharedPreferences.getBoolean("FIRSTAIRMASSAGE",true);
        if(firstAirMassage){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The flag is cleared before the help is scheduled, so the help is launched at most
            // once, even if onDetach cancels the delayed launch.
            editor.putBoolean("FIRSTAIRMASSAGE",false);
            editor.commit();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent firstHelpForAirMassageIntent = new Intent(getContext(), FirstHelpDialog.class);
                    startActivity(firstHelpForAirMassageIntent);
                }
            }, 1000);

        }
    }

    public void showLoadingDialog(){
        // The isShowing checks make repeated calls idempotent. A second request while one is
        // pending does not show the dialog again, and a dismiss after an earlier one does nothing.
        if(!loadingDialog.isShowing()){
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog(){
        if(loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnAirMassageFragmentInteractionListener {
        /**
         * Three overloads: command with an int value, command alone, and command with an int
         * array. The first two are called in this file.
         */
        void OnAirMassageFragmentInteraction(int command, int value);
        void OnAirMassageFragmentInteraction(int command);
        void OnAirMassageFragmentInteraction(int command, int[] value);
    }

    /**
     * An inner, non-static class, so it can use the fragment's fields and startActivityForResult.
     * The dialog results come back to this fragment's onActivityResult.
     */
    class OnButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_air_massage_mode:
                    // Each dialog is gated by its own isShow flag in MainActivity, so a tap while
                    // that flag is true opens nothing.
                    if(!MainActivity.isShowAirMassageModeSettingDialog) {
                        Intent airMassageModeSettingIntent = new Intent(getActivity(), AirMassageModeSettingDialog.class);
                        airMassageModeSettingIntent.putExtra("airMassageModeSettingValue", settingValueAirMassageMode);
                        startActivityForResult(airMassageModeSettingIntent, REQUEST_AIR_MASSAGE_MODE_SETTING);
                    }
                    break;
                case R.id.btn_air_massage_strength:
                    if(!MainActivity.isShowAirMassageStrengthSettingDialog) {
                        Intent airMassageStrengthSettingIntent = new Intent(getActivity(), AirMassageStrengthSettingDialog.class);
                        // The current strength is read from the label, not from the field, so it
                        // is whatever displayUpdate last wrote.
                        airMassageStrengthSettingIntent.putExtra("airMassageStrengthSettingValue", Integer.valueOf(textAirMassageStrength.getText().toString()));
                        startActivityForResult(airMassageStrengthSettingIntent, REQUEST_AIR_MASSAGE_STRENGTH_SETTING);
                    }
                    break;
                case R.id.btn_air_massage_time:
                    if(!MainActivity.isShowAirMassageTimeSettingDialog) {
                        Intent massageTimeSettingIntent = new Intent(getActivity(), AirMassageTimeSettingDialog.class);
                        // The time is likewise read from its label. That label may differ from
                        // MainActivity.massageCurrentTime if the arguments supplied the time.
                        massageTimeSettingIntent.putExtra("massageTimeSettingValue", Integer.valueOf(textAirMassageTime.getText().toString()));
                        startActivityForResult(massageTimeSettingIntent, REQUEST_AIR_MASSAGE_TIME_SETTING);
                    }
                    break;
                case R.id.btn_air_massage_start_pause:
                    // When neither link is connected, a toast reports the device as disconnected
                    // and nothing is sent.
                    if(MainActivity.bluetooth1State != MainActivity.STATE_BLUETOOTH_CONNECTED && MainActivity.bluetooth2State != MainActivity.STATE_BLUETOOTH_CONNECTED){
                        Toast toast = Toast.makeText(getContext(), R.string.bluetooth_device_disconnected, Toast.LENGTH_SHORT);
                        toast.show();
                        break;
                    }
                    // Example: device1 PAUSE and device2 PAUSE lead to a start. Device1 START with
                    // device2 PAUSE goes to the stop branch. A pair with neither a START nor two
                    // PAUSE states matches no branch and sends nothing.
                    if(MainActivity.device1State == MainActivity.STATE_AIRWAVE_PAUSE && MainActivity.device2State == MainActivity.STATE_AIRWAVE_PAUSE){
                        showLoadingDialog();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendStartData();
                            }
                        },500);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(MainActivity.isData1Transmitted && MainActivity.isData2Transmitted){
                                    // Only devices whose link is connected change state. A device
                                    // on a link in any other state keeps its previous state.
                                    if(MainActivity.bluetooth1State == MainActivity.STATE_BLUETOOTH_CONNECTED){
                                        MainActivity.device1State = MainActivity.STATE_AIRWAVE_START;
                                    }
                                    if(MainActivity.bluetooth2State == MainActivity.STATE_BLUETOOTH_CONNECTED){
                                        MainActivity.device2State = MainActivity.STATE_AIRWAVE_START;
                                    }
                                    // The label is set directly rather than through displayUpdate.
                                    // It reads pause even if only one link was connected and
                                    // changed state.
                                    btnAirMassageStartPause.setText(R.string.air_massage_pause);
                                }
                                dismissLoadingDialog();
                            }
                        },1000);
                    }else if(MainActivity.device1State == MainActivity.STATE_AIRWAVE_START || MainActivity.device2State == MainActivity.STATE_AIRWAVE_START){
                        showLoadingDialog();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendStopData();
                            }
                        },500);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Same commit rule as the start branch: a device moves to PAUSE
                                // only when its link is connected at the time of the check.
                                if(MainActivity.isData1Transmitted && MainActivity.isData2Transmitted){
                                    if(MainActivity.bluetooth1State == MainActivity.STATE_BLUETOOTH_CONNECTED) {
                                        MainActivity.device1State = MainActivity.STATE_AIRWAVE_PAUSE;
                                    }
                                    if(MainActivity.bluetooth2State == MainActivity.STATE_BLUETOOTH_CONNECTED) {
                                        MainActivity.device2State = MainActivity.STATE_AIRWAVE_PAUSE;
                                    }
                                    // After this the start branch applies on the next tap, but
                                    // only if both device states are now PAUSE.
                                    btnAirMassageStartPause.setText(R.string.air_massage_start);
                                }
                                dismissLoadingDialog();
                            }
                        },1000);
                    }
                    break;
            }
        }
    }

}

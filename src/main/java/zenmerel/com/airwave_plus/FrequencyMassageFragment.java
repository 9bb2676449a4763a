/*
 * Lets the user choose a frequency massage mode, strength and time, and start or pause the massage
 * on up to two Bluetooth devices. The commands themselves are handed to the host activity through
 * the listener interface. Each setting button opens a dialog activity for a result.
 * onActivityResult then shows a spinner, sends the new value after 500 ms, and after 1000 ms keeps
 * it only if both MainActivity transmit flags are still true, saving and redrawing before closing
 * the spinner. Start and pause follow the same two-step timing and flip the device states held in
 * static MainActivity fields, which also carry the connection states, strength, current time and
 * timer counter.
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

public class FrequencyMassageFragment extends Fragment {
    /**
     * Each dialog is started with a REQUEST code and must return the RESULT code of the same
     * number for onActivityResult to act on it; any other result code is ignored.
     */
    static final int REQUEST_FREQUENCY_MASSAGE_MODE_SETTING = 1;
    static final int RESULT_FREQUENCY_MASSAGE_MODE_SETTING = 1;
    static final int REQUEST_FREQUENCY_MASSAGE_STRENGTH_SETTING = 2;
    static final int RESULT_FREQUENCY_MASSAGE_STRENGTH_SETTING = 2;
    static final int REQUEST_FREQUENCY_MASSAGE_TIME_SETTING = 3;
    static final int RESULT_FREQUENCY_MASSAGE_TIME_SETTING = 3;

    /**
     * Host activity, set in onAttach and cleared in onDetach; every send method calls it, so
     * sending relies on the fragment being attached.
     */
    private OnFrequencyMassageFragmentInteractionListener mListener;
    // Runs the delayed steps. onDetach drops those still pending, since they need the listener
    // and the context.
    private Handler handler = new Handler();

    /**
     * Spinner shown while a command is in flight; it is created in onCreateView, so
     * showLoadingDialog and dismissLoadingDialog need the view to have been built.
     */
    private ProgressDialog loadingDialog;

    /**
     * Mode 1 to 5 picks the icon and label in displayUpdate and the data row in sendModeData;
     * loaded from preferences with a default of 1.
     */
    private int settingValueFrequencyMassageMode;
    /**
     * Stored and displayed as chosen, while the device receives this value plus one; kept only in
     * MainActivity.frequencyMassageStrength, not in preferences.
     */
    private int settingValueFrequencyMassageStrength;
    /**
     * Loaded from MainActivity.massageCurrentTime, then overridden by the fragment arguments when
     * they carry RESULT_MASSAGE_TIME.
     */
    private int settingValueMassageTime;

    private ImageView iconFrequencyMassageMode;
    private TextView textFrequencyMassageMode;
    private TextView textFrequencyMassageStrength;
    private TextView textFrequencyMassageTime;
    private LinearLayout btnFrequencyMassageMode;
    private LinearLayout btnFrequencyMassageStrength;
    private LinearLayout btnFrequencyMassageTime;
    private Button btnFrequencyMassageStartPause;

    /**
     * The framework re-creates fragments through this empty constructor; newInstance is the way to
     * pass arguments.
     */
    public FrequencyMassageFragment() {}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, so a wrong host fails here at attach time
        // with a RuntimeException instead of at the first send.
        if (context instanceof OnFrequencyMassageFragmentInteractionListener) {
            mListener = (OnFrequencyMassageFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The arguments are read back in dataReceiveFromMainActivity, where RESULT_MASSAGE_TIME sets
     * the massage time.
     */
    public static FrequencyMassageFragment newInstance(int resultCode, byte byteData) {
        // Fragment arguments are kept by the framework, so the result code and byte survive
        // re-creation of the fragment.
        FrequencyMassageFragment fragment = new FrequencyMassageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", resultCode);
        bundle.putByte("byteData", byteData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getContext is available here because onAttach has already run; the first-run help check
        // happens once per fragment creation.
        checkFirstFrequencyMassage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Korean gets the Korean layout; every other language, English included, uses the _en
        // layout.
        String language = Locale.getDefault().getLanguage();
        if (language.equals("ko")) {
            view = inflater.inflate(R.layout.fragment_frequency_massage, container, false);
        } else if (language.equals("en")) {
            view = inflater.inflate(R.layout.fragment_frequency_massage_en, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_frequency_massage_en, container, false);
        }

        btnFrequencyMassageMode = view.findViewById(R.id.btn_frequency_massage_mode);
        btnFrequencyMassageStrength = view.findViewById(R.id.btn_frequency_massage_strength);
        btnFrequencyMassageTime = view.findViewById(R.id.btn_frequency_massage_time);
        btnFrequencyMassageStartPause = view.findViewById(R.id.btn_frequency_massage_start_pause);

        onButtonClickListener onButtonClickListener = new onButtonClickListener();
        btnFrequencyMassageMode.setOnClickListener(onButtonClickListener);
        btnFrequencyMassageStrength.setOnClickListener(onButtonClickListener);
        btnFrequencyMassageTime.setOnClickListener(onButtonClickListener);
        btnFrequencyMassageStartPause.setOnClickListener(onButtonClickListener);

        textFrequencyMassageMode = view.findViewById(R.id.text_frequency_massage_mode);
        textFrequencyMassageStrength = view.findViewById(R.id.text_frequency_massage_strength);
        textFrequencyMassageTime = view.findViewById(R.id.text_frequency_massage_time);

        iconFrequencyMassageMode = view.findViewById(R.id.icon_frequency_massage_mode);

        // A throwaway ProgressBar supplies the platform's indeterminate spinner drawable, tinted
        // by multiplying with white, for the loading dialog built below.
        Drawable drawable = new ProgressBar(getContext()).getIndeterminateDrawable();
        drawable.setColorFilter(getResources().getColor(R.color.whiteColor), PorterDuff.Mode.MULTIPLY);

        loadingDialog = new ProgressDialog(getContext());
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setIndeterminateDrawable(drawable);
        loadingDialog.setMessage(getResources().getString(R.string.loading_transferring_data));

        // Order matters: stored values load first, the arguments may then override the time, and
        // only then are the widgets filled in, using the views found above.
        loadSettingValue();
        dataReceiveFromMainActivity();
        displayUpdate();

        return view;
    }

    public void dataReceiveFromMainActivity() {
        // Arguments are null when the fragment was made with the public constructor instead of
        // newInstance; then nothing is overridden.
        if (getArguments() != null) {
            int resultCode = getArguments().getInt("resultCode");

            // Only RESULT_MASSAGE_TIME changes anything; RESULT_MASSAGE_STOP and every other code
            // leave the loaded values as they are.
            if (resultCode != MainActivity.RESULT_MASSAGE_STOP) {
                switch (resultCode) {
                    case MainActivity.RESULT_MASSAGE_TIME:
                        // The byte widens to int with its sign, so byte values 0 to 127 give the
                        // same time, e.g. 30 gives 30, while larger bytes come out negative.
                        settingValueMassageTime = getArguments().getByte("byteData");
                        break;

                    default:
                        break;
                }
            }
        }
    }

    public void saveSettingValue() {
        // Mode and time go to the private "SETTING" preferences; strength is written only to the
        // static field in MainActivity, which is where loadSettingValue reads it back.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("SETTING", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("FREQUENCYMASSAGEMODE", settingValueFrequencyMassageMode);
        MainActivity.frequencyMassageStrength = settingValueFrequencyMassageStrength;
        editor.putInt("MASSAGETIME", settingValueMassageTime);

        // commit writes synchronously, so the preferences are on disk before the caller goes on to
        // displayUpdate.
        editor.commit();
    }

    public void loadSettingValue() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("SETTING", Context.MODE_PRIVATE);
        // Mode falls back to 1 on first use; the time is read from MainActivity.massageCurrentTime
        // rather than the MASSAGETIME key that saveSettingValue writes.
        settingValueFrequencyMassageMode = sharedPreferences.getInt("FREQUENCYMASSAGEMODE", 1);
        settingValueFrequencyMassageStrength = MainActivity.frequencyMassageStrength;
        settingValueMassageTime = MainActivity.massageCurrentTime;
    }

    public void displayUpdate() {
        // Modes outside 1 to 5 match no branch and leave the icon and label as they were.
        if (settingValueFrequencyMassageMode == 1) {
            iconFrequencyMassageMode.setImageResource(R.drawable.icon_frequency_mode1);
            textFrequencyMassageMode.setText(getResources().getString(R.string.frequency_massage_mode1));
        } else if (settingValueFrequencyMassageMode == 2) {
            iconFrequencyMassageMode.setImageResource(R.drawable.icon_frequency_mode2);
            textFrequencyMassageMode.setText(getResources().getString(R.string.frequency_massage_mode2));
        } else if (settingValueFrequencyMassageMode == 3) {
            iconFrequencyMassageMode.setImageResource(R.drawable.icon_frequency_mode3);
            textFrequencyMassageMode.setText(getResources().getString(R.string.frequency_massage_mode3));
        } else if (settingValueFrequencyMassageMode == 4) {
            iconFrequencyMassageMode.setImageResource(R.drawable.icon_frequency_mode4);
            textFrequencyMassageMode.setText(getResources().getString(R.string.frequency_massage_mode4));
        } else if (settingValueFrequencyMassageMode == 5) {
            iconFrequencyMassageMode.setImageResource(R.drawable.icon_frequency_mode5);
            textFrequencyMassageMode.setText(getResources().getString(R.string.frequency_massage_mode5));
        }

        // Strength and time are shown as plain numbers, and the strength and time buttons parse
        // this text back with Integer.valueOf, so it must stay numeric.
        textFrequencyMassageStrength.setText(String.valueOf(settingValueFrequencyMassageStrength));
        textFrequencyMassageTime.setText(String.valueOf(settingValueMassageTime));

        // Start label only when both devices are paused, pause label when either is started; any
        // other mix of states leaves the button text unchanged.
        if (MainActivity.device1State == MainActivity.STATE_AIRWAVE_PAUSE && MainActivity.device2State == MainActivity.STATE_AIRWAVE_PAUSE) {
            btnFrequencyMassageStartPause.setText(R.string.frequency_massage_start);
        } else if (MainActivity.device1State == MainActivity.STATE_AIRWAVE_START || MainActivity.device2State == MainActivity.STATE_AIRWAVE_START) {
            btnFrequencyMassageStartPause.setText(R.string.frequency_massage_pause);
        }
    }

    /**
     * One listener serves all four buttons, dispatched by view id.
     */
    class onButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_frequency_massage_mode:
                    // Each dialog opens only while its show flag in MainActivity is false, and
                    // gets the current value so it can start from it.
                    if (!MainActivity.isShowFrequencyMassageModeSettingDialog) {
                        Intent intentMode = new Intent(getActivity(), FrequencyMassageModeSettingDialog.class);
                        intentMode.putExtra("frequencyMassageModeSettingValue", settingValueFrequencyMassageMode);
                        startActivityForResult(intentMode, REQUEST_FREQUENCY_MASSAGE_MODE_SETTING);
                    }

                    break;

                case R.id.btn_frequency_massage_strength:
                    if (!MainActivity.isShowFrequencyMassageStrengthSettingDialog) {
                        Intent intentStrength = new Intent(getActivity(), FrequencyMassageStrengthSettingDialog.class);
                        // The strength passed to the dialog is parsed from the displayed text
                        // rather than taken from the field; after displayUpdate both hold the same
                        // number.
                        intentStrength.putExtra("frequencyMassageStrengthSettingValue", Integer.valueOf(textFrequencyMassageStrength.getText().toString()));
                        startActivityForResult(intentStrength, REQUEST_FREQUENCY_MASSAGE_STRENGTH_SETTING);
                    }

                    break;

                case R.id.btn_frequency_massage_time:
                    if (!MainActivity.isShowFrequencyMassageTimeSettingDialog) {
                        Intent intentTime = new Intent(getActivity(), FrequencyMassageTimeSettingDialog.class);
                        intentTime.putExtra("massageTimeSettingValue", Integer.valueOf(textFrequencyMassageTime.getText().toString()));
                        startActivityForResult(intentTime, REQUEST_FREQUENCY_MASSAGE_TIME_SETTING);
                    }

                    break;

                case R.id.btn_frequency_massage_start_pause:
                    // At least one of the two Bluetooth links must be connected; otherwise only a
                    // toast is shown and no state changes.
                    if (MainActivity.bluetooth1State == MainActivity.STATE_BLUETOOTH_CONNECTED || MainActivity.bluetooth2State == MainActivity.STATE_BLUETOOTH_CONNECTED) {
                        // Both paused means start, either started means stop; with any other
                        // combination of device states neither branch runs and the click does
                        // nothing.
                        if (MainActivity.device1State == MainActivity.STATE_AIRWAVE_PAUSE && MainActivity.device2State == MainActivity.STATE_AIRWAVE_PAUSE) {
                            showLoadingDialog();

                            // The spinner shows at once, the command goes out at 500 ms and the
                            // outcome is checked at 1000 ms, all on the handler's thread in the
                            // order posted.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sendStartData();
                                }
                            }, 500);

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // sendStartData raised both flags at 500 ms, and the state
                                    // flips only if they are still true now; otherwise the spinner
                                    // closes and the button keeps its old label.
                                    if (MainActivity.isData1Transmitted && MainActivity.isData2Transmitted) {
                                        // Only connected devices change state, e.g. with just
                                        // device 1 connected, device 1 becomes started and device
                                        // 2 keeps its state, so the next click takes the stop
                                        // branch.
                                        if (MainActivity.bluetooth1State == MainActivity.STATE_BLUETOOTH_CONNECTED) {
                                            MainActivity.device1State = MainActivity.STATE_AIRWAVE_START;
                                        }

                                        if (MainActivity.bluetooth2State == MainActivity.STATE_BLUETOOTH_CONNECTED) {
                                            MainActivity.device2State = MainActivity.STATE_AIRWAVE_START;
                                        }

                                        btnFrequencyMassageStartPause.setText(R.string.frequency_massage_pause);
                                    }

                                    dismissLoadingDialog();
                                }
                            }, 1000);

                        } else if (MainActivity.device1State == MainActivity.STATE_AIRWAVE_START || MainActivity.device2State == MainActivity.STATE_AIRWAVE_START) {
                            showLoadingDialog();

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sendStopData();
                                }
                            }, 500);

                            // Same timing as start: stop goes out at 500 ms, and at 1000 ms each
                            // connected device is marked paused if both flags are still true.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (MainActivity.isData1Transmitted && MainActivity.isData2Transmitted) {
                                        if (MainActivity.bluetooth1State == MainActivity.STATE_BLUETOOTH_CONNECTED) {
                                            MainActivity.device1State = MainActivity.STATE_AIRWAVE_PAUSE;
                                        }

                                        if (MainActivity.bluetooth2State == MainActivity.STATE_BLUETOOTH_CONNECTED) {
                                            MainActivity.device2State = MainActivity.STATE_AIRWAVE_PAUSE;
                                        }

                                        btnFrequencyMassageStartPause.setText(R.string.frequency_massage_start);
                                    }

                                    dismissLoadingDialog();
                                }
                            }, 1000);
                        }
                    } else {
                        Toast.makeText(getContext(), R.string.bluetooth_device_disconnected, Toast.LENGTH_SHORT).show();
                    }

                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Each case follows one pattern: spinner, send at 500 ms, then at 1000 ms keep the value
        // only if both transmit flags are still true, save, redraw and close the spinner. The
        // dialog's intent is captured by both runnables and read again in the second step.
        switch (requestCode) {
            case REQUEST_FREQUENCY_MASSAGE_MODE_SETTING:
                // Any other result code, such as a cancelled dialog, sends nothing and keeps the
                // old value.
                if (resultCode == RESULT_FREQUENCY_MASSAGE_MODE_SETTING) {
                    showLoadingDialog();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A missing extra falls back to mode 1, the same default as the second
                            // step uses.
                            sendModeData(intent.getIntExtra("frequencyMassageModeSettingValue", 1));
                        }
                    }, 500);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (MainActivity.isData1Transmitted && MainActivity.isData2Transmitted) {
                                settingValueFrequencyMassageMode = intent.getIntExtra("frequencyMassageModeSettingValue", 1);
                                saveSettingValue();
                                displayUpdate();
                            }

                            dismissLoadingDialog();
                        }
                    }, 1000);
                }

                break;

            case REQUEST_FREQUENCY_MASSAGE_STRENGTH_SETTING:
                if (resultCode == RESULT_FREQUENCY_MASSAGE_STRENGTH_SETTING) {
                    showLoadingDialog();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The device gets the chosen strength plus one, e.g. a chosen 3 is
                            // sent as 4 while 3 is stored and shown; a missing extra sends 1 and
                            // stores 0.
                            sendStrengthData(intent.getIntExtra("frequencyMassageStrengthSettingValue", 0) + 1);
                        }
                    }, 500);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (MainActivity.isData1Transmitted && MainActivity.isData2Transmitted) {
                                settingValueFrequencyMassageStrength = intent.getIntExtra("frequencyMassageStrengthSettingValue", 0);
                                saveSettingValue();
                                displayUpdate();
                            }

                            dismissLoadingDialog();
                        }
                    }, 1000);
                }

                break;

            case REQUEST_FREQUENCY_MASSAGE_TIME_SETTING:
                if (resultCode == RESULT_FREQUENCY_MASSAGE_TIME_SETTING) {
                    showLoadingDialog();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendTimeData(intent.getIntExtra("massageTimeSettingValue", 15));
                        }
                    }, 500);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (MainActivity.isData1Transmitted && MainActivity.isData2Transmitted) {
                                // The timer counter restarts from zero, and the new time also
                                // becomes MainActivity.massageCurrentTime, where loadSettingValue
                                // reads it back; a missing extra gives 15.
                                MainActivity.timerCounter = 0;
                                settingValueMassageTime = intent.getIntExtra("massageTimeSettingValue", 15);
                                MainActivity.massageCurrentTime = settingValueMassageTime;
                                saveSettingValue();
                                displayUpdate();
                            }

                            dismissLoadingDialog();
                        }
                    }, 1000);
                }

                break;

            default:
                break;
        }
    }

    public void sendModeData(int frequencyMassageMode) {
        // Both flags are raised before sending, and the check 500 ms later commits the change only
        // if both are still true. They are raised even when no link is connected, in which case
        // nothing is sent.
        MainActivity.isData1Transmitted = true;
        MainActivity.isData2Transmitted = true;

        // Either link being connected is enough to send; the fragment does not pick a device
        // itself.
        if (MainActivity.bluetooth1State == MainActivity.STATE_BLUETOOTH_CONNECTED  || MainActivity.bluetooth2State == MainActivity.STATE_BLUETOOTH_CONNECTED) {
            MassageDataArray massageDataArray = new MassageDataArray();
            // The mode value is used directly as the row index, so mode 5 reads row 5. Its three
            // entries go out as the two program infos and the intensity info, in that order.
            mListener.OnFrequencyMassageFragmentInteraction(MainActivity.PROTOCOL_APP_FREQUENCY_MASSAGE_PROGRAM_INFO1, massageDataArray.frequencyMassageDataArray[frequencyMassageMode][0]);
            mListener.OnFrequencyMassageFragmentInteraction(MainActivity.PROTOCOL_APP_FREQUENCY_MASSAGE_PROGRAM_INFO2, massageDataArray.frequencyMassageDataArray[frequencyMassageMode][1]);
            mListener.OnFrequencyMassageFragmentInteraction(MainActivity.PROTOCOL_APP_FREQUENCY_MASSAGE_INTENSITY_INFO, massageDataArray.frequencyMassageDataArray[frequencyMassageMode][2]);
        }
    }

    public void sendStrengthData(int data) {
        MainActivity.isData1Transmitted = true;
        MainActivity.isData2Transmitted = true;

        if (MainActivity.bluetooth1State == MainActivity.STATE_BLUETOOTH_CONNECTED  || MainActivity.bluetooth2State == MainActivity.STATE_BLUETOOTH_CONNECTED) {
            // Same flag handling as sendModeData, with the strength value already incremented by
            // the caller.
            mListener.OnFrequencyMassageFragmentInteraction(MainActivity.PROTOCOL_APP_FREQUENCY_MASSAGE_INTENSITY, data);
        }
    }

    public void sendTimeData(int data) {
        MainActivity.isData1Transmitted = true;
        MainActivity.isData2Transmitted = true;

        if (MainActivity.bluetooth1State == MainActivity.STATE_BLUETOOTH_CONNECTED  || MainActivity.bluetooth2State == MainActivity.STATE_BLUETOOTH_CONNECTED) {
            // The time goes out as given, the same number that is displayed and stored.
            mListener.OnFrequencyMassageFragmentInteraction(MainActivity.PROTOCOL_APP_MASSAGE_TIME, data);
        }
    }

    public void sendStartData() {
        MainActivity.isData1Transmitted = true;
        MainActivity.isData2Transmitted = true;

        if (MainActivity.bluetooth1State == MainActivity.STATE_BLUETOOTH_CONNECTED  || MainActivity.bluetooth2State == MainActivity.STATE_BLUETOOTH_CONNECTED) {
            // Start and stop use the command-only overload of the listener.
            mListener.OnFrequencyMassageFragmentInteraction(MainActivity.PROTOCOL_APP_MASSAGE_START);
        }
    }

    public void sendStopData() {
        MainActivity.isData1Transmitted = true;
        MainActivity.isData2Transmitted = true;

        if (MainActivity.bluetooth1State == MainActivity.STATE_BLUETOOTH_CONNECTED  || MainActivity.bluetooth2State == MainActivity.STATE_BLUETOOTH_CONNECTED) {
            mListener.OnFrequencyMassageFragmentInteraction(MainActivity.PROTOCOL_APP_MASSAGE_STOP);
        }
    }

    public void checkFirstFrequencyMassage() {
        // A "FIRST" preference flag, true until first use, makes the help dialog appear only the
        // first time this fragment is created.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("FIRST", Context.MODE_PRIVATE);
        boolean firstRunCheck = sharedPreferences.getBoolean("FIRSTFREQUENCYMASSAGE", true);

        if (firstRunCheck) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("FIRSTFREQUENCYMASSAGE", false);
            // The flag is committed before the help is scheduled, so if the fragment detaches
            // within the second and the pending post is dropped, the help is not offered again
            // later.
            editor.commit();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(getContext(), FirstHelpDialog.class);
                    startActivity(intent);
                }
            }, 1000);
        }
    }

    public void showLoadingDialog() {
        // A second show while the dialog is visible does nothing, so overlapping timed steps can
        // call these helpers freely.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Three overloads match the payload: a command alone, as start and stop use, a command with
     * one int, as strength and time use, or a command with an int array.
     */
    public interface OnFrequencyMassageFragmentInteractionListener {
        void OnFrequencyMassageFragmentInteraction(int command);

        void OnFrequencyMassageFragmentInteraction(int command, int value);

        void OnFrequencyMassageFragmentInteraction(int command, int[] value);
    }
}

package zenmerel.com.airwave_plus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Settings screen. Edits live in the settingValue fields and reach SharedPreferences "SETTING"
 * only through the save button or the newInstance arguments.
 */
public class SettingFragment extends Fragment {
    private EditText editDeviceName;
    private TextView textBrightness;
    private LinearLayout btnBrightness;
    private Switch btnSound;
    private Switch btnBluetoothAutoConnect;
    private Button btnSave;

    private ImageView iconMainMassageTypeInSetting;
    private ImageView iconBrightnessRightArrow;
    private ImageView iconDeviceNameRightArrow;

    private int settingValueBrightness;
    private int settingValueSound;
    private int settingValueBluetoothAutoConnect;
    private String settingValueDeviceName;

    private int deviceSettingState = 0; // device 설정 상태를 나타내는 변수(0 : 아무 설정도 되지 않음, 1 : 디바이스 설정 성공, 2 : 디바이스 설정 실패)
    private int appSettingState = 0; // application 설정 상태를 나타내는 변수 (0 : 아무 설정도 되지 않음, 1 : application 설정 성공)

    private ProgressDialog loadingDialog; // 로딩 다이얼로그

    private OnSettingFragmentInteractionListener mListener;
    // Runs the delayed steps. onDetach drops those still pending, since they need the listener
    // and the context.
    private Handler handler = new Handler();

    public SettingFragment() {
        // Required empty public constructor
    }

    // MainActivity와 연결하는 인터페이스
    public interface OnSettingFragmentInteractionListener {
        void onSettingFragmentInteraction(int resultCode, int data);
        void onSettingFragmentInteraction(int resultCode, int[] data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement the listener; otherwise attaching fails at once with a
        // RuntimeException.
        if(context instanceof OnSettingFragmentInteractionListener){
            mListener = (OnSettingFragmentInteractionListener) context;
        }
        else{
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    // MainActivity와 연결 해제하는 함수
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Only RESULT_DEVICE_BRIGHTNESS and RESULT_DEVICE_SOUND are acted on in
     * dataReceiveFromMainActivity; any other code is stored but ignored.
     */
    public static SettingFragment newInstance(int resultCode, byte byteData){
        SettingFragment fragment = new SettingFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("resultCode", resultCode);
        bundle.putByte("byteData", byteData);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView and writes the passed value to preferences, so the
        // loadSettingValue call in onCreateView already shows it.
        dataReceiveFromMainActivity();
    }

    // 실제로 사용할 view에 대한 처리를 진행하는 함수
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        // 인코딩 setting용 프로그래스바
        Drawable settingEncodingProgressbarDrawable = new ProgressBar(getContext()).getIndeterminateDrawable();
        // Tints the indeterminate drawable of a throwaway ProgressBar; the loading dialog uses
        // this drawable.
        settingEncodingProgressbarDrawable.setColorFilter(getResources().getColor(R.color.whiteColor), PorterDuff.Mode.MULTIPLY);

        btnBrightness = view.findViewById(R.id.btn_brightness); // 밝기 설정 버튼
        btnSave = view.findViewById(R.id.btn_save); // 설정 저장 버튼
        onButtonClickListener buttonClickListener = new onButtonClickListener(); // 버튼 리스너
        btnBrightness.setOnClickListener(buttonClickListener); // 밝기 설정 버튼 리스너 설정
        btnSave.setOnClickListener(buttonClickListener); // 설정 저장 버튼 리스너 설정

        btnSound = view.findViewById(R.id.btn_sound); // 효과음 설정 버튼
        btnBluetoothAutoConnect = view.findViewById(R.id.btn_bluetooth_auto_connect); // 블루투스 자동 연결 버튼
        onTouchListener touchListener = new onTouchListener(); // 스위치 리스너
        btnSound.setOnTouchListener(touchListener); // 효과음 설정 버튼 리스너 설정
        btnBluetoothAutoConnect.setOnTouchListener(touchListener); // 블루투스 자동 연결 버튼 리스너 설정

        textBrightness = view.findViewById(R.id.text_brightness); // 밝기 설정 값
        editDeviceName = view.findViewById(R.id.edit_device_name); // 디바이스 이름 설정 값
        onTextChangedListner watcher = new onTextChangedListner(); // 텍스트 워처
        editDeviceName.addTextChangedListener(watcher); // 디바이스 이름 설정 값 텍스트 워처 설정
        onEditorActionListener editorActionListener = new onEditorActionListener(); // 에디터 리스너
        editDeviceName.setOnEditorActionListener(editorActionListener); // 디바이스 이름 설정 값 에디터 액션 리스너 설정
        editDeviceName.setOnClickListener(buttonClickListener); // 디바이스 이름 설정 값 클릭 리스너 설정
        // The cursor stays hidden until the field is tapped (see edit_device_name in
        // onButtonClickListener).
        editDeviceName.setCursorVisible(false);

        iconMainMassageTypeInSetting = view.findViewById(R.id.icon_main_massage_type_in_setting); // 진행 중인 모드 아이콘
        iconBrightnessRightArrow = view.findViewById(R.id.icon_brightness_right_arrow); // 밝기 설정 오른쪽 화살표 아이콘
        iconDeviceNameRightArrow = view.findViewById(R.id.icon_device_name_right_arrow); // 디바이스 이름 설정 오른쪽 화살표 아이콘

        // 모드에 따른 세팅 화면
        if(MainActivity.massageType == MainActivity.MASSAGE_TYPE_AIR){ // 에어샷 모드
            iconMainMassageTypeInSetting.setImageResource(R.drawable.icon_main_air);
            textBrightness.setTextColor(getResources().getColor(R.color.airMassageMainColor));
            iconBrightnessRightArrow.setImageResource(R.drawable.icon_right_arrow_air);
            btnSound.setTrackResource(R.drawable.switch_track_selector_air);
            btnBluetoothAutoConnect.setTrackResource(R.drawable.switch_track_selector_air);
            editDeviceName.setTextColor(getResources().getColor(R.color.airMassageMainColor));
            iconDeviceNameRightArrow.setImageResource(R.drawable.icon_right_arrow_air);
            btnSave.setBackgroundResource(R.drawable.button_air_start_pause);
        }
        else if(MainActivity.massageType == MainActivity.MASSAGE_TYPE_FREQUENCY){ // 진동샷 모드
            iconMainMassageTypeInSetting.setImageResource(R.drawable.icon_main_frequency);
            textBrightness.setTextColor(getResources().getColor(R.color.frequencyMassageMainColor));
            iconBrightnessRightArrow.setImageResource(R.drawable.icon_right_arrow_frequency);
            btnSound.setTrackResource(R.drawable.switch_track_selector_frequency);
            btnBluetoothAutoConnect.setTrackResource(R.drawable.switch_track_selector_frequency);
            editDeviceName.setTextColor(getResources().getColor(R.color.frequencyMassageMainColor));
            iconDeviceNameRightArrow.setImageResource(R.drawable.icon_right_arrow_frequency);
            btnSave.setBackgroundResource(R.drawable.button_frequency_start_pause);
        }

        // loading 다이얼로그 생성 (progress바 설정)
        loadingDialog = new ProgressDialog(getContext());
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setIndeterminate(true);
        // 인코딩 setting용 프로그래스바
        loadingDialog.setIndeterminateDrawable(settingEncodingProgressbarDrawable);
        loadingDialog.setMessage(getResources().getString(R.string.loading_transferring_data));

        // Must run before displayUpdate, which only reads the fields.
        loadSettingValue();
        displayUpdate();

        return view;
    }

    // MainActivity로부터 전달 받은 데이터를 처리하는 함수
    public void dataReceiveFromMainActivity(){
        if(getArguments()!=null){
            switch (getArguments().getInt("resultCode")){
                case MainActivity.RESULT_DEVICE_BRIGHTNESS : // 밝기 설정
                    // The byte widens to int with its sign, so a byte above 127 is stored as a
                    // negative value.
                    settingValueBrightness = getArguments().getByte("byteData");
                    saveBrightnessSettingValue();
                    break;
                case MainActivity.RESULT_DEVICE_SOUND : // 효과음 설정
                    settingValueSound = getArguments().getByte("byteData");
                    saveSoundSettingValue();
                    break;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        hideKeyBoard(); // 키보드 숨기기
        // Reloading here throws away edits that were not saved, so the screen shows stored values
        // when it is next visible.
        loadSettingValue();
        displayUpdate();
    }

    public void saveBrightnessSettingValue(){ // 밝기 설정을 저장하는 함수
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("SETTING", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("BRIGHTNESS", settingValueBrightness);

        // commit writes synchronously; its boolean result is not checked.
        editor.commit();
    }

    public void saveSoundSettingValue(){ // 효과음 설정을 저장하는 함수
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("SETTING", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("SOUND", settingValueSound);

        editor.commit();
    }

    public void saveBluetoothAutoConnectSettingValue(){ // 자동 연결 설정을 저장하는 함수
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("SETTING", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("BLUETOOTHAUTOCONNECT", settingValueBluetoothAutoConnect);

        editor.commit();
    }

    public void saveDeviceNameSettingValue(){ // 디바이스 이름 설정을 저장하는 함수
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("SETTING", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("DEVICENAME", settingValueDeviceName);

        editor.commit();
    }

    public void loadSettingValue(){ // 설정 정보를 불러오는 함수
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("SETTING", Context.MODE_PRIVATE);
        // Defaults when nothing is stored: brightness 10 (high), sound on, auto connect on, name
        // "AIRWAVE".
        settingValueBrightness = sharedPreferences.getInt("BRIGHTNESS", 10);
        settingValueSound = sharedPreferences.getInt("SOUND", 1);
        settingValueBluetoothAutoConnect = sharedPreferences.getInt("BLUETOOTHAUTOCONNECT", 1); // bluetooth auto connect 설정 불러오기
        settingValueDeviceName = sharedPreferences.getString("DEVICENAME", "AIRWAVE");
    }

    // 저장된 설정 값을 화면에 보여주는 함수
    public void displayUpdate(){
        // 밝기 설정
        if(settingValueBrightness==0){
            textBrightness.setText(R.string.setting_brightness_off);
        }
        else if(settingValueBrightness==1){
            textBrightness.setText(R.string.setting_brightness_low);
        }
        else if(settingValueBrightness==10){
            textBrightness.setText(R.string.setting_brightness_high);
        }
        // 효과음 설정
        if(settingValueSound==0){
            btnSound.setChecked(false);
        }
        else if(settingValueSound==1){
            btnSound.setChecked(true);
        }
        // bluetooth auto connect 설정
        if(settingValueBluetoothAutoConnect==0){
            btnBluetoothAutoConnect.setChecked(false);
        }
        else if(settingValueBluetoothAutoConnect==1){
            btnBluetoothAutoConnect.setChecked(true);
        }
        // 디바이스 이름 설정
        editDeviceName.setText(settingValueDeviceName);
    }

    /**
     * Needs an attached activity; getActivity() is null after detach.
     */
    public void hideKeyBoard(){
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editDeviceName.getWindowToken(), 0);
    }

    public void showLoadingDialog(){ // 로딩 다이얼로그를 보여주는 함수
        if(!loadingDialog.isShowing()){
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog(){ // 로딩 다이얼로그를 닫아주는 함수
        if(loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    class onEditorActionListener implements TextView.OnEditorActionListener{

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            editDeviceName.setCursorVisible(false);
            hideKeyBoard(); // 키보드 숨기기
            // Returning false lets the default handling for the action run as well.
            return false;
        }
    }

    // EditText에 적힌 값이 변함에 따라 실행되는 함수
    class onTextChangedListner implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Keeps the field equal to the text after every change, including the setText in
            // displayUpdate.
            settingValueDeviceName = editDeviceName.getText().toString();
        }
    }

    // 스위치를 누를 시에 발생하는 이벤트
    class onTouchListener implements View.OnTouchListener{

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (v.getId()){
                case R.id.btn_sound : // 효과음 설정 버튼을 눌렀을 때에 대한 처리
                    if (event.getAction() == MotionEvent.ACTION_UP){
                        if (settingValueSound == 0){
                            settingValueSound = 1;
                        } else if (settingValueSound == 1){
                            settingValueSound = 0;
                        }

                        displayUpdate();
                    }
                    break;
                case R.id.btn_bluetooth_auto_connect : // bluetooth auto connect 버튼을 눌렀을 때에 대한 처리
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        if(settingValueBluetoothAutoConnect == 0){
                            settingValueBluetoothAutoConnect = 1;
                        }
                        else if(settingValueBluetoothAutoConnect == 1){
                            settingValueBluetoothAutoConnect = 0;
                        }

                        displayUpdate();
                    }
                    break;
            }

            return true;
        }
    }

    class onButtonClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_brightness : // 밝기 설정 버튼에 대한 처리
                    // The brightness button cycles 0 -> 1 -> 10 -> 0. Any other value stays as it
                    // is.
                    if(settingValueBrightness == 0){
                        settingValueBrightness = 1;
                    }
                    else if(settingValueBrightness == 1){
                        settingValueBrightness = 10;
                    }
                    else if(settingValueBrightness == 10){
                        settingValueBrightness = 0;
                    }

                    displayUpdate();
                    break;
                case R.id.btn_save : // 설정 저장 버튼에 대한 처리
                    // The save runs as three delayed tasks on this thread's looper: send at 500
                    // ms, check at 1000 ms, report at 1500 ms. The delays are the only thing that
                    // orders them.
                    showLoadingDialog(); // loading 다이얼로그 보여주는 함수

                    SharedPreferences preferences = getContext().getSharedPreferences("SETTING", Context.MODE_PRIVATE);
                    // Read before any save below, so a change to auto connect can be detected.
                    int bluetoothAutoConnectSettingBefore = preferences.getInt("BLUETOOTHAUTOCONNECT", 1); // device 설정 전 bluetooth auto connect 설정 값을 가져옴

                    // 블루투스 연결 상태를 확인하는 if문
                    if((MainActivity.bluetooth1State != MainActivity.STATE_BLUETOOTH_CONNECTED) && (MainActivity.bluetooth2State != MainActivity.STATE_BLUETOOTH_CONNECTED)){
                        deviceSettingState = 0;
                    }
                    else{
                        // 밝기, 효과음, 디바이스 이름 설정 값 전송하는 handler
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Layout: two ASCII digits for the name length, then one int per
                                // char. Example: "AIRWAVE" (7 chars) -> [48, 55, 'A', 'I', 'R',
                                // 'W', 'A', 'V', 'E']. The two digits hold lengths 0 to 99.
                                int[] deviceNameSettingValueTransferData = new int[settingValueDeviceName.length() + 2]; // 디바이스 이름 설정값을 전송하는 배열

                                deviceNameSettingValueTransferData[0] = settingValueDeviceName.length()/10 + 48; // 이름 길이의 십의 자리 (아스키코드 숫자)
                                deviceNameSettingValueTransferData[1] = settingValueDeviceName.length()%10 + 48; // 이름 길이의 일의 자리 (아스키코드 숫자)

                                // 배열의 2번 index부터 디바이스 이름 설정 값을 집어 넣음
                                for(int i=0;i<settingValueDeviceName.length();i++){
                                    deviceNameSettingValueTransferData[i + 2] = settingValueDeviceName.charAt(i);
                                }

                                // airwave setting 성공 체크 용 boolean 값 true 전송하기 전 체크
                                MainActivity.isData1Transmitted = true;
                                MainActivity.isData2Transmitted = true;

                                // Values are sent plus one. Brightness 0/1/10 goes out as 1/2/11,
                                // and sound 0/1 as 1/2.
                                mListener.onSettingFragmentInteraction(MainActivity.PROTOCOL_APP_BRIGHTNESS, settingValueBrightness + 1);
                                mListener.onSettingFragmentInteraction(MainActivity.PROTOCOL_APP_SOUND, settingValueSound + 1);
                                mListener.onSettingFragmentInteraction(MainActivity.PROTOCOL_APP_DEVICE_NAME, deviceNameSettingValueTransferData);
                            }
                        }, 500);

                        // airwave setting 성공, 실패 판별하는 handler
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(MainActivity.isData1Transmitted && MainActivity.isData2Transmitted){
                                    deviceSettingState = 1;

                                    // Brightness, sound and name are stored only after device
                                    // success. On failure the old stored values remain, and the
                                    // report task reloads them.
                                    saveBrightnessSettingValue(); // 밝기 설정 저장
                                    saveSoundSettingValue(); // 효과음 설정 저장

                                    // setting 설정한 장치 이름을 장치 이름 정보에 업데이트
                                    saveDeviceNameSettingValue(); // device 이름 설정 저장
                                    // Only connected links get the new name.
                                    if(MainActivity.bluetooth1State == MainActivity.STATE_BLUETOOTH_CONNECTED){
                                        MainActivity.connectedDeviceName1 = settingValueDeviceName; // 연결된 디바이스 이름 업데이트
                                    }

                                    if(MainActivity.bluetooth2State == MainActivity.STATE_BLUETOOTH_CONNECTED){
                                        MainActivity.connectedDeviceName2 = settingValueDeviceName; // 연결된 디바이스 이름 업데이트
                                    }
                                }
                                else{
                                    deviceSettingState = 2; // airwave setting 실패
                                }
                            }
                        },1000);
                    }

                    // Auto connect is an app-only setting. It is saved whether or not a device is
                    // connected, but only when it differs from the stored value.
                    if(settingValueBluetoothAutoConnect != bluetoothAutoConnectSettingBefore){
                        appSettingState = 1;
                        saveBluetoothAutoConnectSettingValue();
                    }
                    else {
                        appSettingState = 0;
                    }

                    // Runs after the 1000 ms check, so deviceSettingState is final by then. Every
                    // 0/1/2 x 0/1 combination is covered, and the dialog is always dismissed unless
                    // the screen was left first.
                    handler.postDelayed(new Runnable() { // 세팅 결과 판단하고 토스트창 띄우는 handler
                        @Override
                        public void run() {
                            if((deviceSettingState == 1) && (appSettingState == 0)){
                                Toast.makeText(getContext(), R.string.setting_all_success, Toast.LENGTH_SHORT).show();
                            }
                            else if((deviceSettingState == 0) && (appSettingState == 0)){
                                loadSettingValue();
                                displayUpdate();

                                Toast.makeText(getContext(), R.string.setting_bluetooth_not_connected, Toast.LENGTH_SHORT).show();
                            }
                            else if((deviceSettingState == 1) && (appSettingState == 1)){
                                Toast.makeText(getContext(), R.string.setting_all_success, Toast.LENGTH_SHORT).show();
                            }
                            else if((deviceSettingState == 0) && (appSettingState == 1)){
                                loadSettingValue();
                                displayUpdate();

                                Toast.makeText(getContext(), R.string.setting_bluetooth_not_connected_app_success, Toast.LENGTH_SHORT).show();
                            }
                            else if((deviceSettingState == 2) && (appSettingState == 0)){
                                loadSettingValue();
                                displayUpdate();

                                Toast.makeText(getContext(), R.string.setting_device_fail, Toast.LENGTH_SHORT).show();
                            }
                            else if((deviceSettingState == 2) && (appSettingState == 1)){
                                loadSettingValue();
                                displayUpdate();

                                Toast.makeText(getContext(), R.string.setting_only_app_success, Toast.LENGTH_SHORT).show();
                            }

                            dismissLoadingDialog(); // loading 다이얼로그 닫아주는 함수
                        }
                    },1500);
                    break;
                case R.id.edit_device_name :
                    // Shows the cursor only once the user taps the name field.
                    editDeviceName.setCursorVisible(true);
                    break;
            }
        }
    }


}

/*
 * Shows a dialog-styled screen with a number picker, ranging from 1 to 30, for massage time and
 * returns the chosen number as an activity result. The starting value comes from the intent extra
 * "massageTimeSettingValue", and the same key carries the result back. Setting returns the
 * picker's value, while Cancel and the back key close without one. A static flag on MainActivity
 * marks this screen as showing from onCreate until onDestroy.
 */
package zenmerel.com.airwave_plus;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;

import java.util.Locale;

public class FrequencyMassageTimeSettingDialog extends AppCompatActivity {

    private NumberPicker numberPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is raised before super.onCreate and lowered in onDestroy.
        MainActivity.isShowFrequencyMassageTimeSettingDialog = true;
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        String language_setting = Locale.getDefault().getLanguage();
        if (language_setting.equals("ko")) {
            setContentView(R.layout.dialog_setting_frequency_massage_time);
        } else if (language_setting.equals("en")) {
            setContentView(R.layout.dialog_setting_frequency_massage_time_en);
        } else {
            setContentView(R.layout.dialog_setting_frequency_massage_time_en);
        }

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFinishOnTouchOutside(false);

        // The default is 15 when the caller passes no extra.
        int massageTimeSettingValue = getIntent().getIntExtra("massageTimeSettingValue", 15);

        numberPicker = findViewById(R.id.numberPicker);
        // setValue clamps into the range set so far, so an extra of 45 shows as 30. The later
        // setMinValue(1) raises any smaller current value, such as 0, up to 1.
        numberPicker.setMaxValue(30);
        numberPicker.setValue(massageTimeSettingValue);
        numberPicker.setMinValue(1);

        Button btnSetting = findViewById(R.id.btn_frequency_massage_time_setting);
        Button btnCancel = findViewById(R.id.btn_frequency_massage_time_cancel);

        // One listener serves both buttons and dispatches on view id.
        onClickListener onClickListener = new onClickListener();
        btnSetting.setOnClickListener(onClickListener);
        btnCancel.setOnClickListener(onClickListener);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancel, Setting and back all finish, so the flag is cleared on every exit.
        MainActivity.isShowFrequencyMassageTimeSettingDialog = false;
    }

    @Override
    public void onBackPressed() {
        finish();//뒤로가기 버튼을 누르면 화면을 종료하도록 설정
        overridePendingTransition(0,0);
    }

    class onClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch(v.getId()) {
                case R.id.btn_frequency_massage_time_cancel:
                    finish();
                    overridePendingTransition(0,0);
                    break;

                case R.id.btn_frequency_massage_time_setting:
                    Intent intent = new Intent();
                    // The key matches the one read in onCreate, so the caller uses one name in
                    // both directions.
                    intent.putExtra("massageTimeSettingValue", numberPicker.getValue());
                    // This result code marks a time result; Cancel and back leave RESULT_CANCELED
                    // with no extra.
                    setResult(FrequencyMassageFragment.RESULT_FREQUENCY_MASSAGE_TIME_SETTING, intent);
                    finish();
                    overridePendingTransition(0,0);
                    break;
            }
        }
    }
}

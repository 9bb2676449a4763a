/*
 * Shows a dialog-styled screen with a number picker, ranging from 0 to 10, for massage strength
 * and returns the chosen number as an activity result. onCreate seeds the picker from the intent
 * extra and wires Setting and Cancel to one listener. Setting puts the picker's value in the
 * result, while Cancel and the back key just close the screen. A static flag on MainActivity is
 * true from onCreate until onDestroy.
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

public class FrequencyMassageStrengthSettingDialog extends AppCompatActivity {

    /**
     * This is kept as a field because the click handler reads its value when Setting is pressed.
     */
    private NumberPicker numberPicker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is raised before super.onCreate and lowered in onDestroy.
        MainActivity.isShowFrequencyMassageStrengthSettingDialog = true;
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        String language_setting = Locale.getDefault().getLanguage();
        if (language_setting.equals("ko")) {
            setContentView(R.layout.dialog_setting_frequency_massage_strength);
        } else if (language_setting.equals("en")) {
            setContentView(R.layout.dialog_setting_frequency_massage_strength_en);
        } else {
            setContentView(R.layout.dialog_setting_frequency_massage_strength_en);
        }

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFinishOnTouchOutside(false);

        // The default is 0 when the caller passes no extra.
        int frequencyMassageStrengthSettingValue = getIntent().getIntExtra("frequencyMassageStrengthSettingValue", 0);

        numberPicker = findViewById(R.id.numberPicker);
        // The maximum is set before setValue so that values up to 10 are accepted. setValue clamps
        // into the current range, so an extra of 12 shows as 10.
        numberPicker.setMaxValue(10);
        numberPicker.setValue(frequencyMassageStrengthSettingValue);
        numberPicker.setMinValue(0);

        Button btnSetting = findViewById(R.id.btn_frequency_massage_strength_setting);
        Button btnCancel = findViewById(R.id.btn_frequency_massage_strength_cancel);

        // A single listener handles both buttons and tells them apart by view id.
        onClickListener onClickListener = new onClickListener();
        btnSetting.setOnClickListener(onClickListener);
        btnCancel.setOnClickListener(onClickListener);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every exit path calls finish, so the flag is always reset here.
        MainActivity.isShowFrequencyMassageStrengthSettingDialog = false;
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
                case R.id.btn_frequency_massage_strength_cancel:
                    finish();
                    overridePendingTransition(0,0);
                    break;

                case R.id.btn_frequency_massage_strength_setting:
                    Intent intent = new Intent();
                    // The picker is read at tap time, so the result is whatever the user last
                    // scrolled to, not the value passed in.
                    intent.putExtra("frequencyMassageStrengthSettingValue", numberPicker.getValue());
                    // This result code marks a strength result; Cancel and back leave
                    // RESULT_CANCELED with no extra.
                    setResult(FrequencyMassageFragment.RESULT_FREQUENCY_MASSAGE_STRENGTH_SETTING, intent);
                    finish();
                    overridePendingTransition(0,0);
                    break;
            }
        }
    }
}

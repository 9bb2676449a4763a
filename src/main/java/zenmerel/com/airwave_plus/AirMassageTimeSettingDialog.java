/*
 * Shows a number picker loaded with the caller's current time and returns the picked value when
 * confirmed. The flow matches the strength dialog: layout chosen by language, picker setup, and
 * one listener for both buttons. A MainActivity flag is true from creation until onDestroy.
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

/**
 * Dialog-styled activity for picking air massage time from 1 to 30. The value is returned on
 * confirm as RESULT_AIR_MASSAGE_TIME_SETTING with the extra "massageTimeSettingValue", which
 * lacks the "air" prefix the other dialogs' keys use.
 */
public class AirMassageTimeSettingDialog extends AppCompatActivity {

    /**
     * Kept as a field so the listener can read the chosen value on confirm.
     */
    private NumberPicker numberPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MainActivity.isShowAirMassageTimeSettingDialog = true;

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Only ko gets the Korean layout; every other language falls to the _en layout.
        String language = Locale.getDefault().getLanguage();
        if (language.equals("ko")) {
            setContentView(R.layout.dialog_setting_air_massage_time);
        } else if (language.equals("en")) {
            setContentView(R.layout.dialog_setting_air_massage_time_en);
        } else {
            setContentView(R.layout.dialog_setting_air_massage_time_en);
        }

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Only the buttons or back can close the dialog; outside touches are ignored.
        setFinishOnTouchOutside(false);

        Intent intent = getIntent();
        // A caller that sends no time starts the picker at 15.
        int massageTimeSettingValue = intent.getIntExtra("massageTimeSettingValue", 15);

        numberPicker = findViewById(R.id.numberPicker);
        // The maximum of 30 is set before setValue so the incoming value fits the 1 to 30 range.
        // The minimum of 1 is set afterwards.
        numberPicker.setMaxValue(30);
        numberPicker.setValue(massageTimeSettingValue);
        numberPicker.setMinValue(1);

        Button settingButton = findViewById(R.id.btn_air_massage_time_setting);
        Button cancelButton = findViewById(R.id.btn_air_massage_time_cancel);

        onClickListener listener = new onClickListener();
        settingButton.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainActivity.isShowAirMassageTimeSettingDialog = false;
    }

    /**
     * Back finishes without a result, exactly as the cancel button does, and skips the closing
     * animation.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
    }

    class onClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_air_massage_time_setting:
                    Intent intent = new Intent();
                    // The key written here is the same one onCreate reads, so a caller can pass
                    // the returned value straight back in next time.
                    intent.putExtra("massageTimeSettingValue", numberPicker.getValue());
                    // This result code is not RESULT_OK. Cancel and back return no data.
                    setResult(AirMassageFragment.RESULT_AIR_MASSAGE_TIME_SETTING, intent);
                    finish();
                    overridePendingTransition(0, 0);
                    break;
                // Cancel drops any picker change made since the dialog opened.
                case R.id.btn_air_massage_time_cancel:
                    finish();
                    overridePendingTransition(0, 0);
                    break;
            }
        }
    }
}

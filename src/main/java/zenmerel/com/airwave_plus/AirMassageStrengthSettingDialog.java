/*
 * Shows a number picker loaded with the caller's current strength and returns the picked value
 * when confirmed. onCreate picks the Korean or English layout, sets up the picker and wires both
 * buttons to one listener that dispatches by id. A static flag on MainActivity is true from
 * creation until onDestroy.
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
 * Dialog-styled activity for picking air massage strength from 0 to 10. The value is returned on
 * confirm as RESULT_AIR_MASSAGE_STRENGTH_SETTING with the extra "airMassageStrengthSettingValue".
 */
public class AirMassageStrengthSettingDialog extends AppCompatActivity{

    /**
     * Held as a field because the listener reads its value at confirm time.
     */
    private NumberPicker numberPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MainActivity.isShowAirMassageStrengthSettingDialog = true;

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Only ko selects the Korean layout; every other language gets the _en one.
        String language = Locale.getDefault().getLanguage();
        if (language.equals("ko")) {
            setContentView(R.layout.dialog_setting_air_massage_strength);
        } else if (language.equals("en")) {
            setContentView(R.layout.dialog_setting_air_massage_strength_en);
        } else {
            setContentView(R.layout.dialog_setting_air_massage_strength_en);
        }

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside touches do not close the dialog, so only the buttons or back can end it.
        setFinishOnTouchOutside(false);

        Intent intent = getIntent();
        // The picker starts at 1 when the caller sends no strength.
        int airMassageStrengthSettingValue = intent.getIntExtra("airMassageStrengthSettingValue", 1);

        numberPicker = findViewById(R.id.numberPicker);
        // The maximum is set before setValue, so the incoming value is placed within 0 to 10. The
        // minimum of 0 set afterwards completes the range.
        numberPicker.setMaxValue(10);
        numberPicker.setValue(airMassageStrengthSettingValue);
        numberPicker.setMinValue(0);

        Button settingButton = findViewById(R.id.btn_air_massage_strength_setting);
        Button cancelButton = findViewById(R.id.btn_air_massage_strength_cancel);

        onClickListener listener = new onClickListener();
        settingButton.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainActivity.isShowAirMassageStrengthSettingDialog = false;
    }

    /**
     * Back, like cancel, finishes without setResult, so the caller gets RESULT_CANCELED. The zero
     * transition removes the closing animation.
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
                case R.id.btn_air_massage_strength_setting:
                    Intent intent = new Intent();
                    // Reads the picker at the moment of confirming, so only the value showing then
                    // reaches the caller.
                    intent.putExtra("airMassageStrengthSettingValue", numberPicker.getValue());
                    // This result code is not RESULT_OK. Cancel and back finish without a result,
                    // which gives the caller RESULT_CANCELED.
                    setResult(AirMassageFragment.RESULT_AIR_MASSAGE_STRENGTH_SETTING, intent);
                    finish();
                    overridePendingTransition(0, 0);
                    break;
                case R.id.btn_air_massage_strength_cancel:
                    finish();
                    overridePendingTransition(0, 0);
                    break;
            }
        }
    }
}

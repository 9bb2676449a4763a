/*
 * Shows six mode buttons with labels, starting from the mode the caller passes in, and lets the
 * user move the single highlighted choice before confirming. onCreate picks a Korean or English
 * layout, binds every view, wires one shared listener, reads the starting mode and calls
 * displayUpdate. Each mode tap stores a number from 1 to 6 in airMassageModeSettingValue and calls
 * displayUpdate again to redraw. A static flag on MainActivity is true from creation until
 * onDestroy.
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
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Locale;

/**
 * Dialog-styled activity for picking one of six air massage modes. The chosen mode reaches the
 * caller only through the setting button, as RESULT_AIR_MASSAGE_MODE_SETTING with the extra
 * "airMassageModeSettingValue". Cancel and back return no data.
 */
public class AirMassageModeSettingDialog extends AppCompatActivity {

    /**
     * One button per mode. The number in each name is the value that the listener stores and
     * displayUpdate highlights for that button.
     */
    private ImageButton btnAirMassageMode1;
    private ImageButton btnAirMassageMode2;
    private ImageButton btnAirMassageMode3;
    private ImageButton btnAirMassageMode4;
    private ImageButton btnAirMassageMode5;
    private ImageButton btnAirMassageMode6;

    /**
     * Labels under the mode buttons. displayUpdate colors the selected one with
     * airMassageMainColor and the others with grayColor.
     */
    private TextView textAirMassageMode1;
    private TextView textAirMassageMode2;
    private TextView textAirMassageMode3;
    private TextView textAirMassageMode4;
    private TextView textAirMassageMode5;
    private TextView textAirMassageMode6;

    /**
     * The currently highlighted mode. The 0 here does not survive onCreate, which replaces it with
     * the intent extra or 1. Only the setting button sends it back.
     */
    private int airMassageModeSettingValue = 0;

    /**
     * Raises the flag before anything else, so it is already true while the layout is built.
     * onDestroy is the only place here that lowers it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MainActivity.isShowAirMassageModeSettingDialog = true;

        // Window features must be requested before a content view is set, so this call comes
        // before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Only the language ko gets the Korean layout. en and every other language get the _en
        // layout, since both remaining branches load it. The locale is read once, at creation.
        String language = Locale.getDefault().getLanguage();
        if (language.equals("ko")) {
            setContentView(R.layout.dialog_setting_air_massage_mode);
        } else if (language.equals("en")) {
            setContentView(R.layout.dialog_setting_air_massage_mode_en);
        } else {
            setContentView(R.layout.dialog_setting_air_massage_mode_en);
        }

        // A transparent window background leaves only the layout's own drawing visible. Turning
        // off finish-on-outside-touch means the dialog closes only through its buttons or back.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFinishOnTouchOutside(false);

        // These lookups must finish before displayUpdate runs below, because it writes to every
        // one of these fields.
        btnAirMassageMode1 = this.findViewById(R.id.btn_air_massage_mode1);
        btnAirMassageMode2 = this.findViewById(R.id.btn_air_massage_mode2);
        btnAirMassageMode3 = this.findViewById(R.id.btn_air_massage_mode3);
        btnAirMassageMode4 = this.findViewById(R.id.btn_air_massage_mode4);
        btnAirMassageMode5 = this.findViewById(R.id.btn_air_massage_mode5);
        btnAirMassageMode6 = this.findViewById(R.id.btn_air_massage_mode6);

        textAirMassageMode1 = this.findViewById(R.id.text_air_massage_mode1);
        textAirMassageMode2 = this.findViewById(R.id.text_air_massage_mode2);
        textAirMassageMode3 = this.findViewById(R.id.text_air_massage_mode3);
        textAirMassageMode4 = this.findViewById(R.id.text_air_massage_mode4);
        textAirMassageMode5 = this.findViewById(R.id.text_air_massage_mode5);
        textAirMassageMode6 = this.findViewById(R.id.text_air_massage_mode6);

        // Both action buttons and all six mode buttons share one listener, which tells them apart
        // by view id.
        Button settingButton = findViewById(R.id.btn_air_massage_mode_setting);
        Button cancelButton = findViewById(R.id.btn_air_massage_mode_cancel);

        onClickListener listener = new onClickListener();
        settingButton.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
        btnAirMassageMode1.setOnClickListener(listener);
        btnAirMassageMode2.setOnClickListener(listener);
        btnAirMassageMode3.setOnClickListener(listener);
        btnAirMassageMode4.setOnClickListener(listener);
        btnAirMassageMode5.setOnClickListener(listener);
        btnAirMassageMode6.setOnClickListener(listener);

        // With no extra present, the dialog starts on mode 1. A value outside 1 to 6 matches no
        // case in displayUpdate, so the icons and colors stay as the layout defines them.
        // Confirming then returns that value unchanged.
        Intent intent = getIntent();
        airMassageModeSettingValue = intent.getIntExtra("airMassageModeSettingValue", 1);

        // Draws the starting selection from the value just read.
        displayUpdate();
    }

    /**
     * Clears the flag raised in onCreate. This runs after any of the finish calls in this class.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainActivity.isShowAirMassageModeSettingDialog = false;
    }

    /**
     * Back finishes without calling setResult, so the caller receives RESULT_CANCELED and no
     * intent, the same as the cancel button.
     */
    @Override
    public void onBackPressed() {
        finish();
        // Called right after finish, this turns off the closing animation. Every exit path in this
        // class does the same.
        overridePendingTransition(0, 0);
    }

    /**
     * Redraws all six buttons and labels from airMassageModeSettingValue so that exactly one mode
     * looks selected. That mode's icon uses the _enable drawable and its label uses
     * airMassageMainColor, while the other five get _disable icons and grayColor. Each case sets
     * all twelve views, so the previous selection never has to be cleared separately. For example,
     * with the value 3, button 3 shows icon_air_mode3_enable and label 3 takes the main color,
     * while buttons and labels 1, 2, 4, 5 and 6 go to their disabled icons and gray.
     */
    public void displayUpdate(){

        // Values outside 1 to 6 have no case and no default, so nothing is redrawn for them.
        switch (airMassageModeSettingValue){
            case 1:
                btnAirMassageMode1.setImageResource(R.drawable.icon_air_mode1_enable);
                btnAirMassageMode2.setImageResource(R.drawable.icon_air_mode2_disable);
                btnAirMassageMode3.setImageResource(R.drawable.icon_air_mode3_disable);
                btnAirMassageMode4.setImageResource(R.drawable.icon_air_mode4_disable);
                btnAirMassageMode5.setImageResource(R.drawable.icon_air_mode5_disable);
                btnAirMassageMode6.setImageResource(R.drawable.icon_air_mode6_disable);

                textAirMassageMode1.setTextColor(getResources().getColor(R.color.airMassageMainColor));
                textAirMassageMode2.setTextColor(getResources().getColor(R.color.grayColor));
                textAirMassageMode3.setTextColor(getResources().getColor(R.color.grayColor));
                textAirMassageMode4.setTextColor(getResources().getColor(R.color.grayColor));
                textAirMassageMode5.setTextColor(getResources().getColor(R.color.grayColor));
                textAirMassageMode6.setTextColor(getResources().getColor(R.color.grayColor));
                break;
            // Cases 2 to 6 repeat the case 1 pattern and move the enable icon and main color to
            // the matching index.
            case 2:
                btnAirMassageMode1.setImageResource(R.drawable.icon_air_mode1_disable);
                btnAirMassageMode2.setImageResource(R.drawable.icon_air_mode2_enable);
                btnAirMassageMode3.setImageResource(R.drawable.icon_air_mode3_disable);
                btnAirMassageMode4.setImageResource(R.drawable.icon_air_mode4_disable);
                btnAirMassageMode5.setImageResource(R.drawable.icon_air_mode5_disable);
                btnAirMassageMode6.setImageResource(R.drawable.icon_air_mode6_disable);

                textAirMassageMode1.setTextColor(getResources().getColor(R.color.grayColor));
                textAirMassageMode2.setTextColor(getResources().getColor(R.color.airMassageMainColor));
                textAirMassageMode3.setTextColor(getResources().getColor(R.color.grayColor));
                textAirMassageMode4.setTextColor(getResources().getColor(R.color.grayColor));
                textAirMassageMode5.setTextColor(getResources().getColor(R.color.grayColor));
                textAirMassageMode6.setTextColor(getResources().getColor(R.color.grayColor));
                break;
            case 3:
                btnAirMassageMode1.setImageResource(R.drawable.icon_air_mode1_disable);
                btnAirMassageMode2.setImageResource(R.drawable.icon_air_mode2_disable);
                btnAirMassageMode3.setImageResource(R.drawable.icon_air_mode3_enable);
                btnAirMassageMode4.setImageResource(R.drawable.icon_air_mode4_disable);
                btnAirMassageMode5.setImageResource(R.drawable.icon_air_mode5_disable);
                btnAirMassageMode6.setImageResource(R.drawable.icon_air_mode6_disable);

                textAirMassageMode1.setTextColor(getResources().getColor(R.color.grayColor));
                textAirMassageMode2.setTextColor(getResources().getColor(R.color.grayColor));
                textAirMassageMode3.setTextColor(getResources().getColor(R.color.airMassageMainColor));
                textAirMassageMode4.setTextColor(getResources().getColor(R.color.grayColor));
                textAirMassageMode5.setTextColor(getResources().getColor(R.color.grayColor));
                textAirMassageMode6.setTextColor(getResources().getColor(R.color.grayColor));
                break;
            case 4:
                btnAirMassageMode1.setImageResource(R.drawable.icon_air_mode1_disable);
                btnAirMassageMode2.setImageResource(R.drawable.icon_air_mode2_disable);
                btnAirMassageMode3.setImageResource(R.drawable.icon_air_mode3_disable);
                btnAirMassageMode4.setImageResource(R.drawable.icon_air_mode4_enable);
                btnAirMassageMode5.setImageResource(R.drawable.icon_air_mode5_disable);
                btnAirMassageMode6.setImageResource(R.drawable.icon_air_mode6_disable);

                textAirMassageMode1.setTextColor(getResources().getColor(R.color.grayColor));
                textAirMassageMode2.setTextColor(getResources().getColor(R.color.grayColor));
                textAirMassageMode3.setTextColor(getResources().getColor(R.color.grayColor));
                textAirMassageMode4.setTextColor(getResources().getColor(R.color.airMassageMainColor));
                textAirMassageMode5.setTextColor(getResources().getColor(R.color.grayColor));
                textAirMassageMode6.setTextColor(getResources().getColor(R.color.grayColor));
                break;
            case 5:
                btnAirMassageMode1.setImageResource(R.drawable.icon_air_mode1_disable);
                btnAirMassageMode2.setImageResource(R.drawable.icon_air_mode2_disable);
                btnAirMassageMode3.setImageResource(R.drawable.icon_air_mode3_disable);
                btnAirMassageMode4.setImageResource(R.drawable.icon_air_mode4_disable);
                btnAirMassageMode5.setImageResource(R.drawable.icon_air_mode5_enable);
                btnAirMassageMode6.setImageResource(R.drawable.icon_air_mode6_disable);

                textAirMassageMode1.setTextColor(getResources().getColor(R.color.grayColor));
                textAirMassageMode2.setTextColor(getResources().getColor(R.color.grayColor));
                textAirMassageMode3.setTextColor(getResources().getColor(R.color.grayColor));
                textAirMassageMode4.setTextColor(getResources().getColor(R.color.grayColor));
                textAirMassageMode5.setTextColor(getResources().getColor(R.color.airMassageMainColor));
                textAirMassageMode6.setTextColor(getResources().getColor(R.color.grayColor));
                break;
            case 6:
                btnAirMassageMode1.setImageResource(R.drawable.icon_air_mode1_disable);
                btnAirMassageMode2.setImageResource(R.drawable.icon_air_mode2_disable);
                btnAirMassageMode3.setImageResource(R.drawable.icon_air_mode3_disable);
                btnAirMassageMode4.setImageResource(R.drawable.icon_air_mode4_disable);
                btnAirMassageMode5.setImageResource(R.drawable.icon_air_mode5_disable);
                btnAirMassageMode6.setImageResource(R.drawable.icon_air_mode6_enable);

                textAirMassageMode1.setTextColor(getResources().getColor(R.color.grayColor));
                textAirMassageMode2.setTextColor(getResources().getColor(R.color.grayColor));
                textAirMassageMode3.setTextColor(getResources().getColor(R.color.grayColor));
                textAirMassageMode4.setTextColor(getResources().getColor(R.color.grayColor));
                textAirMassageMode5.setTextColor(getResources().getColor(R.color.grayColor));
                textAirMassageMode6.setTextColor(getResources().getColor(R.color.airMassageMainColor));
                break;
        }

    }

    /**
     * Handles every click in the dialog by view id. The two action buttons end the activity. Each
     * mode button only changes the pending choice and redraws.
     */
    class onClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_air_massage_mode_setting:
                    // This result code is not RESULT_OK, so the caller must test for it itself.
                    Intent intent = new Intent();
                    // Sends the mode currently highlighted. That is the last mode tapped, or the
                    // starting value if none was tapped.
                    intent.putExtra("airMassageModeSettingValue", airMassageModeSettingValue);
                    setResult(AirMassageFragment.RESULT_AIR_MASSAGE_MODE_SETTING, intent);
                    finish();
                    overridePendingTransition(0, 0);
                    break;
                // Cancel discards any mode taps, and the caller gets RESULT_CANCELED with no data.
                case R.id.btn_air_massage_mode_cancel:
                    finish();
                    overridePendingTransition(0, 0);
                    break;
                // A mode tap neither closes the dialog nor reports to the caller. Repeated taps on
                // the same button just redraw the same state.
                case R.id.btn_air_massage_mode1:
                    airMassageModeSettingValue = 1;
                    displayUpdate();
                    break;
                case R.id.btn_air_massage_mode2:
                    airMassageModeSettingValue = 2;
                    displayUpdate();
                    break;
                case R.id.btn_air_massage_mode3:
                    airMassageModeSettingValue = 3;
                    displayUpdate();
                    break;
                case R.id.btn_air_massage_mode4:
                    airMassageModeSettingValue = 4;
                    displayUpdate();
                    break;
                case R.id.btn_air_massage_mode5:
                    airMassageModeSettingValue = 5;
                    displayUpdate();
                    break;
                case R.id.btn_air_massage_mode6:
                    airMassageModeSettingValue = 6;
                    displayUpdate();
                    break;
            }
        }
    }
}

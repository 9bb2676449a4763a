/*
 * Shows a dialog-styled screen where the user picks one of five massage modes and returns the
 * choice to the caller as an activity result. onCreate reads the starting mode from the launching
 * intent, binds the five icon buttons and their labels, and sends every click to one shared
 * listener. A mode tap stores the mode number in frequencyMassageModeSettingValue and calls
 * displayUpdate to redraw the highlight. Only the Setting button returns that number. A static
 * flag on MainActivity is set while this screen exists and is cleared when it is destroyed.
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

public class FrequencyMassageModeSettingDialog extends AppCompatActivity {

    /**
     * The button index matches the mode value 1 to 5; displayUpdate gives the button for the
     * current value its enable icon and gives every other button its disable icon.
     */
    private ImageButton btnFrequencyMassageMode1;
    private ImageButton btnFrequencyMassageMode2;
    private ImageButton btnFrequencyMassageMode3;
    private ImageButton btnFrequencyMassageMode4;
    private ImageButton btnFrequencyMassageMode5;

    /**
     * Each label belongs to the button with the same index; the selected label takes the main
     * color and the other labels turn gray.
     */
    private TextView textFrequencyMassageMode1;
    private TextView textFrequencyMassageMode2;
    private TextView textFrequencyMassageMode3;
    private TextView textFrequencyMassageMode4;
    private TextView textFrequencyMassageMode5;

    /**
     * The mode currently selected. Setting returns this value. The 0 here is replaced from the
     * intent before the first draw.
     */
    private int frequencyMassageModeSettingValue = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is raised before super.onCreate, so it is already true while the screen is
        // built; onDestroy lowers it again.
        MainActivity.isShowFrequencyMassageModeSettingDialog = true;
        // A window feature must be requested before any content is set, so this call comes before
        // setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Only "ko" gets the Korean layout; "en" and every other language fall through to the _en
        // layout.
        String language_setting = Locale.getDefault().getLanguage();
        if (language_setting.equals("ko")) {
            setContentView(R.layout.dialog_setting_frequency_massage_mode);
        } else if (language_setting.equals("en")) {
            setContentView(R.layout.dialog_setting_frequency_massage_mode_en);
        } else {
            setContentView(R.layout.dialog_setting_frequency_massage_mode_en);
        }

        // A transparent window background lets only the layout's own shape show, so the activity
        // looks like a floating dialog.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Taps outside the window do not close it; only Setting, Cancel or the back key end the
        // screen.
        setFinishOnTouchOutside(false);

        btnFrequencyMassageMode1 = findViewById(R.id.btn_frequency_massage_mode1);
        btnFrequencyMassageMode2 = findViewById(R.id.btn_frequency_massage_mode2);
        btnFrequencyMassageMode3 = findViewById(R.id.btn_frequency_massage_mode3);
        btnFrequencyMassageMode4 = findViewById(R.id.btn_frequency_massage_mode4);
        btnFrequencyMassageMode5 = findViewById(R.id.btn_frequency_massage_mode5);

        textFrequencyMassageMode1 = findViewById(R.id.text_frequency_massage_mode1);
        textFrequencyMassageMode2 = findViewById(R.id.text_frequency_massage_mode2);
        textFrequencyMassageMode3 = findViewById(R.id.text_frequency_massage_mode3);
        textFrequencyMassageMode4 = findViewById(R.id.text_frequency_massage_mode4);
        textFrequencyMassageMode5 = findViewById(R.id.text_frequency_massage_mode5);

        Button btnSetting = findViewById(R.id.btn_frequency_massage_mode_setting);
        Button btnCancel = findViewById(R.id.btn_frequency_massage_mode_cancel);

        // One listener instance serves all seven buttons and tells them apart by view id in
        // onClick.
        onClickListener onClickListener = new onClickListener();
        btnSetting.setOnClickListener(onClickListener);
        btnCancel.setOnClickListener(onClickListener);

        btnFrequencyMassageMode1.setOnClickListener(onClickListener);
        btnFrequencyMassageMode2.setOnClickListener(onClickListener);
        btnFrequencyMassageMode3.setOnClickListener(onClickListener);
        btnFrequencyMassageMode4.setOnClickListener(onClickListener);
        btnFrequencyMassageMode5.setOnClickListener(onClickListener);

        // The default is 1 when the caller passes no extra. A value outside 1 to 5 matches no case
        // in displayUpdate, so the icons and colors stay as the layout defines them.
        frequencyMassageModeSettingValue = getIntent().getIntExtra("frequencyMassageModeSettingValue", 1);

        // This must run after the findViewById calls above, because displayUpdate writes to those
        // fields.
        displayUpdate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancel, Setting and back all call finish, so every exit path reaches this reset.
        MainActivity.isShowFrequencyMassageModeSettingDialog = false;
    }

    @Override
    public void onBackPressed() {
        finish();//뒤로가기 버튼을 누르면 화면을 종료하도록 설정
        // Passing 0,0 after finish turns off the closing animation, matching the Cancel and
        // Setting paths.
        overridePendingTransition(0,0);
    }

    /**
     * Declared as an inner class so it can write the selected mode and call finish and setResult
     * on this activity.
     */
    class onClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch(v.getId()) {
                case R.id.btn_frequency_massage_mode1:
                    // Tapping a mode only moves the highlight; the caller learns nothing until
                    // Setting is pressed.
                    frequencyMassageModeSettingValue = 1;
                    displayUpdate();
                    break;

                case R.id.btn_frequency_massage_mode2:
                    frequencyMassageModeSettingValue = 2;
                    displayUpdate();
                    break;

                case R.id.btn_frequency_massage_mode3:
                    frequencyMassageModeSettingValue = 3;
                    displayUpdate();
                    break;

                case R.id.btn_frequency_massage_mode4:
                    frequencyMassageModeSettingValue = 4;
                    displayUpdate();
                    break;

                case R.id.btn_frequency_massage_mode5:
                    frequencyMassageModeSettingValue = 5;
                    displayUpdate();
                    break;

                case R.id.btn_frequency_massage_mode_cancel:
                    // The screen finishes without a result.
                    finish();
                    overridePendingTransition(0,0);
                    break;

                case R.id.btn_frequency_massage_mode_setting:
                    Intent intent = new Intent();
                    intent.putExtra("frequencyMassageModeSettingValue", frequencyMassageModeSettingValue);
                    // This result code marks a mode result; the strength and time dialogs use
                    // their own. Cancel and back never call setResult, so the caller then gets
                    // RESULT_CANCELED (0) and no extra.
                    setResult(FrequencyMassageFragment.RESULT_FREQUENCY_MASSAGE_MODE_SETTING, intent);
                    finish();
                    overridePendingTransition(0,0);
                    break;
            }
        }
    }


    /**
     * Each case sets all five icons and all five label colors, so the old highlight is always
     * cleared. For example, a value of 3 gives button 3 its enable icon and label 3 the main
     * color, while buttons 1, 2, 4 and 5 get disable icons and gray labels. No default case
     * exists, so other values change nothing.
     */
    public void displayUpdate()
    {
        switch(frequencyMassageModeSettingValue)
        {
            case 1:
                btnFrequencyMassageMode1.setImageResource(R.drawable.icon_frequency_mode1_enable);
                btnFrequencyMassageMode2.setImageResource(R.drawable.icon_frequency_mode2_disable);
                btnFrequencyMassageMode3.setImageResource(R.drawable.icon_frequency_mode3_disable);
                btnFrequencyMassageMode4.setImageResource(R.drawable.icon_frequency_mode4_disable);
                btnFrequencyMassageMode5.setImageResource(R.drawable.icon_frequency_mode5_disable);

                textFrequencyMassageMode1.setTextColor(getResources().getColor(R.color.frequencyMassageMainColor));
                textFrequencyMassageMode2.setTextColor(getResources().getColor(R.color.grayColor));
                textFrequencyMassageMode3.setTextColor(getResources().getColor(R.color.grayColor));
                textFrequencyMassageMode4.setTextColor(getResources().getColor(R.color.grayColor));
                textFrequencyMassageMode5.setTextColor(getResources().getColor(R.color.grayColor));

                break;

            case 2:
                btnFrequencyMassageMode1.setImageResource(R.drawable.icon_frequency_mode1_disable);
                btnFrequencyMassageMode2.setImageResource(R.drawable.icon_frequency_mode2_enable);
                btnFrequencyMassageMode3.setImageResource(R.drawable.icon_frequency_mode3_disable);
                btnFrequencyMassageMode4.setImageResource(R.drawable.icon_frequency_mode4_disable);
                btnFrequencyMassageMode5.setImageResource(R.drawable.icon_frequency_mode5_disable);

                textFrequencyMassageMode1.setTextColor(getResources().getColor(R.color.grayColor));
                textFrequencyMassageMode2.setTextColor(getResources().getColor(R.color.frequencyMassageMainColor));
                textFrequencyMassageMode3.setTextColor(getResources().getColor(R.color.grayColor));
                textFrequencyMassageMode4.setTextColor(getResources().getColor(R.color.grayColor));
                textFrequencyMassageMode5.setTextColor(getResources().getColor(R.color.grayColor));

                break;

            case 3:
                btnFrequencyMassageMode1.setImageResource(R.drawable.icon_frequency_mode1_disable);
                btnFrequencyMassageMode2.setImageResource(R.drawable.icon_frequency_mode2_disable);
                btnFrequencyMassageMode3.setImageResource(R.drawable.icon_frequency_mode3_enable);
                btnFrequencyMassageMode4.setImageResource(R.drawable.icon_frequency_mode4_disable);
                btnFrequencyMassageMode5.setImageResource(R.drawable.icon_frequency_mode5_disable);

                textFrequencyMassageMode1.setTextColor(getResources().getColor(R.color.grayColor));
                textFrequencyMassageMode2.setTextColor(getResources().getColor(R.color.grayColor));
                textFrequencyMassageMode3.setTextColor(getResources().getColor(R.color.frequencyMassageMainColor));
                textFrequencyMassageMode4.setTextColor(getResources().getColor(R.color.grayColor));
                textFrequencyMassageMode5.setTextColor(getResources().getColor(R.color.grayColor));

                break;

            case 4:
                btnFrequencyMassageMode1.setImageResource(R.drawable.icon_frequency_mode1_disable);
                btnFrequencyMassageMode2.setImageResource(R.drawable.icon_frequency_mode2_disable);
                btnFrequencyMassageMode3.setImageResource(R.drawable.icon_frequency_mode3_disable);
                btnFrequencyMassageMode4.setImageResource(R.drawable.icon_frequency_mode4_enable);
                btnFrequencyMassageMode5.setImageResource(R.drawable.icon_frequency_mode5_disable);

                textFrequencyMassageMode1.setTextColor(getResources().getColor(R.color.grayColor));
                textFrequencyMassageMode2.setTextColor(getResources().getColor(R.color.grayColor));
                textFrequencyMassageMode3.setTextColor(getResources().getColor(R.color.grayColor));
                textFrequencyMassageMode4.setTextColor(getResources().getColor(R.color.frequencyMassageMainColor));
                textFrequencyMassageMode5.setTextColor(getResources().getColor(R.color.grayColor));

                break;

            case 5:
                btnFrequencyMassageMode1.setImageResource(R.drawable.icon_frequency_mode1_disable);
                btnFrequencyMassageMode2.setImageResource(R.drawable.icon_frequency_mode2_disable);
                btnFrequencyMassageMode3.setImageResource(R.drawable.icon_frequency_mode3_disable);
                btnFrequencyMassageMode4.setImageResource(R.drawable.icon_frequency_mode4_disable);
                btnFrequencyMassageMode5.setImageResource(R.drawable.icon_frequency_mode5_enable);

                textFrequencyMassageMode1.setTextColor(getResources().getColor(R.color.grayColor));
                textFrequencyMassageMode2.setTextColor(getResources().getColor(R.color.grayColor));
                textFrequencyMassageMode3.setTextColor(getResources().getColor(R.color.grayColor));
                textFrequencyMassageMode4.setTextColor(getResources().getColor(R.color.grayColor));
                textFrequencyMassageMode5.setTextColor(getResources().getColor(R.color.frequencyMassageMainColor));

                break;
        }
    }
}

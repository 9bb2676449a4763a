/*
 * Shows the low-battery notice as a title-less activity with a transparent window. It picks the
 * Korean or the English layout from the default locale and tints its confirm button by
 * MainActivity's static massageType. The button and Back both finish it with no exit animation.
 */
package zenmerel.com.airwave_plus;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import java.util.Locale;

/**
 * Low-battery warning shown as a transparent, title-less activity; MainActivity starts it and its
 * notification opens it. It closes through its button or Back.
 */
public class BatteryDialog extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because requesting a window feature after content is set
        // throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        String currentLanguage = Locale.getDefault().getLanguage();
        if (currentLanguage.equals("ko")) {
            setContentView(R.layout.dialog_battery);
        } else {
            setContentView(R.layout.dialog_battery_en);
        }

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside the window do not close it.
        setFinishOnTouchOutside(false);

        Button btn_confirm = findViewById(R.id.btn_battery_confirm);
        btn_confirm.setOnClickListener(new onClickListener());

        // Any other massageType leaves the layout's own text colour.
        if(MainActivity.massageType == MainActivity.MASSAGE_TYPE_AIR){
            btn_confirm.setTextColor(getResources().getColor(R.color.airMassageMainColor));
        } else if(MainActivity.massageType == MainActivity.MASSAGE_TYPE_FREQUENCY){
            btn_confirm.setTextColor(getResources().getColor(R.color.frequencyMassageMainColor));
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Zero for both resources means no exit animation.
        overridePendingTransition(0, 0);
    }

    class onClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
            overridePendingTransition(0, 0);
        }
    }
}

/*
 * Shows a message dialog as an activity with no title and a transparent background. It picks a
 * Korean or English layout from the device language and tints the confirm button by
 * MainActivity.massageType. The confirm button and the back key both close it with no transition
 * animation.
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

public class CommunicationDialog extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        String currentLanguage = Locale.getDefault().getLanguage();
        // Only "ko" gets the Korean layout; English and every other language use the English one.
        if (currentLanguage.equals("ko")) {
            setContentView(R.layout.dialog_communication);
        } else if(currentLanguage.equals("en")) {
            setContentView(R.layout.dialog_communication_en);
        } else {
            setContentView(R.layout.dialog_communication_en);
        }

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside the dialog do not close it.
        setFinishOnTouchOutside(false);

        Button btn_confirm = findViewById(R.id.btn_communication_confirm);
        btn_confirm.setOnClickListener(new onClickListener());

        // Only the two massage types recolor the button; other values keep the layout's color.
        if(MainActivity.massageType == MainActivity.MASSAGE_TYPE_AIR){
            btn_confirm.setTextColor(getResources().getColor(R.color.airMassageMainColor));
        } else if(MainActivity.massageType == MainActivity.MASSAGE_TYPE_FREQUENCY){
            btn_confirm.setTextColor(getResources().getColor(R.color.frequencyMassageMainColor));
        }
    }

    @Override
    protected void onDestroy() { super.onDestroy(); }

    @Override
    public void onBackPressed() {
        finish();
        // Zero for both animation resources turns off the closing transition.
        overridePendingTransition(0, 0);
    }


    class onClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The listener dispatches on view id; only the confirm button is wired to it.
            switch (v.getId()) {
                case R.id.btn_communication_confirm:
                    finish();
                    overridePendingTransition(0, 0);
                    break;
            }
        }
    }
}

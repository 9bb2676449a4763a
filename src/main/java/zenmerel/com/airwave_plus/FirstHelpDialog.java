/*
 * Shows a first-run help prompt as a dialog activity with no title. Its picture depends on the
 * device language and MainActivity.massageType. The start button opens HelpActivity and then
 * closes the prompt, while the skip button only closes it. Back presses and outside touches are
 * ignored, so one of the two buttons must be pressed.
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
import android.widget.ImageView;

import java.util.Locale;

public class FirstHelpDialog extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Unlike the other dialogs, the layout is not chosen by language; only the image below
        // changes.
        setContentView(R.layout.dialog_first_help);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFinishOnTouchOutside(false);

        Button btn_start = findViewById(R.id.btn_first_help_start);
        Button btn_skip = findViewById(R.id.btn_first_help_skip);
        // One listener serves both buttons and tells them apart by view id.
        onClickListener listener = new onClickListener();
        btn_start.setOnClickListener(listener);
        btn_skip.setOnClickListener(listener);

        ImageView first_help_image = findViewById(R.id.dialog_first_help);

        // Image depends on language and massage type; non-Korean languages use English images, and
        // any other massage type keeps the layout's image.
        String currentLanguage = Locale.getDefault().getLanguage();
        // Example: a Korean device with MASSAGE_TYPE_FREQUENCY shows the Korean frequency image,
        // and a French device with the air type shows the English air image.
        if (currentLanguage.equals("ko")) {
            if(MainActivity.massageType == MainActivity.MASSAGE_TYPE_AIR) {
                first_help_image.setImageResource(R.drawable.dialog_air_first_help_ko);
            } else if(MainActivity.massageType == MainActivity.MASSAGE_TYPE_FREQUENCY) {
                first_help_image.setImageResource(R.drawable.dialog_frequency_first_help_ko);
            }
        } else if(currentLanguage.equals("en")) {
            if(MainActivity.massageType == MainActivity.MASSAGE_TYPE_AIR) {
                first_help_image.setImageResource(R.drawable.dialog_air_first_help_en);
            } else if(MainActivity.massageType == MainActivity.MASSAGE_TYPE_FREQUENCY) {
                first_help_image.setImageResource(R.drawable.dialog_frequency_first_help_en);
            }
        } else {
            if(MainActivity.massageType == MainActivity.MASSAGE_TYPE_AIR) {
                first_help_image.setImageResource(R.drawable.dialog_air_first_help_en);
            } else if(MainActivity.massageType == MainActivity.MASSAGE_TYPE_FREQUENCY) {
                first_help_image.setImageResource(R.drawable.dialog_frequency_first_help_en);
            }
        }
    }

    @Override
    protected void onDestroy() { super.onDestroy(); }

    @Override
    public void onBackPressed() {}

    class onClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_first_help_start:
                    Intent intent = new Intent(FirstHelpDialog.this, HelpActivity.class);
                    // The help screen is launched before this prompt finishes.
                    startActivity(intent);
                    // falls through: the dialog closes in both cases
                case R.id.btn_first_help_skip:
                    finish();
                    // Closes without an exit animation.
                    overridePendingTransition(0, 0);
                    break;
            }
        }
    }
}

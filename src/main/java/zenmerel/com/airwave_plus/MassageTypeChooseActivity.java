/*
 * Lets the user pick between air massage and frequency massage, then opens MainActivity with the
 * chosen type and closes itself. Each choice row gets a click listener, which starts the next
 * screen, and a touch listener, which tints the row while it is held. The shared toolbar is reused
 * with its title, side-menu button and Bluetooth button hidden. Leaving with Back needs two
 * presses within two seconds.
 */
package zenmerel.com.airwave_plus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class MassageTypeChooseActivity extends AppCompatActivity {

    LinearLayout btnAirMassageChoose, btnFrequencyMassageChoose;

    ImageButton btnSlideIn, btnBluetooth;
    ImageView iconAirWaveLogo;
    Toolbar toolbar;

    /* 連按兩次返回鍵離開 */
    long start_time = 0, end_time = 0;
    /**
     * True once a first Back press was recorded at start_time; onBackPressed reads it together
     * with the elapsed time.
     */
    boolean isPressedBackButton = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_massage_type_choose);

        /* 找到button */
        btnAirMassageChoose = findViewById(R.id.btn_air_massage_choose);
        btnFrequencyMassageChoose = findViewById(R.id.btn_frequency_massage_choose);

        /* 定義監聽器 */
        onButtonClickListener onButtonClickListener = new onButtonClickListener();
        onTouchListener onTouchListener = new onTouchListener();

        /* 監聽器 */
        btnAirMassageChoose.setOnClickListener(onButtonClickListener);
        // Both listeners go on the same view; the touch listener returns false, so the click still
        // fires after the highlight.
        btnAirMassageChoose.setOnTouchListener(onTouchListener);
        btnFrequencyMassageChoose.setOnClickListener(onButtonClickListener);
        btnFrequencyMassageChoose.setOnTouchListener(onTouchListener);

        /* 找到toolbar */
        toolbar = findViewById(R.id.toolbar);

        /* toolbar設為ActionBar並隱藏標題 */
        setSupportActionBar(toolbar);
        // getSupportActionBar only returns the toolbar after setSupportActionBar, so these two
        // calls must stay in this order.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        /* toolbar背景改白色 */
        toolbar.setBackgroundResource(R.color.whiteColor);

        /* 更換 airWave Logo */
        iconAirWaveLogo = findViewById(R.id.icon_airwave_logo);
        iconAirWaveLogo.setImageResource(R.drawable.icon_airwave_logo_in_choose);

        /* 關掉側邊欄和藍芽鍵 */
        btnSlideIn = findViewById(R.id.btn_slide_in);
        btnBluetooth = findViewById(R.id.btn_bluetooth);

        // INVISIBLE keeps the buttons' space in the toolbar layout, so the logo does not shift.
        btnSlideIn.setVisibility(View.INVISIBLE);
        btnBluetooth.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onBackPressed() {
        end_time = System.currentTimeMillis();
        // Example: a first press at 0 ms sets the flag and shows the toast, and a second press at
        // 1500 ms finishes. A second press at 2500 ms is past the 2000 ms gap, so the flag resets,
        // the toast shows again and the window restarts.
        if (end_time-start_time > 2000) {
            isPressedBackButton = false;
        }

        if (!isPressedBackButton) {
            isPressedBackButton = true;
            start_time = System.currentTimeMillis();
            Toast.makeText(this, R.string.back_press, Toast.LENGTH_SHORT).show();
        } else {
            finish();
        }
    }

    class onButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View buttonPressed) {
            // Each case passes a different MASSAGE_TYPE constant under the "MassageType" key,
            // which MainActivity reads.
            switch (buttonPressed.getId()) {
                case R.id.btn_air_massage_choose:
                    final Intent intent1 = new Intent(MassageTypeChooseActivity.this, MainActivity.class);
                    intent1.putExtra("MassageType", MainActivity.MASSAGE_TYPE_AIR);
                    startActivity(intent1);
                    break;
                case R.id.btn_frequency_massage_choose:
                    final Intent intent2 = new Intent(MassageTypeChooseActivity.this, MainActivity.class);
                    intent2.putExtra("MassageType", MainActivity.MASSAGE_TYPE_FREQUENCY);
                    startActivity(intent2);
                    break;
            }
            // Runs after either case, so this screen leaves the back stack and Back from
            // MainActivity does not return here. The transition holds the incoming screen and
            // fades this one out.
            finish();
            overridePendingTransition(R.anim.hold, R.anim.fade_out);
        }
    }

    class onTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            // ACTION_DOWN paints the row's own pressed color; ACTION_UP restores white.
            switch (view.getId()) {
                case R.id.btn_air_massage_choose:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        btnAirMassageChoose.setBackgroundResource(R.color.airMassageChooseColor);
                    }
                    else if (event.getAction() == MotionEvent.ACTION_UP) {
                        btnAirMassageChoose.setBackgroundResource(R.color.whiteColor);
                    }
                    break;
                case R.id.btn_frequency_massage_choose:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        btnFrequencyMassageChoose.setBackgroundResource(R.color.frequencyMassageChooseColor);
                    }
                    else if (event.getAction() == MotionEvent.ACTION_UP) {
                        btnFrequencyMassageChoose.setBackgroundResource(R.color.whiteColor);
                    }
                    break;
            }
            // Returning false leaves the event unconsumed, so the view's own click handling still
            // runs.
            return false;
        }
    }
}

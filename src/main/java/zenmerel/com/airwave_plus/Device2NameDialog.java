/*
 * Lets the user rename the second connected device in a dialog activity with no title. The field
 * is prefilled from MainActivity.connectedDeviceName2. The setting button stores the text in the
 * "SETTING" preferences, copies it into that static field, broadcasts ACTION_REQUEST_DEVICE2_NAME
 * carrying the name, and finishes. The back key and outside touches are ignored, leaving the
 * button as the only exit.
 */
package zenmerel.com.airwave_plus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import java.util.Locale;

public class Device2NameDialog extends AppCompatActivity {

    /**
     * Action broadcast after a rename; receivers read the name from the "deviceName" extra.
     */
    public final static String ACTION_REQUEST_DEVICE2_NAME = "zenmerel.com.airwave_plus.ACTION_REQUEST_DEVICE2_NAME";

    Button btnDeviceNameSetting;
    EditText editDeviceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Korean devices get the Korean layout; all other languages, English included, get the
        // English one.
        String currentLanguage = Locale.getDefault().getLanguage();
        if (currentLanguage.equals("ko")) {
            setContentView(R.layout.dialog_device2_name);
        } else if(currentLanguage.equals("en")) {
            setContentView(R.layout.dialog_device2_name_en);
        } else {
            setContentView(R.layout.dialog_device2_name_en);
        }

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog stays open when the user touches outside it.
        setFinishOnTouchOutside(false);

        btnDeviceNameSetting = findViewById(R.id.btn_device2_name_setting);
        onClickListener btnlistener = new onClickListener();
        btnDeviceNameSetting.setOnClickListener(btnlistener);

        editDeviceName = findViewById(R.id.edit_device2_name);
        editDeviceName.setText(MainActivity.connectedDeviceName2);

        // Tint follows the massage type; other values leave the layout's colors in place.
        if(MainActivity.massageType == MainActivity.MASSAGE_TYPE_AIR){
            btnDeviceNameSetting.setTextColor(getResources().getColor(R.color.airMassageMainColor));
            editDeviceName.setTextColor(getResources().getColor(R.color.airMassageMainColor));
        } else if(MainActivity.massageType == MainActivity.MASSAGE_TYPE_FREQUENCY){
            btnDeviceNameSetting.setTextColor(getResources().getColor(R.color.frequencyMassageMainColor));
            editDeviceName.setTextColor(getResources().getColor(R.color.frequencyMassageMainColor));
        }
    }

    @Override
    protected void onDestroy() { super.onDestroy(); }

    /**
     * Puts the name into the "deviceName" extra and broadcasts it under the given action.
     */
    private void broadcastUpdate(final String action, String msg) {
        final Intent intent = new Intent(action);
        intent.putExtra("deviceName", msg);
        sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {}

    class onClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_device2_name_setting:
                    // No validation is done; an empty or untrimmed name is stored as is.
                    String deviceName = editDeviceName.getText().toString();
                    SharedPreferences settings = getSharedPreferences("SETTING", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("DEVICENAME", deviceName);
                    // commit blocks until the write is done, so the preference holds the name
                    // before the broadcast goes out.
                    editor.commit();

                    MainActivity.connectedDeviceName2 = deviceName;
                    broadcastUpdate(ACTION_REQUEST_DEVICE2_NAME, deviceName);

                    finish();
                    overridePendingTransition(0, 0);
                    break;
            }
        }
    }
}

package zenmerel.com.airwave_plus;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Foreground service that counts seconds while a device has started and broadcasts once per minute
 * of elapsed time.
 */
public class TimerService extends Service {
    private Timer timer;
    private CountTimer countTimer;

    public static final String ACTION_UPDATE_CURRENT_MASSAGE_TIME = "zenmerel.com.airwave_plus.ACTION_UPDATE_CURRENT_MASSAGE_TIME";
    public static final String ACTION_FINISH_MASSAGE_TIME = "zenmerel.com.airwave_plus.ACTION_FINISH_MASSAGE_TIME";

    public TimerService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // foreground service 실행하는 함수
        startForegroundService();

        timerStart();
    }

    public int onStartCommand(Intent intent, int flags, int startId){
        return super.onStartCommand(intent, flags, startId);
    }

    public void onDestroy(){
        super.onDestroy();

        timerStop();

        stopForegroundService();
    }

    private void broadcastUpdate(String action){

        final Intent i = new Intent(action);

        sendBroadcast(i);

    }

    private void startForegroundService(){
        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){ // if os version is oreo(8.0) or above
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel id must match the id passed to the builder below; from Android 8.0 a
            // notification without a valid channel is not shown.
            NotificationChannel notificationChannel = new NotificationChannel("Timer Service Channel", "Timer Service Channel", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);

            mBuilder = new NotificationCompat.Builder(this, "Timer Service Channel");
        }
        else{
            mBuilder = new NotificationCompat.Builder(this);
        }

        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setContentTitle(getResources().getString(R.string.app_name));
        mBuilder.setContentText(getResources().getString(R.string.airwave_is_running));
        mBuilder.setContentIntent(pendingIntent);

        Notification notification = mBuilder.build();

        // Notification id 1 is the same id cancelled in stopForegroundService.
        startForeground(1, notification);
    }

    private void stopForegroundService(){
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1);
        stopForeground(true);
        stopSelf();
    }

    void timerStart(){
        // The null check keeps a second Timer from starting while one is already running.
        if(timer == null){
            timer = new Timer();
            countTimer = new CountTimer();
            // First run is immediate, then one run every 1000 ms on the Timer's own background
            // thread, not the main thread. The MainActivity statics are changed from that thread.
            timer.schedule(countTimer, 0, 1000);
        }
    }

    void timerStop(){
        if(timer != null){ // timer가 null이 아닐 때에만 timer를 정지(timer가 null일 때에 timer를 정지시키려 하면 error 발생)
            timer.cancel(); // timer 취소(timer.schedule을 통해 등록된 timertask 취소)
            timer.purge(); // 현재 timer 내에 남아있는 timertask를 정리(취소된 timertask를 정리해주어 쓸모없으면 메모리 정리)
            timer = null;
            countTimer = null;
        }
    }

    class CountTimer extends TimerTask{

        @Override
        public void run() {
            // 현재 진행 중인 mode의 현재 진행 시간을 재서 현재 진행 시간과 전체 진행 시간을 넘으면, 종료하는 if문
            if(MainActivity.device1State == MainActivity.STATE_AIRWAVE_START || MainActivity.device2State == MainActivity.STATE_AIRWAVE_START){
                // One increment per second, so 60 increments make one minute.
                MainActivity.timerCounter++;

                // Timer 시간으로 1분이 지났으면 Time Counter를 0으로 reset시키고 massageCurrentTime을 1 감소시킨다.
                if(MainActivity.timerCounter>=60){
                    MainActivity.timerCounter = 0;

                    // 현재 모드 진행 시간(상태바) 업데이트
                    MainActivity.massageCurrentTime--;

                    // A broadcast with no extras. Receivers read MainActivity.massageCurrentTime
                    // themselves, and the finish action is sent when the decrement reaches exactly
                    // 0.
                    if(MainActivity.massageCurrentTime != 0) {
                        broadcastUpdate(ACTION_UPDATE_CURRENT_MASSAGE_TIME);
                    }
                    else{
                        broadcastUpdate(ACTION_FINISH_MASSAGE_TIME);
                    }
                }
            }
            else if(MainActivity.device1State == MainActivity.STATE_AIRWAVE_PAUSE && MainActivity.device2State == MainActivity.STATE_AIRWAVE_PAUSE){
                MainActivity.timerCounter = 0;
            }
        }
    }
}

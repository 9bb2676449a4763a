package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zenmerel.com.airwave_plus.BluetoothLeService1;
import zenmerel.com.airwave_plus.BluetoothLeService2;

/**
 * The host's part that Robolectric leaves out: Robolectric records startActivity, startService and
 * bindService but carries none of them out. This builds each activity of the app from the intent
 * that started it (and hands its result back), creates the services the app starts and stops them
 * again, and hands bindService the real BluetoothLeService1/BluetoothLeService2 binders. Intents for
 * screens outside the app (the system's Bluetooth and settings screens, e-mail) are kept in
 * {@link #systemRequests}. The phone's Bluetooth is switched on.
 */
public class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    /** Screens outside the app that the app asked for, in order. */
    public final List<Request> systemRequests = new ArrayList<>();

    private final List<Screen> screens = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final ShadowApplication shadowApp = shadowOf(app);

    /** A started screen, with the screen that asked for it and the request, for its result. */
    public static class Request {
        public final Intent intent;
        public final int requestCode;
        final Activity caller;

        Request(Intent intent, int requestCode, Activity caller) {
            this.intent = intent;
            this.requestCode = requestCode;
            this.caller = caller;
        }
    }

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Request request;

        Screen(ActivityController<? extends Activity> controller, Request request) {
            this.controller = controller;
            this.request = request;
        }
    }

    public AppHost() {
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        bindable(BluetoothLeService1.class);
        bindable(BluetoothLeService2.class);
    }

    private void bindable(Class<? extends Service> type) {
        Intent intent = new Intent(app, type);
        ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create();
        services.put(type.getName(), service);
        shadowApp.setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), service.get().onBind(intent));
    }

    /** Starts the app from the given activity, as the launcher does. */
    public <T extends Activity> T launch(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        screens.add(new Screen(controller, null));
        settle();
        return controller.get();
    }

    /** The screen in front. */
    public Activity top() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity activity = screens.get(i).controller.get();
            if (type.isInstance(activity)) return (T) activity;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> service = services.get(type.getName());
        return service == null ? null : (T) service.get();
    }

    /** The user taps the view with this id on the screen in front. */
    public void click(int id) {
        top().findViewById(id).performClick();
        settle();
    }

    /** The user presses Back on the screen in front. */
    public void back() {
        top().onBackPressed();
        settle();
    }

    /** Lets the given time pass, running what falls due and drawing the screen on the way. */
    public void advance(long millis) {
        for (long done = 0; done < millis; done += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, millis - done)));
            settle();
            // Drawing a frame moves scroll animations on, such as the drawer sliding in.
            if (top() != null) top().getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
    }

    /** A screen outside the app answers its request with this result. */
    public void answer(Request request, int resultCode, Intent data) {
        systemRequests.remove(request);
        shadowOf(request.caller).receiveResult(request.intent, resultCode, data);
        settle();
    }

    /** Runs what is due now and carries out the starts, stops and finishes it asked for. */
    public void settle() {
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            Intent intent;
            while ((intent = shadowApp.getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                if (!services.containsKey(name)) services.put(name, Robolectric.buildService(serviceClass(name), intent).create());
                services.get(name).startCommand(0, 1);
                changed = true;
            }
            while ((intent = shadowApp.getNextStoppedService()) != null) {
                ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
                if (service != null) service.destroy();
                changed = true;
            }
            ShadowActivity.IntentForResult started;
            while (top() != null && (started = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                start(new Request(started.intent, started.requestCode, top()));
                changed = true;
            }
            for (int i = screens.size() - 1; i >= 0; i--) {
                Screen screen = screens.get(i);
                if (!screen.controller.get().isFinishing()) continue;
                screens.remove(i);
                ShadowActivity finished = shadowOf(screen.controller.get());
                screen.controller.pause().stop().destroy();
                if (screen.request != null && screen.request.requestCode >= 0 && !screen.request.caller.isFinishing()) {
                    shadowOf(screen.request.caller).receiveResult(screen.request.intent, finished.getResultCode(), finished.getResultIntent());
                }
                changed = true;
            }
        }
    }

    private void start(Request request) {
        ComponentName component = request.intent.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            systemRequests.add(request);
            return;
        }
        try {
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, request.intent);
            screens.add(new Screen(controller, request));
            controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Finishes every screen and stops every service, as leaving the app does. */
    public void close() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).controller.get().finish();
        }
        settle();
        for (ServiceController<? extends Service> service : services.values()) service.destroy();
        services.clear();
    }

    /** The texts the user sees: the screen in front and any dialog window shown over it. */
    public String screenText() {
        List<String> texts = new ArrayList<>();
        visibleTexts(top().getWindow().getDecorView(), texts);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) visibleTexts(dialog.getWindow().getDecorView(), texts);
        }
        return String.join("\n", texts);
    }

    private static void visibleTexts(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) visibleTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Draws the screen in front into a PNG file (needs Robolectric's native graphics). */
    public void savePng(File file) throws IOException {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

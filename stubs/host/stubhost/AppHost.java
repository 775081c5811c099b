/*
 * Host stand-in: what Android itself does for the app when it runs under Robolectric here. It
 * starts the replacement server (stubs/server) on 127.0.0.1 and points MuzixApi.baseUrl at it,
 * launches activities the way the system does (the intents the app starts), creates, binds and
 * starts its services, runs the main looper while the app's background requests finish, acts as
 * the device's media decoder for the WAV audio the server serves, and takes screenshots. Used by
 * StartApp and by the tests.
 */
package stubhost;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.MuzixServer;
import uz.ssd.muzix.BaseMusicActivity;
import uz.ssd.muzix.data.AppDatabase;
import uz.ssd.muzix.network.MuzixApi;
import uz.ssd.muzix.services.AudioService;

import static org.robolectric.Shadows.shadowOf;

public final class AppHost {

    private static MuzixServer server;
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId;
    private static final ArrayDeque<ActivityController<?>> screens = new ArrayDeque<>();

    private AppHost() {
    }

    /** Starts the server once for this JVM and points the app and the media decoder at it. */
    public static MuzixServer start() throws Exception {
        if (server == null) {
            server = MuzixServer.start(0);
        }
        MuzixApi.baseUrl = server.baseUrl();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String path = ReflectionHelpers.getField(source, "dataSource");
            // Only WAV sources from this server or local files get media info, read from a 44-byte
            // header; a device player also decodes other formats, and WAV files with extra header
            // chunks.
            if (path.startsWith("http://127.0.0.1:" + server.port() + "/") || new File(path).isFile()) {
                int duration = wavDuration(path);
                return duration < 0 ? null : new ShadowMediaPlayer.MediaInfo(duration, 10);
            }
            return null;
        });
        services.clear();
        screens.clear();
        BaseMusicActivity.audioService = null;   // a fresh process holds no binding from an earlier test
        ReflectionHelpers.setStaticField(AppDatabase.class, "database", null);   // nor a database connection (each test has its own files)
        service(AudioService.class);
        return server;
    }

    /** The running instance of a service, created as the system does on a bind or start. */
    public static <T extends Service> T service(Class<T> type) {
        @SuppressWarnings("unchecked")
        ServiceController<T> controller = (ServiceController<T>) services.get(type);
        if (controller == null) {
            controller = Robolectric.buildService(type).create();
            services.put(type, controller);
            reportRunning();
            ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), type);
            // The binder comes from one onBind call with a bare component intent at creation,
            // whereas Android calls onBind with the intent the app passed to bindService.
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    name, controller.get().onBind(new Intent().setComponent(name)));
        }
        return controller.get();
    }

    /**
     * Hands the services the intents the app started them with; ends those that stopped, but for
     * one a screen is bound to (BaseMusicActivity.audioService: the app never unbinds), which
     * outlives stopSelf as on Android, so that a later start reaches the same instance.
     */
    private static void runServices() throws ClassNotFoundException {
        services.entrySet().removeIf(entry -> {
            boolean stopped = shadowOf(entry.getValue().get()).isStoppedBySelf() && entry.getValue().get() != BaseMusicActivity.audioService;
            if (stopped) {
                entry.getValue().destroy();
            }
            return stopped;
        });
        Intent intent, last = null;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Robolectric also queues the intent of a bindService that follows a startService
            // with the same intent: that bind is no second start.
            if (last != null && intent.filterEquals(last)) {
                continue;
            }
            last = intent;
            Service service = service(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class));
            // Starts always carry flags 0 and a rising id; Android also passes redelivery flags
            // when it restarts a killed service, which never happens here.
            service.onStartCommand(intent, 0, ++startId);
        }
        reportRunning();
    }

    /** What ActivityManager.getRunningServices tells the app: the services alive now. */
    private static void reportRunning() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Class<?> type : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(RuntimeEnvironment.getApplication(), type);
            running.add(info);
        }
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setServices(running);
    }

    /** Length in ms of the WAV at a URL or path, read from its header; -1 if it isn't one. */
    static int wavDuration(String path) {
        try (InputStream in = path.startsWith("http") ? new URL(path).openStream() : new FileInputStream(path)) {
            byte[] header = new byte[44];
            new DataInputStream(in).readFully(header);
            if (header[0] != 'R' || header[8] != 'W') {
                return -1;
            }
            long byteRate = le(header, 28), dataSize = le(header, 40);
            return (int) (dataSize * 1000 / byteRate);
        } catch (Exception e) {
            return -1;
        }
    }

    private static long le(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (long) (b[at + 3] & 0xff) << 24;
    }

    /** Runs the main looper until the condition holds (the app's requests run on other threads). */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                runServices();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            closeFinished();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Starts an activity as the system does for this intent: the screen in front is paused, the
     * new one created, started, resumed and shown, then the one behind stopped (or destroyed when
     * it finished or the intent clears the task).
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        ActivityController<?> front = screens.peek();
        if (front != null) {
            front.pause();
        }
        controller.setup().visible();
        // Of the intent's flags only FLAG_ACTIVITY_CLEAR_TASK is honoured here, while Android also
        // applies flags such as FLAG_ACTIVITY_CLEAR_TOP and the activity's launch mode.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!screens.isEmpty()) {
                screens.pop().stop().destroy();
            }
        } else if (front != null) {
            front.stop();
        }
        screens.push(controller);
        return controller.get();
    }

    /** Destroys the screen in front once it has finished and brings back the one behind it. */
    private static void closeFinished() {
        while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
            ActivityController<?> finished = screens.pop();
            finished.pause().stop().destroy();
            if (!screens.isEmpty()) {
                screens.peek().restart().resume();
            }
        }
    }

    /** Waits until the app starts an activity, then starts it as the system would. */
    public static Activity follow(long timeoutMs) throws ClassNotFoundException {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, timeoutMs);
        return launch(next[0]);
    }

    /** Saves what the activity's window shows as a PNG. */
    public static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480, height = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}

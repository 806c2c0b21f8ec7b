/*
 * Sets up a Robolectric device and launches the game as Android would, for both the screenshot run
 * and GameActivityTest. launch must come first: it resets players and installs the media and
 * sensor shadows before the activity makes its players, then returns a controller that is already
 * resumed. frame draws the whole window into a fresh bitmap and then lets 33 ms of main-looper
 * time pass, so repeated calls play the game forward like a 30 fps renderer.
 */
package eu.elvevio.saganvscavendish;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start, not a test (README: mvn test -Dtest=GameStart): runs the app as Android would, under
 * Robolectric, draws a few seconds of frames and saves the screen as target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStart {
    /** The launched activity's media players, in the order it makes them. */
    static final List<MediaPlayer> players = new ArrayList<>();

    /**
     * Stands in for the device (media sources, players that keep the documented state machine,
     * an accelerometer), then creates, starts and resumes the manifest's launcher activity.
     */
    static ActivityController<? extends Activity> launch() throws Exception {
        // The list is static and shared across tests, so it is cleared to make indexes 0, 1 and 2
        // refer to this launch's players.
        players.clear();
        // Every data source gets a 1000 ms clip that prepares with no delay, so any asset the app
        // names can be played.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // EMULATE moves a player that gets a call its state forbids into ERROR, as a device
            // would, instead of using the shadow's default handling.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(player);
        });
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // This makes getDefaultSensor(TYPE_ACCELEROMETER) return a sensor, which the tests' tilt
        // events are sent for.
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create and resume and makes the window visible, so the
        // views have their size before the first frame.
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    /** One frame, as the renderer would draw it, then 33 ms of the main looper. */
    static Bitmap frame(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
        decorView.draw(new Canvas(screen));
        // At 33 ms per frame this is about 30 frames a second. Any work the app posted within that
        // time runs here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
        return screen;
    }

    @Test
    public void start() throws Exception {
        Activity activity = launch().get();
        Bitmap screen = null;
        // Ninety frames at 33 ms each is about three seconds of play.
        for (int i = 0; i < 90; i++) {
            screen = frame(activity);
        }
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}

/*
 * Each test launches the game afresh through GameStart.launch and steps it with GameStart.frame.
 * It reads or moves GameView's riders and flags by reflection, so the game acts on every change a
 * test makes to Sagan and Cavendish. Sounds are checked in GameStart.players by creation index: 0
 * plays the hit sounds, 1 the crowd and 2 the looping applause. One frame raises Cavendish by
 * height / 100 and scrolls the road by height / 50, and the placements below are worked out from
 * those steps.
 */
package eu.elvevio.saganvscavendish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import eu.elvevio.saganvscavendish.Activity.GameActivity;
import eu.elvevio.saganvscavendish.Models.Cyclist;
import eu.elvevio.saganvscavendish.Models.GameView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

/** What the game screen does, through the activity as the app launches it. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * The hearts in the order they vanish: after n escapes, exactly the first n are invisible.
     */
    private static final int[] HEARTS = {R.id.image_hearth_1, R.id.image_hearth_2, R.id.image_hearth_3,
            R.id.image_hearth_4, R.id.image_hearth_5};

    private ActivityController<?> controller;
    private GameActivity activity;
    private GameView gameView;
    private Cyclist sagan, cavendish;
    private int width, height;

    @Before
    public void setUp() throws Exception {
        // An asset is told by its place in the resource apk, whichever descriptor opened it.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        // The transform has to be in place before launch, because the activity gives the applause
        // player its source while it starts up.
        controller = GameStart.launch();
        activity = (GameActivity) controller.get();
        gameView = activity.findViewById(R.id.gameview);
        width = activity.getResources().getDisplayMetrics().widthPixels;
        height = activity.getResources().getDisplayMetrics().heightPixels;
        // These are the objects the view itself works on, not copies, so setting xPos or yPos here
        // changes what the next frame sees.
        sagan = field("sagan");
        cavendish = field("cavendish");
    }

    @SuppressWarnings("unchecked")
    private <T> T field(String name) throws Exception {
        Field field = GameView.class.getDeclaredField(name);
        // Needed because the test reads fields that GameView does not expose.
        field.setAccessible(true);
        return (T) field.get(gameView);
    }

    private void frames(int count) {
        for (int i = 0; i < count; i++) {
            GameStart.frame(activity);
        }
    }

    private void tap(float x) {
        // Only a down event is sent, at mid-height. The tests tap x = 1 for the left edge and
        // width - 1 for the right edge.
        gameView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, height / 2f, 0));
    }

    private void tilt(float x) {
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Only x steers: a negative value moves Sagan right and a positive one moves him left. The
        // z value carries gravity.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {x, 0, 9.8f}).setTimestamp(1).build());
    }

    /** Cavendish comes up beside Sagan, over his left part, and is pushed to his right side. */
    private void pressCavendishAgainstSaganRight() {
        // A first frame runs before any position is set. After it, Cavendish stands at yPos ==
        // height, as the frame test checks.
        frames(1);
        cavendish.xPos = sagan.xPos + 1;
        // This is set one climb (height / 100) low, so after the next frame Cavendish sits 1 px
        // inside Sagan's top-left. For example, with height 800, sagan.yPos + 9 becomes sagan.yPos
        // + 1.
        cavendish.yPos = sagan.yPos + 1 + height / 100;
        frames(1);
    }

    private String score() {
        return ((TextView) activity.findViewById(R.id.text_score)).getText().toString();
    }

    private void assertPlaying(MediaPlayer player, String asset) throws Exception {
        // The expected source is built from a fresh descriptor of the asset. The transform from
        // setUp reduces both sources to the asset's offset, so they match only if the player holds
        // that asset.
        try (AssetFileDescriptor afd = activity.getAssets().openFd(asset)) {
            assertEquals(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()),
                    shadowOf(player).getDataSource());
        }
        assertTrue(player.isPlaying());
    }

    private SharedPreferences preferences() {
        // This is the file name the activity saves scores under, spelled as it stands.
        return activity.getSharedPreferences("preferencies", Context.MODE_PRIVATE);
    }

    @Test
    public void launcherActivityComesUpWithItsViews() throws Exception {
        assertEquals(width, gameView.getWidth());
        assertEquals("0", score());
        for (int heart : HEARTS) {
            assertEquals(View.VISIBLE, activity.findViewById(heart).getVisibility());
        }
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_gameover).getVisibility());
        // Index 2 is the third player made at launch: the applause, which starts with the screen
        // and loops.
        assertPlaying(GameStart.players.get(2), "applaus.mp3");
        assertTrue(GameStart.players.get(2).isLooping());
    }

    @Test
    public void framesScrollTheRoadAndRaiseCavendishFromBelow() throws Exception {
        frames(1);
        // The first frame leaves Cavendish just below the screen, at a random x inside the same
        // bound that clamps Sagan.
        assertEquals(height, cavendish.yPos);
        assertTrue(cavendish.xPos >= 1 && cavendish.xPos <= width - width / 6);
        frames(1);
        // Worked for height 800: Cavendish goes from 800 to 792. The road moves to 2 * 16 = 32,
        // and its second copy to 32 - 800 = -768.
        assertEquals(height - height / 100, cavendish.yPos);
        assertEquals(2 * (height / 50), (int) field("yPosGridRoad"));
        assertEquals(2 * (height / 50) - height, (int) field("yPosGridRoad2"));
        // Frames leave the view invalidated so it is redrawn; after game over it is not, as the
        // escape test shows.
        assertTrue(gameView.isDirty());
        // Past the wrap the two road copies stay one screen apart.
        frames(60);
        // Sixty-two frames move the road 62 * (height / 50), which is more than a screen (992 px
        // for height 800), so this is checked after a wrap.
        assertEquals(-height, (int) field("yPosGridRoad2") - (int) field("yPosGridRoad"));
    }

    @Test
    public void tiltSteersSaganSidewaysWithinTheScreen() {
        tilt(-1);
        assertTrue(sagan.xPos > width / 2);
        tilt(2);
        assertTrue(sagan.xPos < width / 2);
        // Large readings clamp Sagan to 0 and to width - width / 6, so his xPos never leaves that
        // range.
        tilt(-200);
        assertEquals(width - width / 6, sagan.xPos);
        tilt(200);
        assertEquals(0, sagan.xPos);
        // Tilt is not heard while the screen is paused, and is again once it resumes.
        controller.pause();
        tilt(-200);
        assertEquals(0, sagan.xPos);
        controller.resume();
        tilt(-200);
        assertEquals(width - width / 6, sagan.xPos);
    }

    @Test
    public void cavendishIsHeldBelowSaganOrPushedToHisSide() {
        pressCavendishAgainstSaganRight();
        assertEquals(sagan.getRightX(), cavendish.xPos);
        assertTrue(gameView.isColisionLeft);
        assertFalse(gameView.isColisionRight);

        // In the second case Cavendish ends 1 px into Sagan's bottom after the climb and is held
        // with his top on Sagan's bottom edge. He stays held over both frames, and by then both
        // side flags from the first case are clear.
        cavendish.xPos = sagan.xPos + 1;
        cavendish.yPos = sagan.getDownY() - 1 + height / 100;
        frames(2);
        assertEquals(sagan.getDownY(), cavendish.yPos);
        assertFalse(gameView.isColisionLeft || gameView.isColisionRight);

        // In the third case Cavendish's right edge starts 1 px inside Sagan's left edge and is
        // pushed back until it touches. For example, with sagan.xPos 100 and xSize 80, xPos 21
        // becomes 20.
        cavendish.xPos = sagan.xPos - cavendish.xSize + 1;
        cavendish.yPos = sagan.yPos + 1 + height / 100;
        frames(1);
        assertEquals(sagan.xPos - cavendish.xSize, cavendish.xPos);
        assertTrue(gameView.isColisionRight);
        assertFalse(gameView.isColisionLeft);
    }

    @Test
    public void tapOnTheSideCavendishIsPressedAgainstScores() throws Exception {
        pressCavendishAgainstSaganRight();
        // The width - 1 tap lands on the side Cavendish was pushed to, which counts as a hit.
        tap(width - 1);
        // One hit shows as 100 on screen, while the save test stores the raw 1.
        assertEquals("100", score());
        assertTrue(gameView.isCavendishFail);
        assertPlaying(GameStart.players.get(0), "strong_hit_fit.mp3");
        // isSaganMoveRight holds before each of ten frames and is off after the tenth, when
        // boomCounter has reached 10.
        for (int i = 0; i < 10; i++) {
            assertTrue((boolean) field("isSaganMoveRight"));
            frames(1);
        }
        assertFalse((boolean) field("isSaganMoveRight"));
        assertEquals(10, gameView.boomCounter);
    }

    @Test
    public void otherTapsMissAndTapsDuringAHitSoundAreIgnored() throws Exception {
        pressCavendishAgainstSaganRight();
        // A tap on the side away from Cavendish scores nothing, steers Sagan left and plays the
        // weaker sound.
        tap(1);
        assertEquals("0", score());
        assertTrue((boolean) field("isSaganMoveLeft"));
        assertPlaying(GameStart.players.get(0), "low_hit_fit.mp3");
        // No frame runs in between, so the 1000 ms clip from GameStart is still playing and this
        // tap is dropped. There is no score, and Sagan keeps moving left.
        tap(width - 1);
        assertEquals("0", score());
        assertTrue((boolean) field("isSaganMoveLeft"));
    }

    @Test
    public void eachEscapeCostsAHeartAndTheFifthEndsTheGame() throws Exception {
        for (int lost = 1; lost <= 5; lost++) {
            frames(1);
            // This is one climb above -height / 4, so the next frame puts Cavendish exactly there,
            // which counts as an escape. For example, with height 800, -192 becomes -200.
            cavendish.yPos = -height / 4 + height / 100;
            frames(1);
            for (int i = 0; i < HEARTS.length; i++) {
                assertEquals(i < lost ? View.INVISIBLE : View.VISIBLE, activity.findViewById(HEARTS[i]).getVisibility());
            }
            assertEquals(lost < 5, gameView.isGameRunning);
        }
        // After the fifth escape the view stops invalidating itself and the game-over panel shows
        // over a see-through root. The applause gives way to the crowd.
        assertFalse(gameView.isDirty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_gameover).getVisibility());
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimaryTransparent),
                ((ColorDrawable) activity.findViewById(R.id.layout_root).getBackground()).getColor());
        assertFalse(GameStart.players.get(2).isPlaying());
        assertPlaying(GameStart.players.get(1), "crowd.mp3");
        // A tap after game over plays no hit sound.
        tap(1);
        assertFalse(GameStart.players.get(0).isPlaying());
        // Leaving and coming back after game over keeps the stopped applause stopped, not failed.
        controller.pause();
        controller.resume();
        // Under EMULATE, set in GameStart.launch, a call the player's state forbids would leave it
        // in ERROR. STOPPED shows that resuming made no such call on the applause.
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(GameStart.players.get(2)).getState());
    }

    @Test
    public void aNameSavesTheRawScoreUnderTheNextNumberAndCloses() {
        // The entry takes the number after scorecount: 2 here, so the keys are name_3 and score_3,
        // and the counter becomes 3.
        preferences().edit().putInt("scorecount", 2).commit();
        pressCavendishAgainstSaganRight();
        tap(width - 1);
        ((EditText) activity.findViewById(R.id.editext_score_name)).setText("Peter");
        activity.findViewById(R.id.button_save_score).performClick();
        assertEquals("Peter", preferences().getString("name_3", null));
        assertEquals(1, preferences().getInt("score_3", 0));
        assertEquals(3, preferences().getInt("scorecount", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyNameAsksFirstNoStaysYesClosesWithoutSaving() {
        activity.findViewById(R.id.button_save_score).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Dialog button clicks are handled through a message on the main looper, so the looper is
        // run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.button_save_score).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Closing with Yes wrote nothing, so not even the counter exists.
        assertFalse(preferences().contains("scorecount"));
    }

    @Test
    public void applauseGoesOnAfterPauseAndResumeAndBackStopsEverySound() throws Exception {
        controller.pause();
        assertFalse(GameStart.players.get(2).isPlaying());
        controller.resume();
        assertPlaying(GameStart.players.get(2), "applaus.mp3");
        tap(1);
        activity.onBackPressed();
        // Every player made at launch is silent after the back press: hit, crowd and applause.
        for (MediaPlayer player : GameStart.players) {
            assertFalse(player.isPlaying());
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theAdBannerRequestsAnAdAndItsListenerHearsBack() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        // Running the looper runs the callback the AdView stub posts from loadAd. The activity's
        // listener then logs onAdFailedToLoad under the tag Ads.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(log -> log.msg.equals("onAdFailedToLoad")));
    }
}

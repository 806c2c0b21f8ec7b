/*
 * Runs one round of the game: it sets up a full-screen portrait screen, a banner ad, sounds and
 * the drawing view, then feeds accelerometer tilt and screen taps into GameView. Tilt moves Sagan
 * sideways through onDeviceMove. A tap on the side matching a collision flag set by GameView
 * knocks Cavendish down and adds a point. GameView calls loseLife when Cavendish gets past, and
 * the fifth call stops drawing and shows a game-over layout. There the player can store a name and
 * score in shared preferences before the activity finishes.
 */
package eu.elvevio.saganvscavendish.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import eu.elvevio.saganvscavendish.Models.GameView;
import eu.elvevio.saganvscavendish.R;

import java.io.IOException;

public class GameActivity extends Activity implements SensorEventListener {
    /**
     * Remaining lives, counted down by loseLife; the fifth call, at value 1, ends the game.
     */
    private int lifeCount = 5;
    /**
     * Number of successful hits; the screen shows it times 100, but the raw count is what gets
     * saved.
     */
    private int scoreCouter = 0;
    private static final float FRAME_TIME = 0.666f;

    private SensorManager sensorManager = null;

    /**
     * Sagan's left edge in pixels, built up from tilt readings and kept within 0 to xmax - xmax/6.
     */
    private float xPosition;
    private float xAcceleration;
    /**
     * Screen size in pixels taken at creation; GameView gets the same values, so both use one
     * coordinate space.
     */
    private int xmax,ymax;
    /**
     * The array is sized from lifeCount at construction, so it holds five slots; loseLife indexes
     * it with lifeCount-1.
     */
    private ImageView[] heartViews = new ImageView[lifeCount];
    private GameView gameView;
    private AdView mAdView;
    private TextView textScore;
    private LinearLayout gameOverLayout;
    private LinearLayout rootLayout;
    private MediaPlayer hitSound,crowdSound,applaus;
    private SharedPreferences sharedPref;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hitSound = new MediaPlayer();
        crowdSound = new MediaPlayer();
        applaus = new MediaPlayer();

        //get width and hight of screen
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        sharedPref = getApplicationContext().getSharedPreferences("preferencies",MODE_PRIVATE);

        //remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //portrait orientation
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        sensorManager  =(SensorManager) getSystemService(SENSOR_SERVICE);
        xmax = metrics.widthPixels;
        ymax = metrics.heightPixels;
        // Sagan starts where GameView.init puts him, so the first tilt moves him from there.
        xPosition = xmax / 2;
        setContentView(R.layout.activity_game);

        // Index 4 holds image_hearth_1, so the first lost life hides that heart and the last one
        // hides image_hearth_5.
        heartViews[0] = findViewById(R.id.image_hearth_5);
        heartViews[1] = findViewById(R.id.image_hearth_4);
        heartViews[2] = findViewById(R.id.image_hearth_3);
        heartViews[3] = findViewById(R.id.image_hearth_2);
        heartViews[4] = findViewById(R.id.image_hearth_1);
        gameView = findViewById(R.id.gameview);
        textScore = findViewById(R.id.text_score);
        rootLayout = findViewById(R.id.layout_root);
        gameOverLayout = findViewById(R.id.layout_gameover);
        mAdView = findViewById(R.id.adView);
        mAdView.loadAd(new AdRequest.Builder().build());

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.i("Ads", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                Log.i("Ads", "onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                Log.i("Ads", "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                Log.i("Ads", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
                Log.i("Ads", "onAdClosed");
            }
        });

        // Argument order is height then width; this runs before the view's first draw, which needs
        // the bitmaps and sizes init sets.
        gameView.init(GameActivity.this, ymax, xmax);

        try {
            AssetFileDescriptor afd = getAssets().openFd("applaus.mp3");
            // An asset descriptor points into the packaged file, so the start offset and length
            // are passed along with the descriptor.
            applaus.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            applaus.setLooping(true);
            // This is quiet looping crowd noise that plays while the game runs; onPause pauses
            // it and onResume starts it again until game over stops it.
            applaus.setVolume(0.03F, 0.03F);
            applaus.prepare();
            applaus.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            AssetFileDescriptor afd = getAssets().openFd("crowd.mp3");
            crowdSound.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            crowdSound.setVolume(0.05F,0.05F);
            // Prepared here but only started by loseLife at game over, so it can play without a
            // load delay.
            crowdSound.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }

        gameView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Taps that arrive while the hit sound is still playing are ignored completely: no
                // move and no score.
                if (!hitSound.isPlaying()) {
                    try {
                        // reset returns the player to its idle state so a new data source can be
                        // set on each tap.
                        hitSound.reset();
                        AssetFileDescriptor afd;
                        //check if hit is possible
                        if(gameView.isColisionLeft && event.getX() > (xmax/2) || (gameView.isColisionRight && event.getX() < (xmax/2))){
                            afd = getAssets().openFd("strong_hit_fit.mp3");
                            // Clearing both flags stops one collision from scoring twice, and
                            // boomCounter = 0 makes onDraw show the boom for the next 10 frames.
                            gameView.isCavendishFail = true;
                            gameView.isColisionRight = false;
                            gameView.isColisionLeft = false;
                            gameView.boomCounter = 0;
                            scoreCouter++;
                            // Three hits display as "300".
                            textScore.setText(scoreCouter*100+"");
                        }else {
                            afd = getAssets().openFd("low_hit_fit.mp3");
                        }
                        hitSound.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                        hitSound.prepare();
                        hitSound.start();

                        // The animation side depends only on which half was tapped, scored or not;
                        // a tap exactly at xmax/2 counts as left.
                        if (event.getX() > (xmax/2)) {
                            // Hit right
                            gameView.onSaganMoveRight();
                        } else {
                            //Hit left
                            gameView.onSaganMoveLeft();
                        }
                    } catch (IllegalStateException e){
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The action type is never checked, so any touch event that reaches this listener
                // is treated as a tap.
                return false;
            }
        });

        final EditText editTextName = findViewById(R.id.editext_score_name);
        findViewById(R.id.button_save_score).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editTextName.getText().toString();
                // A blank name opens a confirmation: YES leaves without saving, and NO only closes
                // the dialog, keeping the game-over screen.
                if (!name.equals("") && name != null) {
                    // Scores are kept as numbered entries, with scorecount holding how many exist.
                    // With two saved, this writes name_3 and score_3 and sets scorecount to 3.
                    int scorecount =  sharedPref.getInt("scorecount",0);
                    scorecount++;
                    sharedPref.edit().putString("name_"+scorecount,name).apply();
                    sharedPref.edit().putInt("score_"+scorecount,scoreCouter).apply();
                    sharedPref.edit().putInt("scorecount",scorecount).apply();
                    GameActivity.this.finish();

                } else {
                    final AlertDialog alertDialog = new AlertDialog.Builder(GameActivity.this)
                            .setPositiveButton("YES",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    GameActivity.this.finish();
                                }
                            }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create();
                    alertDialog.setMessage("Are you Sure? Your score won`t be saved!");
                    alertDialog.show();
                }
            }
        });



    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Only accelerometer events are expected, since onResume registers for that sensor alone.
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            xAcceleration = sensorEvent.values[0];
            // A positive x reading moves Sagan left. With xmax = 1080 and a reading of 2: (2/2) *
            // 0.666 * 1080 / 72 = 9.99 px per event.
            xPosition -= (xAcceleration / 2) * FRAME_TIME * xmax / 72.f;
            // The upper bound leaves room for Sagan's width of xmax/6; with xmax = 1080 that is
            // 1080 - 180 = 900.
            if (xPosition > (xmax - (xmax / 6))) {
                xPosition = (xmax - (xmax / 6));
            } else if (xPosition < 0) {
                xPosition = 0;
            }

            // The fraction is dropped here, but xPosition keeps it, so small readings still add up
            // over events.
            gameView.onDeviceMove((int) xPosition);
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * GameView.cavendishMoving calls this each time Cavendish rides off the top. Each case hides
     * the heart at lifeCount-1. A count outside 1–5 matches no case and is only decremented.
     */
    public void loseLife(){
        switch (lifeCount){
            case 5:
                heartViews[lifeCount-1].setVisibility(View.INVISIBLE);
                break;
            case 4:
                heartViews[lifeCount-1].setVisibility(View.INVISIBLE);
                break;
            case 3:
                heartViews[lifeCount-1].setVisibility(View.INVISIBLE);
                break;
            case 2:
                heartViews[lifeCount-1].setVisibility(View.INVISIBLE);
                break;
            case 1:
                heartViews[lifeCount-1].setVisibility(View.INVISIBLE);
                //over game
                gameView.isGameRunning = false;
                gameView.setOnTouchListener(null);
                rootLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimaryTransparent));
                gameOverLayout.setVisibility(View.VISIBLE);
                applaus.stop();
                crowdSound.start();
                break;
        }
        lifeCount--;
    }

    protected void onPause() {
        // The guard matters because after game over applaus is stopped, and a stopped MediaPlayer
        // cannot be started again without preparing.
        if (gameView.isGameRunning) applaus.pause();
        // Tilt events stop while the activity is in the background; onResume registers again with
        // SENSOR_DELAY_GAME.
        sensorManager.unregisterListener(this);
        super.onPause();
    }

    protected void onResume() {
        // onResume also runs right after onCreate, when applaus is already playing; calling start
        // on a started player leaves it playing.
        if (gameView.isGameRunning) applaus.start();
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), sensorManager.SENSOR_DELAY_GAME);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Frees the three players' native resources; they cannot be used after this.
        hitSound.release();
        crowdSound.release();
        applaus.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Stops all sound at once before the activity finishes on back.
        hitSound.stop();
        crowdSound.stop();
        applaus.stop();
        super.onBackPressed();
    }
}

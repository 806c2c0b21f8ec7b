/*
 * A custom view that draws the game and moves it forward one step per onDraw, then calls
 * invalidate while isGameRunning is true, so the redraw rate sets the speed. Two copies of a
 * screen-sized road texture scroll down to form an endless road. Cavendish rides up from the
 * bottom at a random x, and Sagan is drawn at the x the activity passes in. Per-frame collision
 * checks set public flags that the activity's touch handler reads and clears. That handler also
 * sets isCavendishFail and boomCounter, which drive the boom and fall sequence here.
 */
package eu.elvevio.saganvscavendish.Models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import eu.elvevio.saganvscavendish.Activity.GameActivity;
import eu.elvevio.saganvscavendish.R;

import java.util.Random;

public class GameView extends View {
    private Bitmap bitmapRoadGrid;
    private Bitmap bitmapSagan,bitmapSaganMoveLeft,bitmapSaganMoveRight, bitmapCavendish,bitmapCavendishFail,bitmapBoom;

    private int height,width;
    private Random rand;
    private GameActivity gameActivity;
    private Cyclist sagan;
    private Cyclist cavendish;
    private int cavendishSpeed;

    private boolean isStarting = true;
    public boolean isGameRunning = true;
    private boolean isSaganMoveRight = false;
    private boolean isSaganMoveLeft = false;
    /**
     * False means the next frame picks a new starting x for Cavendish.
     */
    private boolean isCavendishMoving = false;
    public boolean isCavendishFail = false;
    /**
     * These hold true only while Cavendish rides beside Sagan, and they are recomputed every
     * moving frame.
     */
    public boolean isColisionRight;
    public boolean isColisionLeft;


    //save y position of first and second road grid
    private int yPosGridRoad = 0;
    /**
     * The second copy starts one screen above the first, so together they cover the screen as both
     * scroll.
     */
    private int yPosGridRoad2 = 0;
    private int roadGridSpeed;

    /**
     * The value starts at 10 or more, so no boom is drawn before the first hit.
     */
    public int boomCounter = 11;
    private int saganMoving = 10; // moving will be vsible in next 10 frames

    public GameView(Context context) {
        super(context);
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public GameView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    public void init(GameActivity gameActivity, int height, int width){
        this.height = height;
        this.width = width;
        this.gameActivity = gameActivity;
        rand = new Random();
        yPosGridRoad2 = -height;
        // Pixels per frame: at height 1920 the road moves 38 px and Cavendish 19 px.
        roadGridSpeed = height/50;
        cavendishSpeed = height/100;

        sagan = new Cyclist(width/2, height/3,width/6,height/4);
        // y = height puts Cavendish just below the bottom edge.
        cavendish = new Cyclist(0,height,width/6,height/4);

        bitmapRoadGrid = BitmapFactory.decodeResource(getResources(), R.drawable.road_texture);
        // Scaling to the full screen lets the two copies tile with no gap.
        bitmapRoadGrid = Bitmap.createScaledBitmap(bitmapRoadGrid,width,height,true);

        bitmapSagan = BitmapFactory.decodeResource(getResources(),R.drawable.sagan);
        bitmapSagan = Bitmap.createScaledBitmap(bitmapSagan,width/6,height/4,true);

        bitmapSaganMoveRight = BitmapFactory.decodeResource(getResources(),R.drawable.sagan_move_right);
        bitmapSaganMoveRight = Bitmap.createScaledBitmap(bitmapSaganMoveRight,width/6,height/4,true);

        bitmapSaganMoveLeft = BitmapFactory.decodeResource(getResources(),R.drawable.sagan_move_left);
        bitmapSaganMoveLeft = Bitmap.createScaledBitmap(bitmapSaganMoveLeft,width/6,height/4,true);

        bitmapCavendish = BitmapFactory.decodeResource(getResources(),R.drawable.cavendish);
        bitmapCavendish = Bitmap.createScaledBitmap(bitmapCavendish,width/6,height/4,true);

        bitmapCavendishFail = BitmapFactory.decodeResource(getResources(),R.drawable.cavendish_fail);
        bitmapCavendishFail = Bitmap.createScaledBitmap(bitmapCavendishFail,height/5,height/5,true);

        bitmapBoom = BitmapFactory.decodeResource(getResources(),R.drawable.boom);
        bitmapBoom = Bitmap.createScaledBitmap(bitmapBoom,height/5,height/5,true);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw rod texture


        canvas.drawBitmap(bitmapRoadGrid, 0, yPosGridRoad, null);
        canvas.drawBitmap(bitmapRoadGrid, 0, yPosGridRoad2, null);

        // draw character

        if (!isCavendishMoving && !isCavendishFail) {
            //start moving
            isCavendishMoving = true;
            // isCavendishMoving is set before this call, so the new x is picked only once and the
            // following frames take the moving branch.
            cavendishStartMoving();
        } else if(isCavendishFail){
            cavendishFailing();
        }else {
            cavendishMoving();
        }
        // After a hit, the boom shows for 10 frames while boomCounter goes from 0 to 10, then the
        // fail sprite. cavendishFailing waits for the same count before Cavendish starts falling.
        if (isCavendishFail) {
            if (boomCounter <10) {
                canvas.drawBitmap(bitmapBoom, cavendish.xPos, cavendish.yPos, null);
                boomCounter++;
            }else {
                canvas.drawBitmap(bitmapCavendishFail, cavendish.xPos, cavendish.yPos, null);
            }
        }else {
            canvas.drawBitmap(bitmapCavendish, cavendish.xPos, cavendish.yPos, null);
        }
        if (!isSaganMoveRight && !isSaganMoveLeft){
            canvas.drawBitmap(bitmapSagan, sagan.xPos, sagan.yPos, null);
        }else {
            if (isSaganMoveRight) {
                canvas.drawBitmap(bitmapSaganMoveRight, sagan.xPos, sagan.yPos, null);
               // Both flags are never set at once, because each onSaganMove method clears the
               // other one.
               saganMoving--;
                if (saganMoving == 0) {
                    isSaganMoveRight = false; //end moving animation
                }
            }
            if (isSaganMoveLeft) {
                canvas.drawBitmap(bitmapSaganMoveLeft, sagan.xPos, sagan.yPos, null);
                saganMoving--;
                if (saganMoving == 0) {
                    isSaganMoveLeft = false;
                }
            }
        }
        yPosGridRoad = yPosGridRoad + roadGridSpeed;
        yPosGridRoad2 = yPosGridRoad2 + roadGridSpeed;
        // Both copies start exactly height apart and move at the same speed, so they reset on the
        // same frame. At height 1920 this happens every 51 frames.
        if (yPosGridRoad >= height){
            yPosGridRoad = 0;
        }
        if(yPosGridRoad2 >= 0){
            yPosGridRoad2 = -height;
        }

        // Once the game stops, no further frames are requested and the last one stays on screen.
        if(isGameRunning)
        {invalidate();}


    }

    private void startingGame(){

    }

    public void onDeviceMove(int moving){
        // No clamping is done here; GameActivity keeps the value in range.
        sagan.xPos = moving;
    }

    public void onSaganMoveRight(){
        isSaganMoveRight = true;
        isSaganMoveLeft = false;
        // Another tap restarts the 10-frame lean even if one is already showing.
        saganMoving = 10;
    }

    public void onSaganMoveLeft(){
        isSaganMoveLeft = true;
        isSaganMoveRight = false;
        saganMoving = 10;
    }

    public void cavendishStartMoving(){
        // nextInt(n) gives 0 to n-1, so xPos falls in 1..n with n = width - width/6. At width 1080
        // that is 1..900, which keeps the right edge on screen.
        cavendish.xPos = width - (width/6) - (rand.nextInt(width - (width/6)));

    }

    public void cavendishMoving(){
        cavendish.yPos = cavendish.yPos - cavendishSpeed;
        // The height/4 sprite height means this fires once Cavendish is fully above the top. He is
        // then placed back at the bottom for a new x, and a life is lost.
        if (cavendish.yPos + (height/4) <= 0){
            cavendish.yPos = height;
            isCavendishMoving = false;
            gameActivity.loseLife();

        }
        //check colision from top
        if(cavendish.yPos > sagan.getDownY()-(height/16) && (cavendish.yPos < sagan.getDownY()) &&
                ((cavendish.xPos > sagan.xPos && cavendish.xPos < sagan.getRightX()) ||
                        (cavendish.getRightX() > sagan.xPos && cavendish.getRightX() < sagan.getRightX() ))){
            // Coming up from behind into Sagan's bottom band of height/16 (120 px at 1920) pins
            // Cavendish under him. Both flags are cleared, so a hit from behind never scores.
            cavendish.yPos = sagan.getDownY();
            isColisionRight = false;
            isColisionLeft = false;

        }else if((cavendish.yPos > sagan.yPos && cavendish.yPos < sagan.getDownY()) ||
                (cavendish.getDownY() > sagan.yPos && cavendish.getDownY() < sagan.getDownY())){
            //check colision from left
            if(cavendish.xPos > sagan.xPos && cavendish.xPos < sagan.getRightX()){
                // Cavendish's left edge is inside Sagan, so he is pushed out to Sagan's right and
                // clamped to the screen.
                cavendish.xPos = sagan.getRightX();
                if(cavendish.getRightX() > width){
                    cavendish.xPos = width - cavendish.xSize;
                }
                isColisionRight = false;
                isColisionLeft = true;
            }else isColisionLeft = false;
            //check colision from right
            if(cavendish.getRightX() > sagan.xPos && cavendish.getRightX() < sagan.getRightX() ){
                // Cavendish's right edge is inside Sagan, so he is pushed out to Sagan's left and
                // clamped to 0.
                cavendish.xPos = sagan.xPos - cavendish.xSize;
                if (cavendish.xPos < 0){
                    cavendish.xPos = 0;
                }
                isColisionRight = true;
                isColisionLeft = false;

            }else isColisionRight = false;
        }else {
            // Without vertical overlap the flags clear, so a scoring tap must come while the two
            // ride side by side.
            isColisionRight = false;
            isColisionLeft = false;
        }
    }

    private void cavendishFailing(){
        // Cavendish stays still during the boom, then drops cavendishSpeed per frame. Reaching the
        // bottom resets both flags so the next frame starts a new ride, and this path costs no
        // life.
        if(boomCounter >= 10){
            cavendish.yPos = cavendish.yPos + cavendishSpeed;
        }

        if(cavendish.yPos >= height){
            cavendish.yPos = height;
            isCavendishMoving = false;
            isCavendishFail = false;
        }
    }

}

/*
 * Shows a full-screen splash that plays a bundled logo video and animates four gears, while a
 * background task prepares the game. The task makes sure Settings exists, creates any stored
 * player profile that is missing for the three languages, picks the profile matching the current
 * language, and passes it to Game.sharedInstance. When the task ends, onPostExecute runs on the UI
 * thread and starts HomeScreenActivity, so the home screen opens only after the game is built. If
 * the video fails, a static logo background replaces it.
 */
package com.syvonor.davinci2;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.VideoView;

import com.syvonor.davinci2.Game.Game;
import com.syvonor.davinci2.Game.Player.Player;
import com.syvonor.davinci2.Game.Player.ProfilesManager;

public class SplashScreenActivity extends Activity {
    public static final String TAG = SplashScreenActivity.class.getName();
    /**
     * Animation durations in milliseconds.
     */
    private static final int DURATION_ROTATE_ANIMATION = 10000;
    private static final int DURATION_TRANSLATE_ANIMATION = 2500;
    private static final int DURATION_SCALE_ANIMATION = 2500;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, which is why it comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_screen_view);
        DavinciApplication.getInstance().checkPushNotification(getIntent(), this);
        CreateGameTask createGameTask = new CreateGameTask();
        // From Honeycomb on, plain execute runs tasks one at a time, so the thread pool is used to
        // keep this task from waiting behind other AsyncTasks; older versions run in parallel with
        // execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            createGameTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            createGameTask.execute();
        }
        // Any failure while setting up the video is only printed, so the gear animation below
        // still starts.
        try {
            final VideoView videoView = (VideoView) findViewById(R.id.videoView);
            Uri path = Uri.parse("android.resource://" + getPackageName() +
                    "/" + R.raw.syvonor_logo);
            videoView.setVideoURI(path);
            // On a playback error the video is hidden and the logo drawable is shown as the root
            // background; returning true marks the error as handled.
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    videoView.setVisibility(View.INVISIBLE);
                    View rootView = findViewById(R.id.rootView);
                    rootView.setBackgroundResource(R.drawable.syvonor_logo);
                    return true;
                }
            });
            videoView.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        startGearAnimation();
    }

    private void startGearAnimation() {
        //Gears
        ImageView gearLeftTop = (ImageView) findViewById(R.id.gearLeftTop);
        ImageView gearRightTop = (ImageView) findViewById(R.id.gearRightTop);
        ImageView gearRightBottom = (ImageView) findViewById(R.id.gearRightBottom);
        ImageView gearLeftBottom = (ImageView) findViewById(R.id.gearLeftBottom);
        AnimationSet animSetLeftTop = new AnimationSet(true);
        AnimationSet animSetRightTop = new AnimationSet(true);
        AnimationSet animSetRightBottom = new AnimationSet(true);
        AnimationSet animSetLeftBottom = new AnimationSet(true);

        // Each cycle turns 360*4+120 = 1560 degrees about the view's centre, that is four full
        // turns plus 120 degrees. Repeat count 2 gives three cycles, 30000 ms in all, restarting
        // from 0 degrees each time.
        Animation rotateAnimation = new RotateAnimation(0, 360 * 4 + 120, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(DURATION_ROTATE_ANIMATION);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setFillEnabled(true);
        rotateAnimation.setRepeatCount(2);
        rotateAnimation.setRepeatMode(Animation.RESTART);

        // Shrinks each gear from four times its size to normal size about its centre over 2500 ms.
        Animation scaleAnimation = new ScaleAnimation(
                4f, 1f,
                4f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(DURATION_SCALE_ANIMATION);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setFillEnabled(true);

        // Offsets are in pixels derived from the gear size; with a 100 px gear each gear starts
        // 150 px out on both axes and stops 50 px out. Negative x means left and negative y means
        // up.
        int sizeGear = getResources().getDimensionPixelSize(R.dimen.gearSize);

        float startOffset = sizeGear * 1.5f;
        float endOffset = sizeGear * .5f;

        Animation translateLeftTop = new TranslateAnimation(-startOffset, -endOffset, -startOffset, -endOffset);
        translateLeftTop.setDuration(DURATION_TRANSLATE_ANIMATION);

        Animation translateRightTop = new TranslateAnimation(startOffset, endOffset, -startOffset, -endOffset);
        translateRightTop.setDuration(DURATION_TRANSLATE_ANIMATION);

        Animation translateRightBottom = new TranslateAnimation(startOffset, endOffset, startOffset, endOffset);
        translateRightBottom.setDuration(DURATION_TRANSLATE_ANIMATION);

        Animation translateLeftBottom = new TranslateAnimation(-startOffset, -endOffset, startOffset, endOffset);
        translateLeftBottom.setDuration(DURATION_TRANSLATE_ANIMATION);
        // The same scale and rotate objects go into all four sets, and each set adds its own
        // corner translation. The fill flags keep each gear at its final scale, angle and position
        // after the animation ends.
        animSetLeftTop.addAnimation(scaleAnimation);
        animSetLeftTop.addAnimation(rotateAnimation);
        animSetLeftTop.addAnimation(translateLeftTop);
        animSetLeftTop.setFillAfter(true);
        animSetLeftTop.setFillEnabled(true);
        animSetRightTop.addAnimation(scaleAnimation);
        animSetRightTop.addAnimation(rotateAnimation);
        animSetRightTop.addAnimation(translateRightTop);
        animSetRightTop.setFillAfter(true);
        animSetRightTop.setFillEnabled(true);
        animSetRightBottom.addAnimation(scaleAnimation);
        animSetRightBottom.addAnimation(rotateAnimation);
        animSetRightBottom.addAnimation(translateRightBottom);
        animSetRightBottom.setFillAfter(true);
        animSetRightBottom.setFillEnabled(true);
        animSetLeftBottom.addAnimation(scaleAnimation);
        animSetLeftBottom.addAnimation(rotateAnimation);
        animSetLeftBottom.addAnimation(translateLeftBottom);
        animSetLeftBottom.setFillAfter(true);
        animSetLeftBottom.setFillEnabled(true);

        gearLeftTop.startAnimation(animSetLeftTop);
        gearRightTop.startAnimation(animSetRightTop);
        gearRightBottom.startAnimation(animSetRightBottom);
        gearLeftBottom.startAnimation(animSetLeftBottom);

    }

    /**
     * Builds the game off the UI thread and opens the home screen afterwards.
     */
    class CreateGameTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            createGame();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Intent intent = new Intent(SplashScreenActivity.this, HomeScreenActivity.class);
            startActivity(intent);
        }
    }

    private void createGame() {
        // Called first so that Settings.instance() below returns the object instead of null.
        Settings.instance(SplashScreenActivity.this);
        String[] players = {Settings.PLAYER_EN, Settings.PLAYER_RU, Settings.PLAYER_ZH};
        ProfilesManager profilesManager = ProfilesManager.sharedInstance();
        for (String player : players) {
            // Creates each player that is not stored yet.
            if (!profilesManager.doesPlayerExist(player))
                profilesManager.createNewPlayer(player);
        }
        String locale = Settings.instance().getLocale();
        String playerName = "";
        // Maps the language code from getLocale to one of the three player profiles; the
        // comparison ignores case.
        if (locale.equalsIgnoreCase("ru")) {
            playerName = Settings.PLAYER_RU;
        } else if (locale.equalsIgnoreCase("en")) {
            playerName = Settings.PLAYER_EN;
        } else if (locale.equalsIgnoreCase("zh")) {
            playerName = Settings.PLAYER_ZH;
        }
        // The profile looked up here exists only because the loop above created each missing one.
        Player player = profilesManager.playerWithName(playerName);
        Game.sharedInstance(player);
    }
}

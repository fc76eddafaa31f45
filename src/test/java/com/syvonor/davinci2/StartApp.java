package com.syvonor.davinci2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.syvonor.davinci2.Game.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (mvn -q test -Dtest=StartApp): plays the host's part, launching the manifest's
 * launcher activity, waiting for the game to be built and following the screen it opens. Prints
 * what is in front and saves a screenshot to target/start.png. Its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        Intent next = null;
        // Up to 600 polls of 50 ms, about 30 s. Each sleep lets background work go on, then idle()
        // runs what it posted to the main looper. The loop stops once the splash screen has
        // started another activity.
        for (int i = 0; i < 600 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        // Building from the splash screen's own intent passes its extras to the home screen, as
        // the system would.
        Activity home = Robolectric.buildActivity(HomeScreenActivity.class, next).setup().get();
        TextView language = (TextView) home.findViewById(R.id.language);
        System.out.println("In front: " + home.getClass().getSimpleName());
        System.out.println("Language: " + language.getText());
        System.out.println("Categories loaded: " + Game.game().getAllCategories().size()
                + ", levels: " + Game.game().totalLevelsCount());

        View root = home.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream makes no folders, so target/ must already exist, as it does once Maven
        // has compiled.
        File file = new File("target/start.png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so Android ignores the quality 100 for it.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}

package com.welsanex.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welsanex.bloodGlucose.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here (README: "Start the app"): a first start and a
 * later one, each from the launcher activity past the splash; prints the activity showing and the
 * texts on its screen, and writes target/screen-N.png. After the first start's guide, its last
 * page's button is pressed as a user would, which leads to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    private int shots;

    @Test
    public void start() throws Exception {
        AppRun.backend();
        Activity shown = show("First start", AppRun.launch());
        ViewPager guide = shown.findViewById(R.id.viewPager);
        if (guide != null) {
            guide.setCurrentItem(guide.getAdapter().getCount() - 1);
            shown.findViewById(R.id.goButton).performClick();
            show("After the guide", AppRun.follow(shown));
        }
        show("Later start", AppRun.launch());
    }

    private Activity show(String what, Activity shown) throws Exception {
        View screen = shown.getWindow().getDecorView();
        System.out.println(what + ": " + shown.getClass().getName());
        System.out.println("  texts: " + AppRun.texts(screen));
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        String file = "target/screen-" + (++shots) + ".png";
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + file);
        return shown;
    }
}

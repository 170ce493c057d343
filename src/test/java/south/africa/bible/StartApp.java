package south.africa.bible;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import south.africa.bible.siriodistri.SavioJehoia;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (see README): launches the app's launcher through the real manifest, follows
 * the screens it starts to the first one that stays (through the intro's pages on a first launch), prints that screen's visible texts and saves
 * a picture of it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity screen = follow(RuntimeEnvironment.getApplication());
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : visibleTexts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("basedir", "../.."), "target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getCanonicalPath());
    }

    /** Starts the launcher and each screen it hands on to, until one stays; returns that one. */
    static Activity follow(Application app) throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = null;
        for (int hop = 0; hop < 10 && intent != null; hop++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            current = controller.get();
            intent = nextScreen(app); // a screen may hand on already while it is set up
            for (int i = 0; i < 50 && intent == null && !current.isFinishing(); i++) {
                // The database is prepared on a real background thread: give it real time too.
                for (int w = 0; w < 500 && !AppState.databaseReady; w++) {
                    Thread.sleep(10);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                intent = nextScreen(app);
            }
            if (intent == null && current instanceof SavioJehoia) {
                // The first launch's intro: read each page, then "Next" as a person would.
                System.out.println("Intro: " + visibleTexts(current.getWindow().getDecorView()));
                for (int i = 0; i < 10 && intent == null; i++) {
                    current.findViewById(R.id.button).performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    intent = nextScreen(app);
                }
            }
        }
        return current;
    }

    /** The next screen of this app that was started; what is asked of the system is printed. */
    static Intent nextScreen(Application app) {
        Intent screen = null;
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (started.getComponent() == null) {
                System.out.println("Asks the system for: " + started.getAction());
            } else if (screen == null) {
                screen = started;
            }
        }
        return screen;
    }

    static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts.addAll(visibleTexts(group.getChildAt(i)));
        }
        return texts;
    }
}

package cz.obrirel.sbazar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cz.obrirel.sbazar.activity.MainActivity;
import cz.obrirel.sbazar.config.Config;
import standin.server.StandInServer;

/**
 * The app's start (README "Start"): the stand-in server on a free loopback port, the app pointed at
 * it through the sbazar.server setting, then the application and its launcher activity as Android
 * starts them. Left out of the ordinary test run; the tests use its steps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** Starts the stand-in server once per JVM and points the app at it; returns its base URL. */
    public static String startServer() {
        String url = System.getProperty("sbazar.server");
        if (url == null) {
            try {
                url = StandInServer.start(0).baseUrl();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("sbazar.server", url);
        }
        return url;
    }

    /** Launches the manifest's launcher activity from the launcher intent and lets its first load finish. */
    public static MainActivity launch() {
        startServer();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idleUntil(() -> Boolean.TRUE.equals(SbazarApplication.Companion.isUserChecked().getValue()));
        return activity;
    }

    /** Runs the steps with the app pointed at a port where nothing listens, so its calls fail as without a network. */
    public static void withServerUnreachable(Runnable steps) throws Exception {
        Field host = Config.class.getDeclaredField("HOST");
        host.setAccessible(true);
        Object originalHost = host.get(null);
        host.set(null, "127.0.0.1:1");
        try {
            steps.run();
        } finally {
            host.set(null, originalHost);
        }
    }

    /** Runs the main looper until the condition holds (background loaders post their results to it). */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of a list's rows (headers and footers included), one string per row. */
    public static List<String> rowTexts(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder sb = new StringBuilder();
            collectTexts(list.getAdapter().getView(i, null, list), sb);
            rows.add(sb.toString().trim());
        }
        return rows;
    }

    private static void collectTexts(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** Saves a PNG of the activity's window. */
    public static File screenshot(AppCompatActivity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        endAnimations(root);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Under Robolectric no frame is drawn, so a view animation (the cards' photos fade in) stays at
     * its first frame, for a fade-in an invisible one; the picture shows the views as they end.
     */
    private static void endAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void start() throws IOException {
        MainActivity activity = launch();
        ListView cards = activity.findViewById(R.id.main_list);
        idleUntil(() -> cards != null && cards.getAdapter() != null && cards.getAdapter().getCount() > 3);
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Drawer: " + rowTexts(activity.findViewById(R.id.left_drawer)));
        for (String row : rowTexts(cards)) {
            System.out.println("Card: " + row);
        }
        long photosDeadline = System.currentTimeMillis() + 2000; // lets Volley bring the cards' photos
        idleUntil(() -> System.currentTimeMillis() > photosDeadline);
        System.out.println("Screenshot: " + screenshot(activity, "start").getAbsolutePath());
    }
}

/*
 * Opens the start screen in Robolectric with the server already up and renders what it shows into
 * a 480×800 bitmap. It also gathers every visible text, in tree order. The activity's decor view
 * is drawn first. If a dialog is showing, a translucent black layer goes over the screen and the
 * dialog is drawn centred on top, with its texts listed after the activity's. Everything runs on
 * the test thread, with the main looper idled once so that posted work finishes before the
 * snapshot.
 */
package com.example.yinleme.zhuanzhuandashi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.StartPageActivity;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppServer;

/**
 * The start command: does the host's part and no more. It starts the replacement server on a loopback port, points
 * the app's base-URL and font-host settings at it, launches the manifest's launcher activity (App is created by Robolectric from the
 * manifest) and writes what the screen shows: target/start-screen.png and the visible texts in target/start-screen.txt.
 * Run it with: mvn -B -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        // The server is obtained before the activity is built, so it is already listening when
        // setup runs the screen's start code.
        AppServer server = TestServer.get();
        StartPageActivity activity = Robolectric.buildActivity(StartPageActivity.class).setup().visible().get();
        // Runs the tasks that setup posted to the main looper, such as dialogs shown or views
        // changed after a callback, so that the picture and texts include them.
        shadowOf(Looper.getMainLooper()).idle();

        // The bitmap's 480×800 size matches the measure specs used in draw; a view drawn wider or
        // taller is cut off at the edges.
        Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        List<String> texts = new ArrayList<>();
        draw(activity.getWindow().getDecorView(), canvas, texts, false);
        // Only the most recent dialog is looked at, and only if it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // An alpha of 128 of 255 is about half-transparent black, which dims the activity
            // behind the dialog.
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            draw(dialog.getWindow().getDecorView(), canvas, texts, true);
        }
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter("target/start-screen.txt", StandardCharsets.UTF_8.name())) {
            for (String text : texts) {
                out.println(text);
                System.out.println(text);
            }
        }
        server.stop();
    }

    /**
     * The root is measured at an exact width, and at an exact 800 height for the activity or at
     * most 800 for a dialog. It is then laid out at the origin and drawn. A dialog is 400 wide,
     * shifted right by (480-400)/2 = 40, and centred vertically: a dialog 300 high is moved down
     * (800-300)/2 = 250.
     */
    private static void draw(View root, Canvas canvas, List<String> texts, boolean centred) {
        int width = centred ? 400 : 480;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                centred ? View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST)
                        : View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        // save/restore keeps the translation from leaking into later draws on the same canvas.
        canvas.save();
        if (centred) canvas.translate(40, Math.max(0, (800 - root.getMeasuredHeight()) / 2f));
        root.draw(canvas);
        canvas.restore();
        collectTexts(root, texts);
    }

    /**
     * Walks depth first in child order: an invisible or gone view is skipped together with its
     * whole subtree, and only TextViews with non-empty text are recorded. Buttons and EditTexts
     * are TextViews, so their texts are included; alpha and clipping are not checked.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }

    /**
     * Lets the test run as a plain Java program, exiting 0 when every test passed and 1 otherwise.
     */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(LaunchApp.class).wasSuccessful() ? 0 : 1);
    }
}

/*
 * Drives the app's start page under Robolectric and checks three things. Accepting the agreement
 * dialog saves the "isXieYi" flag, finishes the start page and opens MainActivity, whose visible
 * home fragment shows "PDF转Word". Declining brings up a different dialog and leaves the page open
 * with the flag unset. A view intent for a file leads to a screen that depends on the file. Each
 * test first gets the shared test server through TestServer.get, and texts gathers a view tree's
 * labels for the home check.
 */
package com.example.yinleme.zhuanzhuandashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.yinleme.ysds.R;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.StartPageActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TbsWebviewActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.HomePageFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import unnamed.SharedPrefs;

/** The start: agreement on first launch, then the main screen with the home tab's tools. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void server() {
        // Starts the shared server and sets its URL properties only on the first call of the run;
        // every call also adds the "sdcard" storage directory.
        TestServer.get();
    }

    @Test
    public void agreeingOpensMainWithTheHomeTools() {
        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());

        agreement.findViewById(R.id.dialog_yinsi_ok).performClick();
        // Runs what the click posted to the main looper, so the saved flag and the started screen
        // can be read below.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(SharedPrefs.getInstance().getBoolean("isXieYi", false));
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());

        // MainActivity is built from the very Intent the start page sent, so any extras it carried
        // reach it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Lets fragment work posted during setup run; before it, the fragment manager may not hold
        // the home fragment yet.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // isVisible needs the fragment added, not hidden and its view attached, so a
            // HomePageFragment that is present but hidden does not count.
            if (f instanceof HomePageFragment && f.isVisible()) home = f;
        }
        assertNotNull(home);
        // texts joins every TextView's text in the tree, one per line, so contains finds the label
        // wherever it sits.
        assertTrue(texts(home.getView()).contains("PDF转Word"));
    }

    @Test
    public void decliningShowsThePermissionDialogWhoseExitEndsTheApp() {
        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        agreement.findViewById(R.id.dialog_yinsi_nook).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog permission = ShadowDialog.getLatestDialog();
        // Compared by identity: getting the same Dialog object back would mean no new dialog was
        // shown.
        assertFalse(permission == agreement);
        assertFalse(SharedPrefs.getInstance().getBoolean("isXieYi", false));
        assertFalse(start.isFinishing());
    }

    @Test
    public void aFileOpenedWithoutATypeOrUnreadableLeavesTheStartPage() throws Exception {
        // A plain text file is expected to open in TbsWebviewActivity.
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
        Files.writeString(text.toPath(), "x");
        assertEquals(TbsWebviewActivity.class.getName(), screenOpenedFor(text));
        // A file named .pdf whose bytes are not a PDF is expected to end on MainActivity instead.
        File damaged = new File(RuntimeEnvironment.getApplication().getCacheDir(), "damaged.pdf");
        Files.writeString(damaged.toPath(), "not a pdf");
        assertEquals(MainActivity.class.getName(), screenOpenedFor(damaged));
    }

    /** Another app opens the file with the start page (a view intent with no MIME type); the terms are agreed to on the first start. */
    private static String screenOpenedFor(File file) {
        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
        // Taps "agree" only while the flag is unset; in the test above, the second call finds it
        // saved by the first and expects no dialog.
        if (!SharedPrefs.getInstance().getBoolean("isXieYi", false)) {
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yinsi_ok).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(start).getNextStartedActivity();
        // Gives null when no screen was started, so the caller's assertEquals reports a null class
        // name instead of throwing here.
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Depth-first, parent before children; a null view or one that is neither a TextView nor a
     * ViewGroup adds nothing, so a fragment without a view gives "".
     */
    static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) all.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) all.append(texts(group.getChildAt(i)));
        }
        return all.toString();
    }
}

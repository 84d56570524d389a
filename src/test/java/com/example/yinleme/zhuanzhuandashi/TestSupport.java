package com.example.yinleme.zhuanzhuandashi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean;
import com.google.gson.Gson;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What several test classes do alike: start screens and close them, wait on the main looper, lay out lists. */
final class TestSupport {

    /** Screens started by a test; destroyed after it so that their EventBus subscribers leave with them. */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    private TestSupport() {
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    /** For @After: closes the started screens and forgets FileProvider's roots. */
    static void close() {
        for (ActivityController<?> c : started) {
            try { c.pause().stop().destroy(); } catch (RuntimeException ignored) { }
        }
        started.clear();
        // FileProvider keeps its roots in a static map for the life of the process; each test has its own storage
        // folder in the one JVM, so the roots are forgotten as a fresh process would
        try {
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done (60 s at most); its clock goes on with the real one, so postDelayed steps come due. */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            try { Thread.sleep(100); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** A guest's "continue" on the hint that non-members get the free part only, where the hint shows. */
    static void takeFreeOffer() {
        Dialog d = ShadowDialog.getLatestDialog();
        View one = d == null || !d.isShowing() ? null : d.findViewById(R.id.dialog_piliang_hint_one);
        if (one != null && one.getVisibility() == View.VISIBLE) one.performClick();
    }

    /** Measures and lays out a list, so that its rows exist to be tapped. */
    static RecyclerView layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /** A file as the app's scans describe it. */
    static FileInForBean bean(File f) {
        FileInForBean bean = new FileInForBean();
        bean.setPath(f.getPath());
        bean.setName(f.getName());
        bean.setSize(f.length());
        bean.setTime(f.lastModified());
        return bean;
    }

    /** The Intent FileListActivity.startConvert builds for one picked file. */
    static Intent fileIntent(Class<?> screen, File file, String title, String type) {
        return new Intent(App.getInstance(), screen).putExtra("data", new Gson().toJson(bean(file))).putExtra("password", "")
                .putExtra("title", title).putExtra("type", type);
    }

    /** A PDF with one page per text, each showing its text. */
    static File pdf(File f, String... pages) throws Exception {
        try (PDDocument d = new PDDocument()) {
            for (String text : pages) {
                PDPage page = new PDPage();
                d.addPage(page);
                try (PDPageContentStream s = new PDPageContentStream(d, page)) {
                    s.beginText();
                    s.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 18);
                    s.newLineAtOffset(72, 700);
                    s.showText(text);
                    s.endText();
                }
            }
            d.save(f);
        }
        return f;
    }

    static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) { o.write(form.getBytes(StandardCharsets.UTF_8)); }
        try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }
}

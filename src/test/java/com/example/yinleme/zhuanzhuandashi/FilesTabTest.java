package com.example.yinleme.zhuanzhuandashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yinleme.ysds.R;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TbsWebviewActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.FilesFragment;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import com.google.gson.Gson;

/** The files tab: the logged-in user's converted files from the server, opened, renamed, deleted, shared. */
@RunWith(RobolectricTestRunner.class)
public class FilesTabTest {

    @Before
    public void server() {
        TestServer.get();
    }

    @Test
    public void loggedInUserSeesConvertedFileAndOpensItsLocalCopy() throws Exception {
        MainActivity main = filesTab();
        FilesFragment files = fragment(main);
        String token = logIn(main);
        String name = convertOnServer(token, "report.pdf", true);
        files.loadFiles();
        waitFor(() -> files.getFiles().size() == 1);
        View row = row(files, 0);
        assertEquals(name, ((TextView) row.findViewById(R.id.item_files_list1_name)).getText().toString());

        row.findViewById(R.id.item_files_list1_layout).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(TbsWebviewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(App.downDir + name, open.getStringExtra("path"));
        waitFor(() -> files.getFiles().get(0).getIsread() == 1);
    }

    // ---- the program's own joins: the files tab as MainActivity opens it, the log-in dialog ----

    static MainActivity filesTab() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("isFlies", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    static FilesFragment fragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof FilesFragment) return (FilesFragment) f;
        throw new AssertionError("no files tab");
    }

    /** Logs a fresh phone number in through the files tab's log-in button and dialog. */
    static String logIn(MainActivity main) {
        String phone = "139" + String.format("%08d", new Random().nextInt(100_000_000));
        main.findViewById(R.id.fragment_files_login).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.dialog_login_phonelogin).performClick();
        ((EditText) d.findViewById(R.id.dialog_login_phonelogin_phone)).setText(phone);
        ((CheckBox) d.findViewById(R.id.dialog_login_phonelogin_xieyi_ok)).setChecked(true);
        d.findViewById(R.id.dialog_login_phonelogin_getcode).performClick();
        waitFor(() -> TestServer.get().lastSmsCode(phone) != null);
        ((EditText) d.findViewById(R.id.dialog_login_phonelogin_code_text)).setText(TestServer.get().lastSmsCode(phone));
        d.findViewById(R.id.dialog_login_phonelogin_ok).performClick();
        waitFor(() -> !App.getInstance().getToken().isEmpty() && !d.isShowing());
        return App.getInstance().getToken();
    }

    // ---- a converted file on the server, as the app's upload and api/addtask put it there ----

    /** Compresses a one-page PDF on the server for this user; with local, downloads the result to App.downDir as the app does. */
    static String convertOnServer(String token, String fileName, boolean local) throws Exception {
        String base = TestServer.get().url();
        Map<?, ?> service = (Map<?, ?>) ((Map<?, ?>) json(post(base + "api/serviceaddress", ""))).get("data");
        String key = "k" + Long.toHexString(new Random().nextLong() & Long.MAX_VALUE);
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (PDDocument doc = new PDDocument()) { doc.addPage(new PDPage()); doc.save(pdf); }
        multipart(base + "pdf/compress", key, (String) service.get("AppSecret"), (String) service.get("serverid"), fileName, pdf.toByteArray());
        post(base + "api/addtask", "token=" + token + "&file_key=" + key + "&file_name=" + URLEncoder.encode(fileName, "UTF-8")
                + "&handle_type=pdfcompress&server=" + URLEncoder.encode((String) service.get("server"), "UTF-8"));
        long end = System.currentTimeMillis() + 60_000;
        Map<?, ?> info;
        do {
            Thread.sleep(100);
            info = (Map<?, ?>) json(post(base + "api/downfileinfo", "file_key=" + key));
        } while (((Number) info.get("code")).intValue() != 1 && System.currentTimeMillis() < end);
        Map<?, ?> data = (Map<?, ?>) info.get("data");
        String name = (String) data.get("new_file_name");
        if (local) {
            new File(App.downDir).mkdirs();
            try (InputStream in = new URL((String) data.get("fileurl")).openStream()) { Files.copy(in, new File(App.downDir + name).toPath()); }
        }
        return name;
    }

    static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) { o.write(form.getBytes(StandardCharsets.UTF_8)); }
        try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    static void multipart(String url, String key, String secret, String serverId, String fileName, byte[] content) throws Exception {
        String b = "----t14";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String[][] fields = {{"file_key", key}, {"AppSecret", secret}, {"serverid", serverId}};
        for (String[] f : fields) body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(content);
        body.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        try (OutputStream o = c.getOutputStream()) { o.write(body.toByteArray()); }
        try (InputStream in = c.getInputStream()) { in.readAllBytes(); }
    }

    static Object json(String s) { return new Gson().fromJson(s, Object.class); }

    // ---- waiting on the main looper ----

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try { Thread.sleep(100); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    static View row(FilesFragment files, int i) {
        RecyclerView rv = files.requireView().findViewById(R.id.fragment_files_rv1);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.getLayoutManager().findViewByPosition(i);
    }
}

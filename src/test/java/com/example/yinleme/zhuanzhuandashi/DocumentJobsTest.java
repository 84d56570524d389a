/*
 * Runs the app's document conversion screens end to end under Robolectric, against the server that
 * TestServer.get() brings up, using files written into the scanned folder. pick opens
 * FileListActivity, uses tapRow and row to find and tap the file's row, and builds the job screen
 * from the Intent the list starts. jobIntent skips the list and builds that Intent directly.
 * runGuestJob taps start and polls takeFreeOffer and nextIs until ConvertSuccessActivity is
 * started. It leaves that Intent in started and the built result screen in last, so a test may use
 * last only after runGuestJob has returned. Each test gets its own user key in setUp, so
 * server-side use counts never carry over between tests.
 */
package com.example.yinleme.zhuanzhuandashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.example.yinleme.zhuanzhuandashi.TestSupport.*;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.yinleme.ysds.R;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ConvertSuccessActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CustomerServiceActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FileListActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageYuLanActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.OpenVipActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfCompressActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfToImageActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfToWordActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TbsWebviewActivity;

import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.SharedPrefs;

/**
 * The document jobs through the server: a file picked in the file list (FileListActivity) opens the job screen,
 * whose start button passes the guest gate, uploads to the replacement server, polls, downloads into App.downDir
 * and opens ConvertSuccessActivity; then the quota gate, a failed conversion and a wrong PDF password.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentJobsTest {
    /**
     * Directory at App.scanDir where every test file is written so that the file list's scan finds
     * it; it is set and created in setUp before each test.
     */
    private File folder;

    @Before
    public void setUp() {
        // Called only for its effect; the returned server is dropped here and fetched again
        // wherever a test needs it.
        TestServer.get();
        // host: Robolectric grants no all-files access; on a device the user grants it in the system dialog
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // a device id of its own for each test (the app takes the platform's ANDROID_ID): the server counts uses per device
        App.getInstance().setUserKey(UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        folder = new File(App.scanDir);
        // mkdirs simply returns false when the folder already exists, so a second test finds it
        // unchanged.
        folder.mkdirs();
    }

    @Test
    public void pdfToTxtThroughTheFileList() throws Exception {
        // The pdf helper puts 8 random characters in front of the name, so each run writes a new
        // file and a row never matches an earlier test's file.
        File pdf = pdf("report.pdf", "Quarterly figures", "Second page");
        // The cast holds because pick asserts the started screen is this class before building it.
        PdfToWordActivity job = (PdfToWordActivity) pick("pdftotxt", "PDF转TXT", pdf, PdfToWordActivity.class);

        File result = runGuestJob(job, R.id.activity_pdf_to_word_start);
        String text = new String(Files.readAllBytes(result.toPath()), StandardCharsets.UTF_8);
        assertTrue(result.getName().endsWith(".txt"));
        // Text from both pages must be present, so extraction must cover every page and not stop
        // after the first.
        assertTrue(text.contains("Quarterly figures") && text.contains("Second page"));
    }

    @Test
    public void ebookToWordConvertsAnEpubInSpineOrderAndOpensTheResult() throws Exception {
        // The first 8 characters of a UUID string are hex digits, because its first dash sits at
        // index 8. This gives the book a unique name such as "3f9a01bcnovel.epub".
        File epub = new File(folder, UUID.randomUUID().toString().substring(0, 8) + "novel.epub");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(epub))) {
            // The spine lists item b (two.xhtml) before item a (one.xhtml), so the output must
            // start with "Chapter one" even though one.xhtml sorts first. one.xhtml also carries a
            // head title and an &amp; entity that the conversion has to handle.
            String[][] entries = {
                {"META-INF/container.xml", "<container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                        + "<rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>"},
                {"OEBPS/content.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\"><manifest>"
                        + "<item id=\"a\" href=\"text/one.xhtml\"/><item id=\"b\" href=\"text/two.xhtml\"/></manifest>"
                        + "<spine><itemref idref=\"b\"/><itemref idref=\"a\"/></spine></package>"},
                {"OEBPS/text/one.xhtml", "<html><head><title>Skip me</title></head><body><h1>Chapter two</h1><p>Dawn &amp; dusk.</p></body></html>"},
                {"OEBPS/text/two.xhtml", "<html><body><h1>Chapter one</h1><p>It was a\n dark night.</p></body></html>"}};
            // Each putNextEntry closes the previous entry, and the try-with-resources closes the
            // last entry and writes the zip directory.
            for (String[] e : entries) {
                z.putNextEntry(new ZipEntry(e[0]));
                z.write(e[1].getBytes(StandardCharsets.UTF_8));
            }
        }
        PdfToWordActivity job = (PdfToWordActivity) pick("booktoword", "转成Word", epub, PdfToWordActivity.class);

        File result = runGuestJob(job, R.id.activity_pdf_to_word_start);
        try (XWPFDocument d = new XWPFDocument(new java.io.FileInputStream(result))) {
            String text = new XWPFWordExtractor(d).getText();
            // (?s) lets . cross line breaks, and \s+ accepts any break between paragraphs. The
            // source text "a\n dark" must come out as "a dark", the entity must be decoded to "&",
            // and chapter order must follow the spine.
            assertTrue(text, text.matches("(?s).*Chapter one\\s+It was a dark night\\.\\s+Chapter two\\s+Dawn & dusk\\..*"));
            assertTrue(text, !text.contains("Skip me"));
        }
        // last is the ConvertSuccessActivity that runGuestJob built from the Intent it captured.
        last.findViewById(R.id.activity_convert_success_open).performClick();
        Intent open = shadowOf(last).getNextStartedActivity();
        assertEquals(TbsWebviewActivity.class.getName(), open.getComponent().getClassName());
        // The viewer must receive exactly the downloaded file's path.
        assertEquals(result.getPath(), open.getStringExtra("path"));
    }

    @Test
    public void pdfToImagesShowsThemInThePreview() throws Exception {
        File pdf = pdf("slides.pdf", "one", "two");
        PdfToImageActivity job = (PdfToImageActivity) pick("pdftoimage", "PDF转图片", pdf, PdfToImageActivity.class);

        File result = runGuestJob(job, R.id.activity_pdf_to_image_ok);
        try (ZipFile zip = new ZipFile(result)) {
            // One entry per page: the two-page PDF must yield two images in the returned zip.
            assertEquals(2, zip.size());
        }
        ConvertSuccessActivity success = (ConvertSuccessActivity) last;
        success.findViewById(R.id.activity_convert_success_open).performClick();
        Intent preview = shadowOf(success).getNextStartedActivity();
        assertEquals(ImageYuLanActivity.class.getName(), preview.getComponent().getClassName());
        // The preview screen is built from the very Intent the open button started, so it gets the
        // same extras.
        ImageYuLanActivity images = Robolectric.buildActivity(ImageYuLanActivity.class, preview).setup().get();
        RecyclerView grid = images.findViewById(R.id.activity_image_yulan_rv);
        // The grid's adapter is filled off the main thread, so the test waits until it exists and
        // holds both images.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
    }

    @Test
    public void pdfCompressKeepsThePages() throws Exception {
        // createTempFile puts the file inside the scanned folder, with "photo", random digits and
        // ".pdf" as its name.
        File pdf = File.createTempFile("photo", ".pdf", folder);
        try (PDDocument d = new PDDocument()) {
            // A full gradient saved as JPEG at quality 1f makes a large image stream, which leaves
            // the compressor room to shrink the file.
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(800, 600, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setPaint(new java.awt.GradientPaint(0, 0, java.awt.Color.RED, 800, 600, java.awt.Color.BLUE));
            g.fillRect(0, 0, 800, 600);
            g.dispose();
            PDPage page = new PDPage();
            d.addPage(page);
            try (PDPageContentStream s = new PDPageContentStream(d, page)) {
                // The 800x600 image is drawn scaled to 600x450 points at the page's lower-left
                // corner.
                s.drawImage(JPEGFactory.createFromImage(d, img, 1f), 0, 0, 600, 450);
            }
            d.save(pdf);
        }
        PdfCompressActivity job = (PdfCompressActivity) pick("pdfcompress", "PDF压缩", pdf, PdfCompressActivity.class);

        File result = runGuestJob(job, R.id.activity_pdf_compress_ok);
        try (PDDocument d = Loader.loadPDF(result)) {
            assertEquals(1, d.getNumberOfPages());
        }
        // Compression must make the file strictly smaller while the page count stays at 1.
        assertTrue(result.length() < pdf.length());
    }

    @Test
    public void aGuestPastTheFreeLimitIsSentToTheVipPage() throws Exception {
        // the main screen loads the server's free limits (one conversion for a guest)
        Robolectric.buildActivity(MainActivity.class).setup();
        // The test polls until App.pageIndex becomes 1 before it starts any job.
        waitFor(() -> App.pageIndex == 1);
        // The same Intent serves both job screens, so both runs send the same file under the same
        // user key.
        Intent open = jobIntent(pdf("limit.pdf", "page"), "pdftotxt", "PDF转TXT", PdfToWordActivity.class);
        // This first run uses up the guest's free conversion.
        runGuestJob(Robolectric.buildActivity(PdfToWordActivity.class, open).setup().get(), R.id.activity_pdf_to_word_start);

        // A fresh screen from the same Intent: the second tap must be refused and send the guest
        // to the VIP page.
        PdfToWordActivity again = Robolectric.buildActivity(PdfToWordActivity.class, open).setup().get();
        again.findViewById(R.id.activity_pdf_to_word_start).performClick();
        // peek leaves the Intent in place, so getNextStartedActivity on the next line still
        // returns it.
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(OpenVipActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedConversionShowsTheCustomerServiceHint() throws Exception {
        File bad = new File(folder, "broken.pdf");
        // The file starts with a PDF header and nothing valid follows it, so the job fails on the
        // server side rather than at the file-type check.
        Files.write(bad.toPath(), "%PDF-1.4 this is no PDF at all".getBytes(StandardCharsets.US_ASCII));
        PdfToWordActivity job = Robolectric.buildActivity(PdfToWordActivity.class,
                jobIntent(bad, "pdftotxt", "PDF转TXT", PdfToWordActivity.class)).setup().get();
        job.findViewById(R.id.activity_pdf_to_word_start).performClick();
        // The screen first shows a hint dialog; tapping its option lets the job go on to the
        // upload.
        waitFor(() -> isShowing(R.id.dialog_piliang_hint_one));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_piliang_hint_one).performClick();

        TextView hint = job.findViewById(R.id.activity_pdf_to_word_hint);
        waitFor(() -> hint.getVisibility() == View.VISIBLE && hint.getText().toString().contains("转换遇到问题"));
        assertEquals("转换失败!", ShadowToast.getTextOfLatestToast());
        hint.performClick();
        assertEquals(CustomerServiceActivity.class.getName(), shadowOf(job).getNextStartedActivity().getComponent().getClassName());
        // The failed job must not raise the guest's youkecishu counter above 0.
        assertEquals(0, SharedPrefs.getInstance().getInt("youkecishu", 0));
    }

    @Test
    public void aWrongPdfPasswordKeepsTheDialogOpenAndTheRightOneOpensTheJob() throws Exception {
        File locked = pdf("locked.pdf", "secret page");
        try (PDDocument d = Loader.loadPDF(locked)) {
            // "owner" is the owner password and "letmein" the user password needed to open the
            // file; the default AccessPermission is passed in.
            StandardProtectionPolicy policy = new StandardProtectionPolicy("owner", "letmein", new AccessPermission());
            // A 128-bit key length.
            policy.setEncryptionKeyLength(128);
            d.protect(policy);
            // The encrypted document is saved over the same path, so the list sees only the locked
            // file.
            d.save(locked);
        }
        Intent open = new Intent(App.getInstance(), FileListActivity.class).putExtra("type", "pdftoimage").putExtra("title", "PDF转图片");
        FileListActivity list = Robolectric.buildActivity(FileListActivity.class, open).setup().get();
        // For a locked file, tapping its row shows the password dialog instead of starting a job.
        tapRow(list, locked);
        waitFor(() -> isShowing(R.id.dialog_pwd_edit_ok));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_pwd_edit_edit)).setText("guess");
        dialog.findViewById(R.id.dialog_pwd_edit_ok).performClick();
        // A wrong password shows the hint, keeps the dialog open and starts nothing.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_pwd_edit_hint).getVisibility());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(list).getNextStartedActivity());

        ((EditText) dialog.findViewById(R.id.dialog_pwd_edit_edit)).setText("letmein");
        dialog.findViewById(R.id.dialog_pwd_edit_ok).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(PdfToImageActivity.class.getName(), next.getComponent().getClassName());
        // The right password is passed on to the job screen in the "password" extra.
        assertEquals("letmein", next.getStringExtra("password"));
    }

    @Test
    public void aFileWhoseExtensionIsOnlyTheStartOfPdfIsNotListedForAPdfTool() throws Exception {
        File pdf = pdf("real.pdf", "page");
        // ".pd" is only the start of "pdf"; a filter that matched extensions by prefix would list
        // this file.
        File notes = new File(folder, UUID.randomUUID().toString().substring(0, 8) + "notes.pd");
        Files.write(notes.toPath(), "plain notes".getBytes(StandardCharsets.US_ASCII));
        Intent open = new Intent(App.getInstance(), FileListActivity.class).putExtra("type", "pdftotxt").putExtra("title", "PDF转TXT");
        FileListActivity list = Robolectric.buildActivity(FileListActivity.class, open).setup().get();
        // Switching tabs on each poll re-runs the filter until the scan has listed the real PDF;
        // only then is the absence of notes meaningful.
        waitFor(() -> {
            list.findViewById(R.id.activity_file_list_all).performClick();
            list.findViewById(R.id.activity_file_list_weixin).performClick();
            return row(list, pdf.getName()) != null;
        });
        assertNull(row(list, notes.getName()));
    }

    @Test
    public void selectAllAfterASearchThatMatchesNothingSelectsNothing() throws Exception {
        File file = pdf("a.pdf", "page");
        Intent open = new Intent(App.getInstance(), FileListActivity.class).putExtra("type", "pdftotxt").putExtra("title", "PDF转TXT");
        FileListActivity list = Robolectric.buildActivity(FileListActivity.class, open).setup().get();
        waitFor(() -> {
            list.findViewById(R.id.activity_file_list_weixin).performClick();
            return row(list, file.getName()) != null;
        });
        ((EditText) list.findViewById(R.id.activity_file_list_edit)).setText("nothing-like-this");
        // Select-all is pressed and clicked while the search text matches no file.
        View all = list.findViewById(R.id.activity_file_list_all_select);
        all.setPressed(true); // a finger's tap
        all.performClick();
        assertEquals("没有可选文件!", ShadowToast.getTextOfLatestToast());
        // The counter must stay at zero, and the toast must say no file can be selected.
        assertEquals("（已选：0份）", ((TextView) list.findViewById(R.id.activity_file_list_all_number)).getText().toString());
    }

    /**
     * The result screen from the latest runGuestJob; it is null in a test that has not called it.
     */
    private Activity last;

    /** Opens the file list as the home tool does (FileListClickListener), waits for the scan and taps the file's row. */
    private Activity pick(String type, String title, File file, Class<? extends Activity> screen) {
        // The same "type" and "title" extras a home tool passes to the list.
        Intent open = new Intent(App.getInstance(), FileListActivity.class).putExtra("type", type).putExtra("title", title);
        FileListActivity list = Robolectric.buildActivity(FileListActivity.class, open).setup().get();
        tapRow(list, file);
        // the batch tools (PDF转TXT, PDF压缩) tick the file; their start button then opens the job screen
        if (list.isBatchMode()) list.findViewById(R.id.activity_file_list_all_merge).performClick();
        // Running the main looper lets any start posted by the taps take place before the started
        // Intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Builds and sets up the job screen from the Intent the list started, so the job sees the
        // list's extras.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Waits for the scan and taps the file's row. */
    static void tapRow(FileListActivity list, File file) {
        // the file lies in WeChat's download folder: the 微信 tab lists it once that folder's scan is in
        waitFor(() -> {
            // Going to the all tab and back to the WeChat tab on each poll re-filters the rows, so
            // a row appears once its scan has finished.
            list.findViewById(R.id.activity_file_list_all).performClick();
            list.findViewById(R.id.activity_file_list_weixin).performClick();
            return row(list, file.getName()) != null;
        });
        // The row is looked up again, because the list may have been rebound since the wait ended.
        row(list, file.getName()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Intent FileListActivity.startConvert builds for a picked file (the bean as its scan fills it, as Gson). */
    private static Intent jobIntent(File file, String type, String title, Class<?> screen) {
        // bean comes from TestSupport; its origin is set to the same 微信 source the file list's
        // WeChat tab uses.
        FileInForBean bean = bean(file);
        bean.setOrigin("微信");
        // Carries the same four extras the file list sends, with an empty password for an unlocked
        // file.
        return new Intent(App.getInstance(), screen).putExtra("data", new Gson().toJson(bean)).putExtra("password", "")
                .putExtra("title", title).putExtra("type", type);
    }

    /**
     * True only when the most recent dialog is showing and contains this view, which tells one
     * dialog from another.
     */
    private static boolean isShowing(int viewId) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(viewId) != null;
    }

    /**
     * Taps start, takes the guest's free conversion (the page-limited screens first offer it in a hint), and waits
     * for the result screen; answers the result file.
     */
    private File runGuestJob(Activity job, int startId) {
        // After the tap, the upload, polling and download happen off the main thread.
        job.findViewById(startId).performClick();
        // takeFreeOffer runs on every poll because the offer may appear only after the click. The
        // loop ends when nextIs sees ConvertSuccessActivity started.
        waitFor(() -> {
            takeFreeOffer();
            return nextIs(job, ConvertSuccessActivity.class);
        });
        // started holds the Intent that nextIs consumed.
        last = Robolectric.buildActivity(ConvertSuccessActivity.class, started).setup().get();
        File result = new File(started.getStringExtra("path"));
        // The result must be downloaded into App.downDir and not be empty.
        assertTrue(result.getPath().startsWith(App.downDir));
        assertTrue(result.isFile() && result.length() > 0);
        return result;
    }

    /**
     * The last Intent that nextIs took from the activity's started queue.
     */
    private Intent started;

    /**
     * Returns false while nothing with a component has been started, for example when only an
     * implicit Intent went out, so the wait goes on. Otherwise it consumes the Intent into started
     * and throws at once if another screen opened, instead of waiting until the time runs out.
     */
    private boolean nextIs(Activity a, Class<?> screen) {
        Intent i = shadowOf(a).peekNextStartedActivity();
        if (i == null || i.getComponent() == null) return false;
        started = shadowOf(a).getNextStartedActivity();
        if (!screen.getName().equals(i.getComponent().getClassName())) throw new AssertionError("opened " + i);
        return true;
    }

    private File pdf(String name, String... pages) throws Exception {
        // The file goes into the scanned folder with a random 8-character prefix, for example
        // "a1b2c3d4report.pdf".
        return TestSupport.pdf(new File(folder, UUID.randomUUID().toString().substring(0, 8) + name), pages);
    }

    /** The list's row that shows this file name, laid out as on a screen. */
    static View row(Activity list, String name) {
        // The RecyclerView is laid out first so that it has child views to search.
        RecyclerView rv = layout(list.findViewById(R.id.activity_file_list_rv));
        // getChildCount counts only attached children, so a row scrolled off screen is not found.
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Returns the first row whose texts contain the name; a longer name that contains it
            // would also match.
            if (StartTest.texts(rv.getChildAt(i)).contains(name)) return rv.getChildAt(i);
        }
        return null;
    }
}

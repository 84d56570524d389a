/*
 * Robolectric tests of the merge, split, CAD, image-format, images-to-PDF, watermark and batch
 * screens. Each test starts a screen with the Intent another screen would send, fills its fields
 * and clicks start. It then polls through await, which pumps the main looper and accepts the
 * free-use offer, until the screen opens ConvertSuccessActivity or PiLiangActivity, or finishes.
 * The output file is then checked with PDFBox, POI or ImageIO. Inputs are written to the parent of
 * App.downDir, and outputs are read from App.downDir. setUp resets the App statics that would
 * otherwise carry over from one test to the next in the same JVM.
 */
package com.example.yinleme.zhuanzhuandashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static com.example.yinleme.zhuanzhuandashi.TestSupport.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.yinleme.ysds.R;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CadToImageActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ConvertSuccessActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageGeShiActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageToPdfActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfSignActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PiLiangActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfMergeActivity;

import androidx.recyclerview.widget.RecyclerView;

import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.MergeFileActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfSplitActivity;
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean;
import com.google.gson.Gson;
import com.luck.picture.lib.entity.LocalMedia;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Merge, split, CAD, image and watermark jobs, each from the screen the program opens for it, through the server. */
@RunWith(RobolectricTestRunner.class)
public class MergeSplitImageJobsTest {
    /**
     * Input folder for every test: the parent of App.downDir, set in setUp, so that inputs sit
     * beside the download folder where results are read.
     */
    private File dir;

    @Before
    public void setUp() {
        TestServer.get();
        // a fresh device id, as StartPageActivity sets one, so that the guest's free uses are this test's own
        App.getInstance().setUserKey(UUID.randomUUID().toString().replace("-", ""));
        // host limit: statics outlive one test in this JVM, and a new app process starts with no server count yet
        App.loginType = 0;
        // mkdirs is needed because the helpers write inputs here before any screen has created the
        // folder.
        dir = new File(App.downDir).getParentFile();
        dir.mkdirs();
    }

    @Test
    public void pdfMergeJoinsTheFilesInOrder() throws Exception {
        // Each string after the name becomes one page, so a has two pages and b has one.
        File a = pdf("a.pdf", "alpha one", "alpha two"), b = pdf("b.pdf", "beta one");
        // as FileListAdapter opens it in merge mode
        Intent intent = new Intent(App.getInstance(), PdfMergeActivity.class).putExtra("type", "pdfmerge")
                .putExtra("title", "PDF合并").putExtra("path", a.getPath()).putExtra("pwd", "");
        // setup runs the activity through create, start and resume, so the grid and its click
        // handlers exist before the clicks below.
        PdfMergeActivity merge = Robolectric.buildActivity(PdfMergeActivity.class, intent).setup().get();
        // the add card (last in the grid) opens the file list for result 10024, which hands back path and pwd
        RecyclerView cards = merge.findViewById(R.id.activity_pdf_merge_rv);
        cards.getChildAt(cards.getChildCount() - 1).performClick();
        // The recorded request's own Intent is passed back to receiveResult so that the answer
        // matches that request's code, and b becomes the second file.
        Intent pick = shadowOf(merge).getNextStartedActivityForResult().intent;
        shadowOf(merge).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", b.getPath()).putExtra("pwd", ""));
        // Clearing the started-activity queue is needed because awaitResult reads the next started
        // activity; otherwise it would get the file-list request instead of the success screen.
        shadowOf(merge).clearNextStartedActivities();
        ((EditText) merge.findViewById(R.id.activity_pdf_merge_name)).setText("merged");
        merge.findViewById(R.id.activity_pdf_merge_start_zhuanhuan).performClick();

        File result = awaitResult(merge);
        assertEquals("merged.pdf", result.getName());
        // Pages are joined with '|' in document order, so a's two pages must come before b's one.
        assertEquals("alpha one|alpha two|beta one", pageTexts(result));
    }

    @Test
    public void officeMergeJoinsTheWordFiles() throws Exception {
        File a = docx("a.docx", "first document"), b = docx("b.docx", "second document");
        // as FileListActivity opens it for a multi-selection in file-merge mode
        Intent intent = new Intent(App.getInstance(), MergeFileActivity.class).putExtra("type", "wordmerge")
                .putExtra("title", "Word合并").putExtra("path", new Gson().toJson(List.of(a.getPath(), b.getPath()))).putExtra("pwd", "");
        MergeFileActivity merge = Robolectric.buildActivity(MergeFileActivity.class, intent).setup().get();
        // the first file's tile is held and dragged past the second: the merge follows the new order
        RecyclerView tiles = merge.findViewById(R.id.activity_merge_file_rv);
        // Idling first lets the list lay out its tiles, so getChildAt and getLeft below return
        // real views and positions.
        idle();
        // The move is 1.5 times the distance between the two tiles' left edges. With tiles at x 0
        // and 200, the finger moves 300 px, well past the start of the second tile.
        drag(tiles, tiles.getChildAt(0), (tiles.getChildAt(1).getLeft() - tiles.getChildAt(0).getLeft()) * 1.5f);
        ((EditText) merge.findViewById(R.id.activity_merge_file_name)).setText("joined");
        merge.findViewById(R.id.activity_merge_file_start_zhuanhuan).performClick();

        // this screen's own end: the merged file saved in the download folder, then the screen closes
        await(merge::isFinishing);
        try (XWPFDocument d = new XWPFDocument(new FileInputStream(new File(App.downDir, "joined.docx")))) {
            StringBuilder text = new StringBuilder();
            // Blank paragraphs are skipped, and each kept paragraph ends with '|', which is why
            // the expected string has a trailing bar.
            for (XWPFParagraph p : d.getParagraphs()) if (!p.getText().isBlank()) text.append(p.getText()).append('|');
            // The second document comes first because of the drag above.
            assertEquals("second document|first document|", text.toString());
        }
    }

    @Test
    public void pdfSplitKeepsTheChosenPages() throws Exception {
        File a = pdf("three.pdf", "page one", "page two", "page three");
        PdfSplitActivity split = Robolectric.buildActivity(PdfSplitActivity.class, fileIntent(PdfSplitActivity.class, a, "PDF拆分", "pdfsplit")).setup().get();
        RecyclerView options = split.findViewById(R.id.activity_pdf_split_rv);
        options.getChildAt(1).performClick();     // 转换指定页
        ((EditText) split.findViewById(R.id.activity_pdf_split_yemaedit)).setText("2-3");
        split.findViewById(R.id.activity_pdf_split_ok).performClick();

        assertEquals("page two|page three", pageTexts(awaitResult(split)));
    }

    @Test
    public void cadToImageAnswersAnImageOfTheChosenFormat() throws Exception {
        File dwg = new File(dir, "plan.dwg");
        // The input is a short ASCII file with a .dwg name; no real drawing is produced here.
        Files.write(dwg.toPath(), "AC1027 drawing".getBytes(StandardCharsets.US_ASCII));
        CadToImageActivity cad = Robolectric.buildActivity(CadToImageActivity.class, fileIntent(CadToImageActivity.class, dwg, "CAD转图片", "cadtoimage")).setup().get();
        ((RecyclerView) cad.findViewById(R.id.activity_cadtoimage_geshi_rv)).getChildAt(3).performClick();   // PNG
        cad.findViewById(R.id.activity_cadtoimage_ok).performClick();

        File result = awaitResult(cad);   // the server's stand-in picture of the drawing
        // The result is named after the input's base name with the chosen format's extension.
        assertEquals("plan.png", result.getName());
        // ImageIO.read returns null when no reader recognises the bytes, so a non-null result
        // shows the file decodes as an image.
        assertNotNull(ImageIO.read(result));
    }

    @Test
    public void imagesToPdfMakesOnePagePerImage() throws Exception {
        // as the home tool 图片转PDF opens it; the gallery then hands back the picked images
        ImageToPdfActivity screen = Robolectric.buildActivity(ImageToPdfActivity.class,
                new Intent(App.getInstance(), ImageToPdfActivity.class).putExtra("title", "图片转PDF")).setup().get();
        // The picked images are handed straight to the screen's pick handler, as the gallery would
        // return them: one 60×30 and one 20×50.
        screen.handlePickResult(188, media(image("wide.png", 60, 30, Color.RED), image("tall.png", 20, 50, Color.BLUE)));
        ((EditText) screen.findViewById(R.id.activity_image_to_pdf_name)).setText("album");
        screen.findViewById(R.id.activity_image_to_pdf_start_zhuanhuan).performClick();

        File result = awaitResult(screen);
        assertEquals("album.pdf", result.getName());
        // Each page takes its image's size: the first page is 60 wide and the second 50 high,
        // within half a point.
        try (PDDocument d = Loader.loadPDF(result)) {
            assertEquals(2, d.getNumberOfPages());
            assertEquals(60, d.getPage(0).getMediaBox().getWidth(), 0.5);
            assertEquals(50, d.getPage(1).getMediaBox().getHeight(), 0.5);
        }
    }

    @Test
    public void imageFormatConversionTurnsEachPickedImageIntoPng() throws Exception {
        File red = image("red.jpg", 30, 20, Color.RED), green = image("green.jpg", 10, 40, Color.GREEN);
        ImageToPdfActivity screen = Robolectric.buildActivity(ImageToPdfActivity.class, pickIntent("图片格式转换", red, green)).setup().get();
        ((RadioButton) screen.findViewById(R.id.activity_image_to_pdf_png)).setChecked(true);
        screen.findViewById(R.id.activity_image_to_pdf_start_zhuanhuan).performClick();
        // A one-element array lets the lambda keep the Intent it found.
        Intent[] next = {null};
        await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        // In this mode the screen hands off to the batch screen rather than to the success screen.
        assertEquals(PiLiangActivity.class.getName(), next[0].getComponent().getClassName());

        PiLiangActivity batch = startBatch(next[0]);
        assertEquals("转换成功2份 转换失败0份", text(batch, R.id.activity_piliang_number));
        for (File in : new File[]{red, green}) {
            // Each output lands in the download folder with the input's base name and a .png
            // extension.
            File out = new File(App.downDir, in.getName().replace(".jpg", ".png"));
            BufferedImage before = ImageIO.read(in), after = ImageIO.read(out);
            // The format is read from the file's contents rather than its name, so a JPEG merely
            // renamed to .png would fail.
            assertEquals("png", ImageIO.getImageReaders(ImageIO.createImageInputStream(out)).next().getFormatName().toLowerCase());
            // The conversion must keep each image's size, for example 30x20 for red.
            assertEquals(before.getWidth() + "x" + before.getHeight(), after.getWidth() + "x" + after.getHeight());
        }
    }

    @Test
    public void singleImageFormatScreenConvertsTheImage() throws Exception {
        // nothing opens this screen in the present code: it gets the one-file Intent of FileListActivity.startConvert
        File photo = image("photo.png", 25, 15, Color.ORANGE);
        ImageGeShiActivity screen = Robolectric.buildActivity(ImageGeShiActivity.class, fileIntent(ImageGeShiActivity.class, photo, "图片格式转换", "imagegeshi")).setup().get();
        ((RadioButton) screen.findViewById(R.id.activity_image_geshi_bmp)).setChecked(true);
        screen.findViewById(R.id.activity_image_geshi_ok).performClick();

        File result = awaitResult(screen);
        assertEquals("photo.bmp", result.getName());
        // Pixel (12,7) lies inside the solid 25×15 image. BMP stores pixels exactly, so the colour
        // must match bit for bit.
        assertEquals(Color.ORANGE.getRGB(), ImageIO.read(result).getRGB(12, 7));
    }

    @Test
    public void pdfWatermarkWritesTheTextOnEveryPage() throws Exception {
        File a = pdf("report.pdf", "first page", "second page");
        PdfSignActivity sign = Robolectric.buildActivity(PdfSignActivity.class, fileIntent(PdfSignActivity.class, a, "PDF添加水印", "pdfsign")).setup().get();
        ((EditText) sign.findViewById(R.id.activity_pdf_sign_text)).setText("CONFIDENTIAL");
        sign.findViewById(R.id.activity_pdf_sign_start).performClick();

        // Splitting on '|' gives one entry per page.
        String[] pages = pageTexts(awaitResult(sign)).split("\\|");
        assertEquals(2, pages.length);
        // The page's text is the failure message, so a failing run shows what the page contains.
        assertTrue(pages[0], pages[0].contains("first page") && pages[0].contains("CONFIDENTIAL"));
        assertTrue(pages[1], pages[1].contains("second page") && pages[1].contains("CONFIDENTIAL"));
    }

    @Test
    public void batchConvertsTheFilesOneAfterAnother() throws Exception {
        File a = pdf("one.pdf", "text of one"), b = pdf("two.pdf", "text of two");
        // as FileListActivity opens it for several files of a batch title
        PiLiangActivity batch = startBatch(new Intent(App.getInstance(), PiLiangActivity.class).putExtra("title", "PDF转TXT")
                .putExtra("data", new Gson().toJson(List.of(bean(a), bean(b)))).putExtra("type", "pdftotxt"));

        assertEquals("转换成功2份 转换失败0份", text(batch, R.id.activity_piliang_number));
        RecyclerView rows = batch.findViewById(R.id.activity_piliang_rv);
        // Only the first two rows are read, one per input file, and each must show success.
        for (int i = 0; i < 2; i++) assertEquals("转换成功", text(rows.getChildAt(i), R.id.item_piliang_list_status1));
        // The text output is named after the input. trim drops the line breaks that the text
        // extraction adds.
        assertEquals("text of one", new String(Files.readAllBytes(new File(App.downDir, "one.txt").toPath()), StandardCharsets.UTF_8).trim());
        assertEquals("text of two", new String(Files.readAllBytes(new File(App.downDir, "two.txt").toPath()), StandardCharsets.UTF_8).trim());
    }

    @Test
    public void aBatchGoesOnPastADamagedPdfAndALockedOneWhosePasswordDialogIsClosed() throws Exception {
        File broken = new File(dir, "broken.pdf"), locked = pdf("locked.pdf", "secret"), good = pdf("good.pdf", "text of good");
        // Plain bytes under a .pdf name make a file that no PDF reader can open.
        Files.write(broken.toPath(), "not a pdf".getBytes(StandardCharsets.UTF_8));
        try (PDDocument d = Loader.loadPDF(locked)) {
            // A user password is set, so the file cannot be opened without it, which makes the
            // screen ask for it.
            d.protect(new StandardProtectionPolicy("owner", "letmein", new AccessPermission()));
            d.save(locked);
        }
        // Built by hand rather than with startBatch, because startBatch waits for the end, and the
        // end comes only after the password dialog is closed below.
        PiLiangActivity batch = Robolectric.buildActivity(PiLiangActivity.class, new Intent(App.getInstance(), PiLiangActivity.class).putExtra("title", "PDF转TXT")
                .putExtra("data", new Gson().toJson(List.of(bean(broken), bean(locked), bean(good)))).putExtra("type", "pdftotxt")).setup().windowFocusChanged(true).get();
        // The ok button identifies the password dialog, because other dialogs, such as the
        // free-use offer, can also be the latest one.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pwd_edit_ok) != null);
        ShadowDialog.getLatestDialog().onBackPressed(); // the user closes the password dialog with back

        await(() -> text(batch, R.id.activity_piliang_number).startsWith("转换成功"));
        // The damaged file and the locked one both count as failures, yet the third file is still
        // converted.
        assertEquals("转换成功1份 转换失败2份", text(batch, R.id.activity_piliang_number));
        assertEquals("text of good", new String(Files.readAllBytes(new File(App.downDir, "good.txt").toPath()), StandardCharsets.UTF_8).trim());
    }

    @Test
    public void mergeWithFewerThanTwoFilesIsRefused() throws Exception {
        File a = pdf("alone.pdf", "alone");
        PdfMergeActivity merge = Robolectric.buildActivity(PdfMergeActivity.class, new Intent(App.getInstance(), PdfMergeActivity.class)
                .putExtra("type", "pdfmerge").putExtra("title", "PDF合并").putExtra("path", a.getPath()).putExtra("pwd", "")).setup().get();
        ((EditText) merge.findViewById(R.id.activity_pdf_merge_name)).setText("merged");
        merge.findViewById(R.id.activity_pdf_merge_start_zhuanhuan).performClick();
        // Idling lets the posted toast appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("请添加至少两个文件!", ShadowToast.getTextOfLatestToast());
        // Neither a next screen nor any dialog may appear, so the refusal happens before any
        // conversion work.
        assertNull(shadowOf(merge).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    // ---------- helpers ----------

    /** Starts the batch screen (its work begins when its window gets the focus) and waits until every file is done. */
    static PiLiangActivity startBatch(Intent intent) throws InterruptedException {
        PiLiangActivity batch = Robolectric.buildActivity(PiLiangActivity.class, intent).setup().windowFocusChanged(true).get();
        await(() -> text(batch, R.id.activity_piliang_number).startsWith("转换成功"));
        return batch;
    }

    /** A finger's long press on a tile of the list, a move by dx (the list takes the first move from the tile) and the release. */
    static void drag(RecyclerView list, View tile, float dx) {
        // The centre of the tile in the list's coordinates, since the tile's left and top are
        // measured from its parent, the list.
        float x = tile.getLeft() + tile.getWidth() / 2f, y = tile.getTop() + tile.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding past the long-press timeout, with 100 ms to spare, lets the list start the drag
        // before the finger moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // Every event shares the down time t, so the list treats them as one gesture.
        for (int i = 0; i < 2; i++) list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y, 0));
        // A second of looper time lets the drop and the reorder settle before the screen is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Throws if the id is missing or the view is not a TextView.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The Intent MainActivity.dispatchPickResult builds for images picked in the gallery. */
    static Intent pickIntent(String title, File... images) {
        List<FileInForBean> beans = new ArrayList<>();
        for (File f : images) {
            beans.add(bean(f));
        }
        // No type extra is set here, unlike fileIntent.
        return new Intent(App.getInstance(), ImageToPdfActivity.class).putExtra("data", new Gson().toJson(beans)).putExtra("title", title);
    }

    /**
     * Both the real path and the path are set to the file's path, so either field the screen reads
     * leads to the file.
     */
    static ArrayList<LocalMedia> media(File... images) {
        ArrayList<LocalMedia> list = new ArrayList<>();
        for (File f : images) {
            LocalMedia m = new LocalMedia();
            m.setRealPath(f.getPath());
            m.setPath(f.getPath());
            list.add(m);
        }
        return list;
    }

    /**
     * Writes a solid-colour RGB image. Its format comes from the name's extension: red.jpg gives
     * jpg.
     */
    File image(String name, int w, int h, Color color) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.dispose();
        File f = new File(dir, name);
        // ImageIO.write returns false when it has no writer for the format, which this assertion
        // turns into a failure.
        assertTrue(ImageIO.write(img, name.substring(name.lastIndexOf('.') + 1), f));
        return f;
    }

    /**
     * Writes a Word file with one paragraph holding the given text.
     */
    File docx(String name, String text) throws Exception {
        File f = new File(dir, name);
        try (XWPFDocument d = new XWPFDocument(); FileOutputStream o = new FileOutputStream(f)) {
            d.createParagraph().createRun().setText(text);
            d.write(o);
        }
        return f;
    }


    /** Waits for the job to open ConvertSuccessActivity and answers its result file. */
    static File awaitResult(Activity screen) throws InterruptedException {
        // The first activity the screen starts must be the success screen, and its path extra must
        // point to an existing file.
        Intent[] next = {null};
        await(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(ConvertSuccessActivity.class.getName(), next[0].getComponent().getClassName());
        File f = new File(next[0].getStringExtra("path"));
        assertTrue(f + " missing", f.isFile());
        return f;
    }

    /** Runs the main looper until done (60 s at most), taking a non-member's free-page offer on the way. */
    static void await(BooleanSupplier done) {
        waitFor(() -> {
            // The offer is taken on every poll, so it is handled whenever it appears during the
            // wait.
            takeFreeOffer();
            return done.getAsBoolean();
        });
    }

    File pdf(String name, String... pages) throws Exception {
        return TestSupport.pdf(new File(dir, name), pages);
    }

    /**
     * Extracts each page on its own, using 1-based start and end pages that are both inclusive,
     * trims it and joins the pages with '|'. Three pages give "page one|page two|page three", and
     * a PDF with no pages gives an empty string.
     */
    static String pageTexts(File pdf) throws Exception {
        try (PDDocument d = Loader.loadPDF(pdf)) {
            StringBuilder all = new StringBuilder();
            PDFTextStripper s = new PDFTextStripper();
            for (int p = 1; p <= d.getNumberOfPages(); p++) {
                s.setStartPage(p);
                s.setEndPage(p);
                all.append(p > 1 ? "|" : "").append(s.getText(d).trim());
            }
            return all.toString();
        }
    }
}

/*
 * Robolectric tests write real sample files under App.downDir or App.downZipDir, then start the
 * preview activity with the intent a row would send. PDFBox builds the PDFs, POI the DOCX, ImageIO
 * the JPEG and PNG images and ZipOutputStream the archives. Each test then checks what the preview
 * shows and which intent, dialog or toast it produces. Work done off the main thread is awaited
 * with waitFor or idle before asserting. Each test starts with TestServer.get() and the download
 * folder created, and ends with TestSupport.close().
 */
package com.example.yinleme.zhuanzhuandashi;

import static com.example.yinleme.zhuanzhuandashi.TestSupport.idle;
import static com.example.yinleme.zhuanzhuandashi.TestSupport.start;
import static com.example.yinleme.zhuanzhuandashi.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.yinleme.ysds.R;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CadListActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageDetailsActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageFolderYulanActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageYuLanActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TbsWebviewActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.VideoYuLanActivity;
import com.github.barteksc.pdfviewer.PDFView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import unnamed.CommonUtils;

/** The previews a files-tab row opens: documents, images (zip and folder), video, an unzipped folder. */
@RunWith(RobolectricTestRunner.class)
public class PreviewsTest {

    @Before
    public void server() {
        TestServer.get();
        // Tests write their files straight into this folder, so it must exist first; mkdirs does
        // nothing if it is already there.
        new File(App.downDir).mkdirs();
    }

    @After
    public void close() {
        TestSupport.close();
    }

    /** The intent FilesListAdapter builds for a document row. */
    private static Intent document(String path) {
        // All three extras are set as the row sets them; the title is fixed to the files-tab
        // label.
        return new Intent(RuntimeEnvironment.getApplication(), TbsWebviewActivity.class)
                .putExtra("path", path).putExtra("password", "").putExtra("title", "文件库");
    }

    @Test
    public void pdfPreviewShowsPagesSharesAndConverts() throws Exception {
        File pdf = new File(App.downDir, "book.pdf");
        // Two blank pages, so the page counter the view shows reads 1 of 2.
        try (PDDocument d = new PDDocument()) { d.addPage(new PDPage()); d.addPage(new PDPage()); d.save(pdf); }
        TbsWebviewActivity preview = start(TbsWebviewActivity.class, document(pdf.getPath()));
        // The expected text is the file name, a line break, then current page over page count.
        assertEquals("book.pdf\n1 / 2", ((PDFView) preview.findViewById(R.id.activity_tbs_webview_pdfView)).getText().toString());

        preview.findViewById(R.id.activity_tbs_webview_fenxiang).performClick();
        // Sharing goes through a chooser: the started intent carries the real send intent as
        // EXTRA_INTENT, and that one carries the file Uri in EXTRA_STREAM.
        Intent send = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("book.pdf", ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

        // the host grants all-files access, which a user gives in the system settings
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        // Conversion is clicked only after all-files access is granted on the line above.
        preview.findViewById(R.id.activity_tbs_webview_zhuanhuan).performClick();
        Dialog tools = ShadowDialog.getLatestDialog();
        RecyclerView rv = tools.findViewById(R.id.dialog_zhuanhuan_tab_rv);
        // A RecyclerView has no child rows until it is laid out, so layout runs before reading the
        // first row.
        View first = TestSupport.layout(rv).getChildAt(0);
        String tool = ((TextView) first.findViewById(R.id.item_zhuanhuan_tab_text)).getText().toString();
        first.performClick();
        Intent next = shadowOf(preview).getNextStartedActivity();
        // The chosen tool's label becomes the next page's title, the data extra names the PDF, and
        // the preview closes itself.
        assertEquals(tool, next.getStringExtra("title"));
        assertTrue(next.getStringExtra("data").contains("book.pdf"));
        assertTrue(preview.isFinishing());
    }

    @Test
    public void otherDocumentsOpenInTheReader() throws Exception {
        File doc = new File(App.downDir, "notes.docx");
        try (org.apache.poi.xwpf.usermodel.XWPFDocument d = new org.apache.poi.xwpf.usermodel.XWPFDocument(); FileOutputStream o = new FileOutputStream(doc)) {
            d.createParagraph().createRun().setText("hello");
            d.write(o);
        }
        TbsWebviewActivity preview = start(TbsWebviewActivity.class, document(doc.getPath()));
        // Non-PDF files hide the PDF view; the path is expected somewhere in the text of the
        // reader's container instead.
        assertEquals(View.GONE, preview.findViewById(R.id.activity_tbs_webview_pdfView).getVisibility());
        assertTrue(StartTest.texts(preview.findViewById(R.id.activity_tbs_webview_addview)).contains(doc.getPath()));
    }

    @Test
    public void zippedPagesPreviewInDetailAndSaveToTheGallery() throws Exception {
        File zip = new File(App.downDir, "pages.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 1; i <= 2; i++) {
                z.putNextEntry(new ZipEntry("pages_" + i + ".jpg"));
                // Each entry is a 20×30 JPEG written straight into the zip stream, named pages_1
                // and pages_2.
                ImageIO.write(new BufferedImage(20, 30, BufferedImage.TYPE_INT_RGB), "jpg", z);
                z.closeEntry();
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageYuLanActivity.class)
                .putExtra("path", zip.getPath()).putExtra("title", "预览图片").putExtra("password", "");
        ImageYuLanActivity preview = start(ImageYuLanActivity.class, intent);
        TextView save = preview.findViewById(R.id.activity_image_yulan_daochu);
        // Unpacking runs in the background; the save label shows the image count in brackets once
        // it ends, here 2 for the two entries.
        waitFor(() -> save.getText().toString().equals("保存到相册（2）"));

        preview.findViewById(R.id.activity_image_yulan_yulan).performClick();
        ImageDetailsActivity details = start(ImageDetailsActivity.class, shadowOf(preview).getNextStartedActivity());
        // The details page opens on the first of the two images.
        assertEquals("1/2", ((TextView) details.findViewById(R.id.activity_image_details_page)).getText().toString());
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.activity_image_details_rv)).getAdapter().getItemCount());

        save.performClick();
        // Saving finishes the preview, so waiting for isFinishing waits for the save to end.
        waitFor(preview::isFinishing);
        for (int i = 0; i < 2; i++) {
            // Saved files are named by a 0-based index, pages_0 and pages_1, not by the entry
            // names; a width of 20 shows each decodes back to the written image.
            File saved = new File(CommonUtils.getCameraDirectory() + "/pages_" + i + ".jpg");
            assertEquals(20, ImageIO.read(saved).getWidth());
        }
    }

    @Test
    public void aBrokenZipTellsThatItCannotBeUnpacked() throws Exception {
        File zip = new File(App.downDir, "broken.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("pages_1.jpg"));
            // The entry is left open; closing the stream in the try finishes the archive.
            ImageIO.write(new BufferedImage(20, 30, BufferedImage.TYPE_INT_RGB), "jpg", z);
        }
        // cut short, as an interrupted download leaves it
        try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(zip, "rw")) {
            // A zip keeps its central directory at the end, so halving the file removes it and the
            // archive can no longer be read.
            f.setLength(f.length() / 2);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageYuLanActivity.class)
                .putExtra("path", zip.getPath()).putExtra("title", "预览图片").putExtra("password", "");
        start(ImageYuLanActivity.class, intent);
        // The failure surfaces only as a toast, so the test polls the latest toast text.
        waitFor(() -> "解压失败!".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void imageFolderShowsItsImages() throws Exception {
        File dir = new File(App.downDir, "shots_image");
        dir.mkdirs();
        // Two 8×8 PNGs in the folder, so the list is expected to hold two items.
        for (String n : new String[]{"a.png", "b.png"}) ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(dir, n));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageFolderYulanActivity.class)
                .putExtra("path", dir.getPath()).putExtra("title", "预览图片").putExtra("password", "");
        ImageFolderYulanActivity preview = start(ImageFolderYulanActivity.class, intent);
        assertEquals(2, ((RecyclerView) preview.findViewById(R.id.activity_folderlist_rv)).getAdapter().getItemCount());
    }

    @Test
    public void videoPreviewPlaysAndPauses() throws Exception {
        File video = new File(App.downDir, "clip.mp4");
        // The clip is an empty file; only the media info registered below lets the player accept
        // it.
        video.createNewFile();
        // the host's media player knows no codecs: it is told the clip's length (3 s)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoYuLanActivity.class).putExtra("path", video.getPath());
        VideoYuLanActivity preview = start(VideoYuLanActivity.class, intent);
        assertEquals("clip.mp4", ((TextView) preview.findViewById(R.id.activity_video_yu_lan_title)).getText().toString());

        // the platform reports the surface's size once it is laid out; the host has no real surface
        SurfaceView surface = findSurface(preview.findViewById(R.id.video_yu_lan_view));
        // Calling every registered callback's surfaceChanged by hand, with a size of 1080×600,
        // triggers what the player does once its surface has a size.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) c.surfaceChanged(surface.getHolder(), 0, 1080, 600);
        // The pause button becomes visible once playback has started.
        waitFor(() -> preview.findViewById(R.id.activity_video_yu_lan_btn_pause).getVisibility() == View.VISIBLE);
        // The total-time label must match CommonUtils.formatDuration for the registered 3000 ms.
        assertEquals(CommonUtils.formatDuration(3000), ((TextView) preview.findViewById(R.id.activity_video_yu_lan_alltime)).getText().toString());

        preview.findViewById(R.id.activity_video_yu_lan_btn_pause).performClick();
        // Pausing swaps the pause button for the play button.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.activity_video_yu_lan_play).getVisibility());
    }

    /**
     * Depth-first search of the view tree that returns the first SurfaceView found, or null when
     * the tree has none.
     */
    private static SurfaceView findSurface(View v) {
        if (v instanceof SurfaceView) return (SurfaceView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) { SurfaceView s = findSurface(g.getChildAt(i)); if (s != null) return s; }
        }
        return null;
    }

    @Test
    public void unzippedFolderListsItsFilesAndOpensAnImage() throws Exception {
        File dir = new File(App.downZipDir, "parts");
        dir.mkdirs();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "p1.png"));
        java.nio.file.Files.writeString(new File(dir, "readme.txt").toPath(), "text");
        // A third file with no extension, used at the end to check how unknown types are opened.
        java.nio.file.Files.writeString(new File(dir, "notes").toPath(), "text");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CadListActivity.class).putExtra("path", dir.getPath());
        CadListActivity list = start(CadListActivity.class, intent);
        RecyclerView rv = list.findViewById(R.id.activity_cad_list_rv);
        String shown = StartTest.texts(TestSupport.layout(rv));
        // Only the two named files are checked; the list may show more rows.
        assertTrue(shown.contains("p1.png") && shown.contains("readme.txt"));

        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView name = rv.getChildAt(i).findViewById(R.id.item_files_list1_name);
            // Rows are found by their shown name, and the click goes to the row's layout, which
            // holds the click handler.
            if (name.getText().toString().equals("p1.png")) rv.getChildAt(i).findViewById(R.id.item_files_list1_layout).performClick();
        }
        // Pending main-thread work is run so the image dialog is shown before it is checked.
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_big_image_image) == null);

        // a file without extension is neither image nor video: it goes to the system viewer as a plain file
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView name = rv.getChildAt(i).findViewById(R.id.item_files_list1_name);
            if (name.getText().toString().equals("notes")) rv.getChildAt(i).findViewById(R.id.item_files_list1_layout).performClick();
        }
        Intent open = shadowOf(list).getNextStartedActivity();
        // The intent's MIME type must not mark the file as video or image.
        assertFalse(open.getType().startsWith("video") || open.getType().startsWith("image"));
    }
}

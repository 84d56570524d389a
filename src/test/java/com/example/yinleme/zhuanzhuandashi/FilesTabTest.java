/*
 * Exercises the files tab of MainActivity, where a logged-in user's converted files from the
 * server are listed, opened, renamed, deleted and shared. Most tests follow one order: filesTab
 * opens the tab, logIn signs a fresh phone number in through the SMS dialog, and convertOnServer
 * puts results on the server. convertOnServer uploads with multipart, registers a task with
 * api/addtask, polls api/downfileinfo and can copy the result into App.downDir. reopen then makes
 * the fragment reload, the test waits for getFiles to reach the expected size, and it taps views
 * in rows found by position. Results are checked in the UI, on local disk, and by posting straight
 * to the server's api/fileslist.
 */
package com.example.yinleme.zhuanzhuandashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.example.yinleme.zhuanzhuandashi.TestSupport.*;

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
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.CadListActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ConvertSuccessActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FilesOperateActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageYuLanActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.TbsWebviewActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.UnZipListActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt.FilesFragment;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
        // Only called for its effect; the server itself is fetched again wherever it is needed.
        TestServer.get();
        // Each start of the app is a new process on a device; in this JVM the SMS wait singleton outlives a test.
        unnamed.SmsCodeManager.getInstance().reset();
    }

    @org.junit.After
    public void close() {
        // Runs after every test, whether it passed or failed.
        TestSupport.close();
    }

    @Test
    public void loggedInUserSeesConvertedFileAndOpensItsLocalCopy() throws Exception {
        MainActivity main = filesTab();
        FilesFragment files = fragment(main);
        String token = logIn(main);
        String name = convertOnServer(token, "report.pdf", true);
        reopen(main);
        // The reload is asynchronous, so the test waits for the one converted file to be listed.
        waitFor(() -> files.getFiles().size() == 1);
        View row = row(files, 0);
        assertEquals(name, ((TextView) row.findViewById(R.id.item_files_list1_name)).getText().toString());

        row.findViewById(R.id.item_files_list1_layout).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(TbsWebviewActivity.class.getName(), open.getComponent().getClassName());
        // A row opens the local copy at App.downDir plus the server's new file name.
        assertEquals(App.downDir + name, open.getStringExtra("path"));
        // Opening a row marks it read; the flag changes later, so the test waits for it.
        waitFor(() -> files.getFiles().get(0).getIsread() == 1);
    }

    @Test
    public void renameChangesTheServerNameAndTheLocalCopy() throws Exception {
        MainActivity main = filesTab();
        FilesFragment files = fragment(main);
        // local is true because the rename also moves the downloaded copy.
        String old = convertOnServer(logIn(main), "draft.pdf", true);
        reopen(main);
        waitFor(() -> files.getFiles().size() == 1);

        row(files, 0).findViewById(R.id.item_files_list1_gaiming).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dialog_rename_edit)).setText("final");
        d.findViewById(R.id.dialog_rename_ok).performClick();
        // Only "final" is typed, and the old ".pdf" extension is kept, giving "final.pdf".
        waitFor(() -> files.getFiles().get(0).getNew_file_name().equals("final.pdf"));
        assertTrue(new File(App.downDir + "final.pdf").exists());
        assertFalse(new File(App.downDir + old).exists());
        // The server's list must carry the new name as well.
        assertTrue(post(TestServer.get().url() + "api/fileslist", "token=" + App.getInstance().getToken()).contains("final.pdf"));
    }

    @Test
    public void renameToAnEmptyNameIsRefused() throws Exception {
        MainActivity main = filesTab();
        FilesFragment files = fragment(main);
        // local is false: no copy is needed to test a refused rename.
        String name = convertOnServer(logIn(main), "keep.pdf", false);
        reopen(main);
        waitFor(() -> files.getFiles().size() == 1);

        row(files, 0).findViewById(R.id.item_files_list1_gaiming).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dialog_rename_edit)).setText("");
        d.findViewById(R.id.dialog_rename_ok).performClick();
        // Idling lets the toast post before it is read.
        idle();
        assertEquals("请输入新文件名", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        // The refused rename leaves the listed name as it was.
        assertEquals(name, files.getFiles().get(0).getNew_file_name());
    }

    @Test
    public void deleteRemovesTheFileAndTheLocalCopyOnlyWhenTicked() throws Exception {
        MainActivity main = filesTab();
        FilesFragment files = fragment(main);
        String token = logIn(main);
        // Two files, so deleting one leaves a list to check; the list shows the newest first.
        String kept = convertOnServer(token, "one.pdf", true);
        String gone = convertOnServer(token, "two.pdf", true);
        reopen(main);
        waitFor(() -> files.getFiles().size() == 2);

        delete(files, 0, false);   // the newest first: two.pdf, local copy kept
        waitFor(() -> files.getFiles().size() == 1);
        // With the box unticked, the server entry goes but two.pdf's local copy stays.
        assertTrue(new File(App.downDir + gone).exists());
        delete(files, 0, true);    // one.pdf, local copy deleted too
        // After the last delete the empty-state layout is shown instead of the list.
        waitFor(() -> main.findViewById(R.id.fragment_files_nofile_layout).getVisibility() == View.VISIBLE);
        assertFalse(new File(App.downDir + kept).exists());
        assertEquals(main.getString(R.string.files_nofile_hint), ((TextView) main.findViewById(R.id.fragment_files_hint_text)).getText().toString());
        // The server's list for this token has no file left.
        assertFalse(post(TestServer.get().url() + "api/fileslist", "token=" + token).contains(".pdf"));
    }

    /**
     * Deletes row i through its confirm dialog; the checkbox decides whether the local copy is
     * deleted as well.
     */
    private static void delete(FilesFragment files, int i, boolean withLocal) {
        row(files, i).findViewById(R.id.item_files_list1_delete).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((CheckBox) d.findViewById(R.id.dialog_caozuo2_hint_check)).setChecked(withLocal);
        d.findViewById(R.id.dialog_caozuo2_hint_ok).performClick();
    }

    @Test
    public void shareSendsTheLocalCopy() throws Exception {
        MainActivity main = filesTab();
        FilesFragment files = fragment(main);
        String name = convertOnServer(logIn(main), "send.pdf", true);
        reopen(main);
        waitFor(() -> files.getFiles().size() == 1);

        row(files, 0).findViewById(R.id.item_files_list1_fenxiang).performClick();
        // Sharing starts a chooser that wraps the send Intent.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        android.net.Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("application/pdf", send.getType());
        // The file goes out as a content URI from the app's FileProvider authority, and its last
        // path segment is the file's name.
        assertEquals(main.getPackageName() + ".fileprovider", uri.getAuthority());
        assertEquals(name, uri.getLastPathSegment());
    }

    @Test
    public void rowWithoutLocalCopyIsNotOpenedAndSharesItsLink() throws Exception {
        MainActivity main = filesTab();
        FilesFragment files = fragment(main);
        // local is false, so the row has no file in App.downDir.
        convertOnServer(logIn(main), "remote.pdf", false);
        reopen(main);
        waitFor(() -> files.getFiles().size() == 1);

        row(files, 0).findViewById(R.id.item_files_list1_layout).performClick();
        idle();
        assertEquals("本地文件不存在!", ShadowToast.getTextOfLatestToast());
        // Without a local copy the row shows a toast and starts nothing.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        row(files, 0).findViewById(R.id.item_files_list1_fenxiang).performClick();
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing falls back to sending the server's download URL as text.
        assertEquals(files.getFiles().get(0).getDownloadurl(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void emptyListShowsTheNoFileHint() {
        MainActivity main = filesTab();
        // No conversions: the tab loads an empty list after log-in.
        logIn(main);
        TextView hint = main.findViewById(R.id.fragment_files_hint_text);
        // The test waits until the hint text is set and the log-in button is hidden, both of which
        // happen after the reload.
        waitFor(() -> main.getString(R.string.files_nofile_hint).equals(hint.getText().toString())
                && main.findViewById(R.id.fragment_files_login).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_files_nofile_layout).getVisibility());
    }

    @Test
    public void operateScreenDeletesTheTickedFiles() throws Exception {
        MainActivity main = filesTab();
        FilesFragment files = fragment(main);
        String token = logIn(main);
        convertOnServer(token, "a.pdf", false);
        convertOnServer(token, "b.pdf", false);
        reopen(main);
        waitFor(() -> files.getFiles().size() == 2);

        View operateRow = main.findViewById(R.id.fragment_files_caozuo_layout);
        // The row is laid out with a height and holds only the text "操作", so it is what a user
        // would tap.
        assertTrue(operateRow.getHeight() > 0 && StartTest.texts(operateRow).equals("操作\n")); // the row the user taps
        operateRow.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        FilesOperateActivity operate = start(FilesOperateActivity.class, next);
        operate.findViewById(R.id.activity_files_operate_all).performClick();
        // Select-all ticks both files, and the delete button shows that count.
        assertEquals("删除(2)", ((TextView) operate.findViewById(R.id.activity_files_operate_delete)).getText().toString());
        operate.findViewById(R.id.activity_files_operate_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_piliang_hint_open).performClick();
        // The screen finishes once every ticked file is deleted.
        waitFor(operate::isFinishing);
        assertFalse(post(TestServer.get().url() + "api/fileslist", "token=" + token).contains(".pdf"));
    }

    @Test
    public void operateScreenDropsTheDeletedFilesWhenALaterOneFails() throws Exception {
        MainActivity main = filesTab();
        FilesFragment files = fragment(main);
        String token = logIn(main);
        convertOnServer(token, "a.pdf", false);
        convertOnServer(token, "b.pdf", false);
        reopen(main);
        waitFor(() -> files.getFiles().size() == 2);
        // The older file, at index 1, is removed on the server before the operate screen tries to
        // delete it.
        post(TestServer.get().url() + "api/remove", "file_key=" + files.getFiles().get(1).getId()); // gone meanwhile

        main.findViewById(R.id.fragment_files_caozuo_layout).performClick();
        FilesOperateActivity operate = start(FilesOperateActivity.class, shadowOf(main).getNextStartedActivity());
        operate.findViewById(R.id.activity_files_operate_all).performClick();
        operate.findViewById(R.id.activity_files_operate_delete).performClick();
        // The delete request for the first file succeeds; the one for the removed file gets the
        // server's "记录不存在" answer.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_piliang_hint_open).performClick();
        waitFor(() -> "记录不存在".equals(ShadowToast.getTextOfLatestToast()));
        // Only the failed file stays on the screen; the one already deleted is dropped, and the
        // button count drops to 1.
        assertEquals(1, operate.getFiles().size());
        assertEquals("删除(1)", ((TextView) operate.findViewById(R.id.activity_files_operate_delete)).getText().toString());
    }

    @Test
    public void listPagesAndSortsByTheChosenKey() throws Exception {
        MainActivity main = filesTab();
        FilesFragment files = fragment(main);
        String token = logIn(main);
        // %02d pads to two digits, giving f00.pdf to f10.pdf, where f10 is the newest.
        for (int i = 0; i < 11; i++) convertOnServer(token, String.format("f%02d.pdf", i), false);
        reopen(main);
        // The first load gives one page of 10 rows.
        waitFor(() -> files.getFiles().size() == 10);
        assertEquals("f10.pdf", files.getFiles().get(0).getNew_file_name());   // newest first

        View refresh = main.findViewById(R.id.fragment_files_refreshLayout);
        pullUp(refresh);
        // Pulling up loads the 11th file, which ends up last as the oldest, f00.
        waitFor(() -> files.getFiles().size() == 11);
        assertEquals("f00.pdf", files.getFiles().get(10).getNew_file_name());
        pullUp(refresh);
        waitFor(() -> "没有更多数据!".equals(ShadowToast.getTextOfLatestToast()));
        // The empty third page leaves the page counter at 2.
        assertEquals(2, files.getPage());

        main.findViewById(R.id.fragment_files_paixu).performClick();
        // Choosing a sort reloads from the first page, so the list shrinks back to 10 rows.
        popupRow(files.getSortPopup(), 2).performClick();   // by name: first descending, then ascending
        waitFor(() -> files.getFiles().size() == 10 && files.getFiles().get(0).getNew_file_name().equals("f10.pdf") && files.getFiles().get(1).getNew_file_name().equals("f09.pdf"));
        main.findViewById(R.id.fragment_files_paixu).performClick();
        popupRow(files.getSortPopup(), 2).performClick();
        // Choosing the same key again reverses the order, so f00 comes first.
        waitFor(() -> files.getFiles().get(0).getNew_file_name().equals("f00.pdf"));
    }

    @Test
    public void searchTypeFilterAndGridView() throws Exception {
        MainActivity main = filesTab();
        FilesFragment files = fragment(main);
        String token = logIn(main);
        convertOnServer(token, "plan.pdf", false);
        convertOnServer(token, "memo.pdf", false);
        reopen(main);
        waitFor(() -> files.getFiles().size() == 2);

        ((EditText) main.findViewById(R.id.fragment_files_edit)).setText("plan");
        // The search keeps only names matching "plan".
        main.findViewById(R.id.fragment_files_seek).performClick();
        waitFor(() -> files.getFiles().size() == 1);
        assertEquals("plan.pdf", files.getFiles().get(0).getNew_file_name());

        main.findViewById(R.id.fragment_files_type).performClick();
        popupRow(files.getTypePopup(), 3).performClick();   // images only
        waitFor(() -> "暂无相关文档!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("仅图片", ((TextView) main.findViewById(R.id.fragment_files_type)).getText().toString());
        // The images-only filter leaves the adapter with no rows and shows the no-documents toast.
        assertEquals(0, files.getAdapter().getItemCount());

        main.findViewById(R.id.fragment_files_moshi_layout).performClick();
        // The view-mode button switches getViewMode to 2 and gives the list a GridLayoutManager.
        assertEquals(2, files.getViewMode());
        assertTrue(((RecyclerView) main.findViewById(R.id.fragment_files_rv1)).getLayoutManager() instanceof androidx.recyclerview.widget.GridLayoutManager);
    }

    @Test
    public void splitResultZipIsUnpackedAndListed() throws Exception {
        MainActivity main = filesTab();
        FilesFragment files = fragment(main);
        // The split job on a two-page PDF returns a zip.
        String name = convertOnServer(logIn(main), "pdf/split", "parts.pdf", 2, true);
        reopen(main);
        waitFor(() -> files.getFiles().size() == 1);
        assertTrue(name.endsWith(".zip"));

        row(files, 0).findViewById(R.id.item_files_list1_layout).performClick();
        // The zip is unpacked off the main thread before the folder screen starts, so the test
        // waits for it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);   // unpacked off the main thread
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(CadListActivity.class.getName(), open.getComponent().getClassName());
        // The folder is App.downZipDir plus the name up to its first dot; for example "x.zip"
        // becomes downZipDir + "x".
        String dir = App.downZipDir + name.substring(0, name.indexOf('.'));
        assertEquals(dir, open.getStringExtra("path"));
        // One unpacked file per page.
        assertEquals(2, new File(dir).listFiles().length);
        CadListActivity list = start(CadListActivity.class, open);
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.activity_cad_list_rv)).getAdapter().getItemCount());
    }

    @Test
    public void pageImagesAndImageRowsOpenTheirPreviews() throws Exception {
        MainActivity main = filesTab();
        FilesFragment files = fragment(main);
        String token = logIn(main);
        // The PDF-to-images job returns the page images under a name that is opened with the image
        // preview.
        String pages = convertOnServer(token, "doc/pdf2img", "scan.pdf", 2, true);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40x40 black PNG, so the compress job has a real image to work on.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 40, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        convertOnServer(token, "img/compress", "photo.png", png.toByteArray(), true);
        reopen(main);
        waitFor(() -> files.getFiles().size() == 2);

        // The list shows the newest first, so the older page images are at index 1.
        row(files, 1).findViewById(R.id.item_files_list1_layout).performClick();   // the older row: the page images
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageYuLanActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(App.downDir + pages, open.getStringExtra("path"));

        row(files, 0).findViewById(R.id.item_files_list1_layout).performClick();   // the compressed image
        // An image row shows a large-image dialog rather than starting a screen.
        Dialog big = ShadowDialog.getLatestDialog();
        assertTrue(big.isShowing());
        assertNotNull(big.findViewById(R.id.dialog_big_image_image));
    }

    @Test
    public void unzippedArchiveRowOpensItsFolder() throws Exception {
        MainActivity main = filesTab();
        FilesFragment files = fragment(main);
        String token = logIn(main);
        // what the local unzip tool records: a "local" task named after the archive, its folder under App.downZipDir
        File dir = new File(App.downZipDir, "box");
        dir.mkdirs();
        Files.writeString(new File(dir, "inside.txt").toPath(), "x");
        // The file key is "u" plus nanoTime, unique in this run; server=local marks it as a task
        // done on the device.
        post(TestServer.get().url() + "api/addtask", "token=" + token + "&file_key=u" + System.nanoTime() + "&file_name=box.zip&handle_type=unzipfile&server=local");
        reopen(main);
        waitFor(() -> files.getFiles().size() == 1);
        // The row shows the archive's name without ".zip".
        assertEquals("box", ((TextView) row(files, 0).findViewById(R.id.item_files_list1_name)).getText().toString());

        row(files, 0).findViewById(R.id.item_files_list1_layout).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(UnZipListActivity.class.getName(), open.getComponent().getClassName());
        UnZipListActivity list = start(UnZipListActivity.class, open);
        // The folder screen lists the one file inside.
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.activity_un_zip_list_rv)).getAdapter().getItemCount());
    }

    @Test
    public void searchAfterLoadingMoreShowsOnlyTheMatches() throws Exception {
        MainActivity main = filesTab();
        FilesFragment files = fragment(main);
        String token = logIn(main);
        for (int i = 0; i < 11; i++) convertOnServer(token, String.format("f%02d.pdf", i), false);
        reopen(main);
        waitFor(() -> files.getFiles().size() == 10);
        // Loading more first, so the search has to replace the 11 rows rather than append to them.
        pullUp(main.findViewById(R.id.fragment_files_refreshLayout));
        waitFor(() -> files.getFiles().size() == 11);

        ((EditText) main.findViewById(R.id.fragment_files_edit)).setText("f05");
        main.findViewById(R.id.fragment_files_seek).performClick();
        // Only f05 matches, so a search that appended to the list would leave more than one row.
        waitFor(() -> files.getFiles().size() == 1);
        assertEquals("f05.pdf", files.getFiles().get(0).getNew_file_name());
    }

    @Test
    public void folderRowWhoseNameHasNoDotIsRenamedAndOpened() throws Exception {
        MainActivity main = filesTab();
        FilesFragment files = fragment(main);
        String token = logIn(main);
        // The folder exists, and its task name has no extension.
        new File(App.downZipDir, "box").mkdirs();
        post(TestServer.get().url() + "api/addtask", "token=" + token + "&file_key=u" + System.nanoTime() + "&file_name=box&handle_type=unzipfile&server=local");
        reopen(main);
        waitFor(() -> files.getFiles().size() == 1);

        row(files, 0).findViewById(R.id.item_files_list1_gaiming).performClick();
        // Without a dot nothing is stripped, so the rename field shows the whole name.
        assertEquals("box", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rename_edit)).getText().toString());
        row(files, 0).findViewById(R.id.item_files_list1_layout).performClick();
        // The row still opens the folder screen.
        assertEquals(UnZipListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theFilesTabOpenedFromAResultLeadsBackHome() throws Exception {
        // A one-page PDF in the cache directory stands as the finished result.
        File pdf = pdf(new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "done.pdf"), "one");
        ConvertSuccessActivity done = start(ConvertSuccessActivity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ConvertSuccessActivity.class)
                .putExtra("path", pdf.getPath()).putExtra("title", "PDF压缩"));
        done.findViewById(R.id.activity_convert_success_files).performClick();
        MainActivity main = start(MainActivity.class, shadowOf(done).getNextStartedActivity());
        idle();
        // The result screen's files button opens MainActivity with the files tab showing.
        assertFalse(fragment(main).isHidden());
        main.main_shouye.performClick();
        idle();
        // The home button hides the files fragment again.
        assertTrue(fragment(main).isHidden());
    }

    /** Scrolls the list to its end, then drags the list up past the footer. */
    private static void pullUp(View refresh) {
        RecyclerView rv = refresh.findViewById(R.id.fragment_files_rv1);
        // Scrolls to the last row so the drag reaches the load-more footer.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        idle();
        // Every event uses the same time t as both down time and event time.
        long t = android.os.SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 500, 1500, 0));
        // The finger goes down at y 1500 and moves from 1400 to 200 in steps of 100, 13 moves in
        // all, before lifting at 200: a drag of 1300 pixels upward.
        for (int y = 1400; y >= 200; y -= 100) refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 500, y, 0));
        refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 500, 200, 0));
    }

    private static View popupRow(android.widget.PopupWindow popup, int i) {
        RecyclerView rv = popup.getContentView().findViewById(R.id.view_paixu_rv);
        // findViewByPosition finds only views that are laid out, so the popup's list is laid out
        // first.
        return layout(rv).getLayoutManager().findViewByPosition(i);
    }

    // ---- the program's own joins: the files tab as MainActivity opens it, the log-in dialog ----

    /** The app's main screen with its files tab chosen in the bottom bar. */
    static MainActivity filesTab() {
        MainActivity main = start(MainActivity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class));
        // Taps the bottom bar's files button, then idles so the fragment is attached and shown.
        main.main_files.performClick();
        idle();
        return main;
    }

    /** Back to the files tab from the home tab, which reloads the list (after a conversion, say). */
    static void reopen(MainActivity main) {
        // Going home and back reloads the list. Nothing idles here, so callers wait for the
        // result.
        main.main_shouye.performClick();
        main.main_files.performClick();
    }

    static FilesFragment fragment(MainActivity main) {
        // Returns the first FilesFragment among the screen's fragments, and fails the test if
        // there is none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof FilesFragment) return (FilesFragment) f;
        throw new AssertionError("no files tab");
    }

    /** Logs a fresh phone number in through the files tab's log-in button and dialog. */
    static String logIn(MainActivity main) {
        // nextInt(100_000_000) gives 0 to 99,999,999, and %08d pads it. For example, 42 becomes
        // "13900000042", always 11 digits, which makes a fresh user.
        String phone = "139" + String.format("%08d", new Random().nextInt(100_000_000));
        main.findViewById(R.id.fragment_files_login).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Switches the dialog to its phone-number log-in panel.
        d.findViewById(R.id.dialog_login_phonelogin).performClick();
        ((EditText) d.findViewById(R.id.dialog_login_phonelogin_phone)).setText(phone);
        ((CheckBox) d.findViewById(R.id.dialog_login_phonelogin_xieyi_ok)).setChecked(true);
        d.findViewById(R.id.dialog_login_phonelogin_getcode).performClick();
        // The test waits until the server has recorded a code for this number, then types it in.
        waitFor(() -> TestServer.get().lastSmsCode(phone) != null);
        ((EditText) d.findViewById(R.id.dialog_login_phonelogin_code_text)).setText(TestServer.get().lastSmsCode(phone));
        d.findViewById(R.id.dialog_login_phonelogin_ok).performClick();
        // The log-in is done when a token is stored and the dialog has closed.
        waitFor(() -> !App.getInstance().getToken().isEmpty() && !d.isShowing());
        // the log-in's MainEvent reloads the tab half a second later
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The reload started by the log-in finishes when its loading dialog closes.
        waitFor(() -> !main.loadingDialog.isShowing());
        return App.getInstance().getToken();
    }

    // ---- a converted file on the server, as the app's upload and api/addtask put it there ----

    /** Compresses a one-page PDF on the server for this user; with local, downloads the result to App.downDir as the app does. */
    static String convertOnServer(String token, String fileName, boolean local) throws Exception {
        // The default job: pdf/compress on a one-page PDF.
        return convertOnServer(token, "pdf/compress", fileName, 1, local);
    }

    static String convertOnServer(String token, String kind, String fileName, int pages, boolean local) throws Exception {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        // The PDF has the given number of blank pages.
        try (PDDocument doc = new PDDocument()) { for (int i = 0; i < pages; i++) doc.addPage(new PDPage()); doc.save(pdf); }
        return convertOnServer(token, kind, fileName, pdf.toByteArray(), local);
    }

    static String convertOnServer(String token, String kind, String fileName, byte[] content, boolean local) throws Exception {
        String base = TestServer.get().url();
        // api/serviceaddress answers with the server, serverid and AppSecret the upload needs.
        Map<?, ?> service = (Map<?, ?>) ((Map<?, ?>) json(post(base + "api/serviceaddress", ""))).get("data");
        // Masking with Long.MAX_VALUE clears the sign bit, so the hex has no minus sign; for
        // example, -1 becomes "k7fffffffffffffff".
        String key = "k" + Long.toHexString(new Random().nextLong() & Long.MAX_VALUE);
        String answer = multipart(base + kind, key, (String) service.get("AppSecret"), (String) service.get("serverid"), fileName, content);
        // The task is registered with the handle_type from the upload's answer; names are
        // URL-encoded.
        post(base + "api/addtask", "token=" + token + "&file_key=" + key + "&file_name=" + URLEncoder.encode(fileName, "UTF-8")
                + "&handle_type=" + ((Map<?, ?>) json(answer)).get("handle_type") + "&server=" + URLEncoder.encode((String) service.get("server"), "UTF-8"));
        // Polls every 100 ms until code is 1. The loop also ends after 60 s, and the data is then
        // read from the last answer.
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
            // fileurl is used, or downloadurl when fileurl is empty.
            String url = ((String) data.get("fileurl")).isEmpty() ? (String) data.get("downloadurl") : (String) data.get("fileurl");
            // Files.copy with no options throws if the target already exists.
            try (InputStream in = new URL(url).openStream()) { Files.copy(in, new File(App.downDir + name).toPath()); }
        }
        return name;
    }

    static String multipart(String url, String key, String secret, String serverId, String fileName, byte[] content) throws Exception {
        String b = "----t14";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String[][] fields = {{"file_key", key}, {"AppSecret", secret}, {"serverid", serverId}};
        // Each text field is its own part, ending with CRLF before the next boundary.
        for (String[] f : fields) body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        // The file part carries only the filename and no Content-Type header.
        body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(content);
        // The closing boundary ends with "--".
        body.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput turns the request into a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        try (OutputStream o = c.getOutputStream()) { o.write(body.toByteArray()); }
        // For an HTTP error status, getInputStream throws instead of returning the body.
        try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    /**
     * Gson maps JSON objects to Map and numbers to Double, which is why code is read through
     * Number.
     */
    static Object json(String s) { return new Gson().fromJson(s, Object.class); }

    static View row(FilesFragment files, int i) {
        RecyclerView rv = files.requireView().findViewById(R.id.fragment_files_rv1);
        // Looks the row up by adapter position and returns null if that position is not laid out.
        return layout(rv).getLayoutManager().findViewByPosition(i);
    }

}

/*
 * Drives each on-device job end to end under Robolectric with native graphics. Each test builds
 * real input files on the emulated external storage: media made with ffmpeg, photos made with
 * ImageIO, and archives made with zip4j or java.util.zip. It then starts the screen the way the
 * app would, taps through its views, and takes the next started activity, whose "path" extra names
 * the output. That output is checked with ffprobe, ImageIO or zip4j. setUp runs before every test
 * and gives each one a fresh guest key, and MediaFiles answers media-store queries with the files
 * a test registers.
 */
package com.example.yinleme.zhuanzhuandashi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.example.yinleme.zhuanzhuandashi.TestSupport.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.yinleme.ysds.R;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.MainActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.AudioCompressActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ConvertSuccessActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FindAudioActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.FindVideoActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageSelectActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageSignActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ImageToPdfActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PiLiangActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfCompressActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfToWordActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.UnZipListActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.ZipFileActivity;
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean;
import com.example.yinleme.zhuanzhuandashi.manager.SubtitlesTextView;
import com.google.gson.Gson;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** The jobs that run on the device: video, image and audio compress, image watermark, zip and unzip. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceJobsTest {
    /**
     * Root of the emulated external storage, read in setUp; every file helper resolves its path
     * under it so the app's folder scans and the media rows point at the same files.
     */
    private File sdcard;

    @Before
    public void setUp() {
        // Called for its effect before any screen is built, since the screens under test talk to
        // that server.
        TestServer.get();
        // Host: the storage is mounted and the user has granted storage, photo, camera and all-files access (Robolectric has none).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Granted on the application's shadow, so a permission check from any activity in the test
        // passes.
        shadowOf(App.getInstance()).grantPermissions(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.CAMERA);
        // Read after the storage state is set to mounted.
        sdcard = Environment.getExternalStorageDirectory();
        // A guest with a fresh device id, as StartPageActivity gives one, so server counts start at 0;
        // the use count not yet fetched, as at a fresh start (App's statics outlive one test).
        App.getInstance().setUserKey("dev-" + UUID.randomUUID());
        App.loginType = 0;
    }

    @Test
    public void videoIsFoundSelectedAndCompressedToASmallerFile() throws Exception {
        // Host: the app's folder scan walks the external storage; the videos go where a camera keeps them.
        File clip = new File(sdcard, "DCIM/Camera/clip.mp4");
        // A very low crf gives a large, high-quality source, so a 240-line re-encode has to come
        // out smaller. The helper makes the output's folder from the last argument, so the path
        // must stay last.
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=1:size=640x480", "-pix_fmt", "yuv420p", "-crf", "5", clip.getPath());
        File other = new File(sdcard, "DCIM/Camera/other.mp4");
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=1:size=320x240", "-pix_fmt", "yuv420p", other.getPath());

        // as IconListAdapterA starts it for the home tool 视频压缩
        Intent start = new Intent(App.getInstance(), FindVideoActivity.class);
        // These two extras are what the test relies on to put FindVideoActivity into its
        // video-compress flow.
        start.putExtra("type", "videocompress");
        start.putExtra("title", "视频压缩");
        FindVideoActivity find = Robolectric.buildActivity(FindVideoActivity.class, start).setup().get();
        // the album load and then the folder scan each rebuild the list; the loading dialog closes after the last
        waitFor(() -> find.getAllFiles().size() == 2 && !find.loadingDialog.isShowing());

        ((EditText) find.findViewById(R.id.activity_find_video_edit)).setText("clip");
        // Typing "clip" filters the grouped list, so only one day group with the one matching file
        // is left out of the two scanned.
        assertEquals(1, find.getGroups().size());
        assertEquals("clip.mp4", find.getGroups().get(0).getList().get(0).getFileName());
        RecyclerView days = find.findViewById(R.id.activity_find_video_rv);
        // A RecyclerView creates no child rows until measured and laid out; the day row holds its
        // own nested grid, which needs a layout of its own.
        layout(days);
        RecyclerView cells = days.getChildAt(0).findViewById(R.id.item_video_title_rv);
        layout(cells);
        // Tapping the first cell ticks it, which the checked count then confirms.
        cells.getChildAt(0).performClick();
        assertEquals(1, find.getCheckedCount());
        find.findViewById(R.id.activity_find_video_all_merge).performClick();

        Intent next = shadowOf(find).getNextStartedActivity();
        assertEquals(PdfCompressActivity.class.getName(), next.getComponent().getClassName());
        PdfCompressActivity compress = Robolectric.buildActivity(PdfCompressActivity.class, next).setup().get();
        TextView resolution = compress.findViewById(R.id.activity_pdf_compress_video_size);
        // The label shows the source's height once it has been read in the background; 480P
        // matches the 640x480 clip.
        waitFor(() -> resolution.getText().toString().contains("480P"));
        RecyclerView heights = compress.findViewById(R.id.activity_pdf_compress_video_rv);
        layout(heights);
        heights.getChildAt(0).performClick(); // 240P
        compress.findViewById(R.id.activity_pdf_compress_ok).performClick();

        Intent done = waitForStart(compress);
        assertEquals(ConvertSuccessActivity.class.getName(), done.getComponent().getClassName());
        File out = new File(done.getStringExtra("path"));
        assertTrue(out.exists());
        // Smaller than the source and, by ffprobe's stream dump, 240 lines high.
        assertTrue(out.length() > 0 && out.length() < clip.length());
        assertTrue(probe(out).contains("height=240"));
    }

    @Test
    public void audioIsFoundAndCompressedToMp3() throws Exception {
        File song = new File(sdcard, "Music/song.wav");
        // Two seconds of a 440 Hz sine as WAV, which is uncompressed PCM, so any MP3 of it is
        // smaller.
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=2", song.getPath());
        // Host: Robolectric's MediaStore is empty; this one lists the test's audio file as the device's would.
        MediaFiles.put(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);

        // The home tile's tap starts the finder, which is read off the returned main screen.
        Intent start = shadowOf(tapHomeTool("音频压缩")).getNextStartedActivity();
        assertEquals(FindAudioActivity.class.getName(), start.getComponent().getClassName());
        FindAudioActivity find = Robolectric.buildActivity(FindAudioActivity.class, start).setup().get();
        RecyclerView days = find.findViewById(R.id.activity_find_audio_rv);
        // The adapter is null until the media query comes back; one row means one day group for
        // the one song.
        waitFor(() -> days.getAdapter() != null && days.getAdapter().getItemCount() == 1);
        layout(days);
        RecyclerView rows = days.getChildAt(0).findViewById(R.id.item_audio_title_rv);
        layout(rows);
        rows.getChildAt(0).performClick();

        Intent next = shadowOf(find).getNextStartedActivity();
        assertEquals(AudioCompressActivity.class.getName(), next.getComponent().getClassName());
        AudioCompressActivity compress = Robolectric.buildActivity(AudioCompressActivity.class, next).setup().get();
        // The low setting is chosen before start; the next test starts without choosing one.
        compress.findViewById(R.id.activity_audio_compress_low).performClick();
        compress.findViewById(R.id.activity_audio_compress_start).performClick();

        Intent done = waitForStart(compress);
        assertEquals(ConvertSuccessActivity.class.getName(), done.getComponent().getClassName());
        File out = new File(done.getStringExtra("path"));
        // The name, the size and the codec that ffprobe reports all have to show an MP3.
        assertTrue(out.getName().endsWith(".mp3"));
        assertTrue(out.length() > 0 && out.length() < song.length());
        assertTrue(probe(out).contains("codec_name=mp3"));
    }

    @Test
    public void aSongWithAnApostropheInItsNameIsCompressed() throws Exception {
        File song = new File(sdcard, "Music/Don't Stop.wav");
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=1", song.getPath());
        // Goes straight to the compress screen with the "path" extra, so only the quoted name is
        // under test, not the search.
        Intent start = new Intent(App.getInstance(), AudioCompressActivity.class).putExtra("path", song.getPath());
        AudioCompressActivity compress = Robolectric.buildActivity(AudioCompressActivity.class, start).setup().get();
        compress.findViewById(R.id.activity_audio_compress_start).performClick();

        Intent done = waitForStart(compress);
        assertEquals(ConvertSuccessActivity.class.getName(), done.getComponent().getClassName());
        assertTrue(probe(new File(done.getStringExtra("path"))).contains("codec_name=mp3"));
    }

    @Test
    public void aPickedPhotoIsCompressedBelowTheChosenQuality() throws Exception {
        File photo = image("DCIM/Camera/photo.jpg", "jpg", false);
        // Pick code 199 is expected to open PdfCompressActivity for the picked photo.
        PdfCompressActivity compress = pickInMain(199, photo, PdfCompressActivity.class);
        ((SeekBar) compress.findViewById(R.id.activity_pdf_compress_seekbar)).setProgress(50);
        compress.findViewById(R.id.activity_pdf_compress_ok).performClick();

        Intent done = waitForStart(compress);
        assertEquals(ConvertSuccessActivity.class.getName(), done.getComponent().getClassName());
        File out = new File(done.getStringExtra("path"));
        assertTrue(out.length() > 0 && out.length() <= photo.length() / 2);
        // The width stays 800, so the saving comes from quality, not from scaling the image down.
        assertEquals(800, javax.imageio.ImageIO.read(out).getWidth());
    }

    @Test
    public void severalPickedPhotosAreCompressedOneByOne() throws Exception {
        File a = image("DCIM/Camera/a.jpg", "jpg", false);
        File b = image("DCIM/Camera/b.png", "png", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the main screen's posted start-up work before the pick is dispatched.
        shadowOf(Looper.getMainLooper()).idle();
        main.currentTabTitle = "图片压缩"; // as openGallery2("图片压缩") sets it before the gallery opens
        java.util.ArrayList<LocalMedia> picked = new java.util.ArrayList<>();
        for (File f : new File[]{a, b}) {
            LocalMedia media = new LocalMedia();
            media.setRealPath(f.getPath());
            picked.add(media);
        }
        // Pick code 188 with two files is expected to open the ImageToPdfActivity list.
        main.dispatchPickResult(188, picked);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageToPdfActivity.class.getName(), next.getComponent().getClassName());
        ImageToPdfActivity list = Robolectric.buildActivity(ImageToPdfActivity.class, next).setup().get();
        list.findViewById(R.id.activity_image_to_pdf_start_zhuanhuan).performClick();

        Intent batch = waitForStart(list);
        assertEquals(PiLiangActivity.class.getName(), batch.getComponent().getClassName());
        // The batch screen is given window focus as a shown window would get it.
        PiLiangActivity run = Robolectric.buildActivity(PiLiangActivity.class, batch).setup().windowFocusChanged(true).get();
        TextView state = run.findViewById(R.id.activity_piliang_number);
        // Each poll moves the main looper's clock on by a second, so work the batch screen posts
        // with a delay can run between checks.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            return state.getText().toString().contains("转换成功2份");
        });
        for (File in : new File[]{a, b}) { // at the default 70%, and the PNG as a JPG
            // The PNG's output keeps its base name but ends in .jpg.
            File out = new File(App.downDir, in.getName().replace(".png", ".jpg"));
            // In integer maths, e.g. a 500,000-byte input allows at most 3,500,000 / 10 = 350,000
            // bytes.
            assertTrue(out.getName(), out.exists() && out.length() <= in.length() * 7 / 10);
        }
    }

    @Test
    public void aBatchPhotoCompressKeepsAFileOfTheSameNameInTheDownloadFolder() throws Exception {
        File a = image("DCIM/Camera/a.jpg", "jpg", false);
        // A file already sitting at the output's name, with text content so it can be told apart
        // from an image.
        File earlier = new File(App.downDir, "a.jpg");
        earlier.getParentFile().mkdirs();
        Files.write(earlier.toPath(), "an earlier a.jpg".getBytes(StandardCharsets.UTF_8));
        // as ImageToPdfActivity opens it for 图片压缩 at the default ratio
        Intent batch = new Intent(App.getInstance(), PiLiangActivity.class).putExtra("title", "图片压缩").putExtra("type", "imagecompress")
                .putExtra("data", new Gson().toJson(List.of(bean(a)))).putExtra("sizeCompress", "70").putExtra("ismoren", true);
        // No view is tapped: the extras alone carry the file list and the ratio.
        PiLiangActivity run = Robolectric.buildActivity(PiLiangActivity.class, batch).setup().windowFocusChanged(true).get();
        TextView state = run.findViewById(R.id.activity_piliang_number);
        waitFor(() -> state.getText().toString().contains("转换成功1份"));

        // The earlier file's bytes are unchanged, and the folder holds exactly two names starting
        // with "a", the earlier one and the new output under a name of its own.
        assertEquals("an earlier a.jpg", new String(Files.readAllBytes(earlier.toPath()), StandardCharsets.UTF_8));
        assertEquals(2, new File(App.downDir).list((dir, name) -> name.startsWith("a")).length);
    }

    @Test
    public void aPngIsCompressedToAJpgWithWhiteForTransparency() throws Exception {
        File png = image("DCIM/Camera/logo.png", "png", true);
        // The image() call with hole set gives this PNG a transparent 100x100 corner.
        PdfCompressActivity compress = pickInMain(199, png, PdfCompressActivity.class);
        compress.findViewById(R.id.activity_pdf_compress_ok).performClick();
        // Waits for a dialog that holds the hint's OK button, since the latest dialog may still be
        // another one.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_caozuo_hint_ok) != null);
        Dialog warning = ShadowDialog.getLatestDialog();
        // The hint names jpg as the output format before the user confirms.
        assertTrue(((TextView) warning.findViewById(R.id.dialog_caozuo_hint_text)).getText().toString().contains("jpg"));
        warning.findViewById(R.id.dialog_caozuo_hint_ok).performClick();

        File out = new File(waitForStart(compress).getStringExtra("path"));
        assertTrue(out.getName().endsWith(".jpg"));
        byte[] head = Arrays.copyOf(Files.readAllBytes(out.toPath()), 2);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the bytes are a JPEG whatever the name
        // says.
        assertTrue(head[0] == (byte) 0xFF && head[1] == (byte) 0xD8);
        java.awt.image.BufferedImage jpg = javax.imageio.ImageIO.read(out);
        // Pixel (2,2) lies inside the transparent square. The mask drops alpha, and a value above
        // 0xF0F0F0 needs the top channel near full.
        assertTrue((jpg.getRGB(2, 2) & 0xFFFFFF) > 0xF0F0F0); // the transparent corner turned white
    }

    @Test
    public void aPhotoGetsATextAndStickerWatermarkSavedAsANewImage() throws Exception {
        File photo = image("DCIM/Camera/trip.jpg", "jpg", false);
        File sticker = new File(sdcard, "Pictures/star.png");
        // One solid colour, so the sticker can be found again in the saved image by has().
        java.awt.image.BufferedImage blue = new java.awt.image.BufferedImage(200, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // Fills in row order: for i = 201, x = 201 % 200 = 1 and y = 201 / 200 = 1.
        for (int i = 0; i < 200 * 200; i++) blue.setRGB(i % 200, i / 200, 0x2040FF);
        sticker.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(blue, "png", sticker);
        // Goes through the home tile and the gallery's listener rather than a pick code.
        ImageSignActivity sign = pickFromHome("图片加水印", photo, ImageSignActivity.class);
        ((EditText) sign.findViewById(R.id.activity_image_sign_wz_edit)).setText("水印 2026");
        // The wz_hong and wz_jiazu buttons are tapped; the saved image is later searched for
        // 0xFF6464.
        sign.findViewById(R.id.activity_image_sign_wz_hong).performClick();
        sign.findViewById(R.id.activity_image_sign_wz_jiazu).performClick();
        // a font's tile asks, downloads it from the font host and draws the text in it
        RecyclerView fonts = sign.findViewById(R.id.activity_image_sign_wz_zt_rv);
        layout(fonts);
        // The second font tile, confirmed in its dialog; the wait lasts until that font's bean is
        // marked selected.
        fonts.getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_exit_hint_ok).performClick();
        waitFor(() -> sign.getFontBeans().get(1).isSelect());
        // The paint that draws the watermark text inside the preview's SubtitlesTextView.
        Paint words = ((SubtitlesTextView) find(sign.findViewById(R.id.activity_image_sign_gif_bg), SubtitlesTextView.class)).textView.getPaint();
        // A copy of the paint with only the typeface swapped. A match with the host's font file
        // and a mismatch with the default prove the fetched typeface is in use.
        Paint served = new Paint(words);
        served.setTypeface(Typeface.createFromFile("/usr/share/fonts/truetype/droid/DroidSansFallbackFull.ttf"));
        assertTrue(drawn(words).sameAs(drawn(served)));
        served.setTypeface(Typeface.DEFAULT);
        assertFalse(drawn(words).sameAs(drawn(served)));
        sign.findViewById(R.id.activity_image_sign_tiezhi_add).performClick();
        // The picker intent is taken before the sticker is registered; only building the picker
        // runs its query.
        Intent pick = shadowOf(sign).getNextStartedActivity();
        // Host: the sticker list reads the device's media store, which lists the test's sticker here.
        MediaFiles.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, sticker);
        ImageSelectActivity select = Robolectric.buildActivity(ImageSelectActivity.class, pick).setup().get();
        RecyclerView grid = select.findViewById(R.id.activity_image_select_rv);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);
        layout(grid);
        // Tapping the only cell's image sets the picker's result; receiveResult then hands it to
        // the watermark screen as a real return would.
        grid.getChildAt(0).findViewById(R.id.item_image_select_list_image).performClick();
        shadowOf(sign).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // frames: the new views laid out
        // both land in the middle: the text is dragged up, off the sticker
        View text = find(sign.findViewById(R.id.activity_image_sign_gif_bg), SubtitlesTextView.class);
        // A drag 80 px up from the text's centre, with all three events sharing the down time t.
        long t = android.os.SystemClock.uptimeMillis();
        float x = text.getWidth() / 2f, y = text.getHeight() / 2f;
        text.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 80, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y - 80, 0));
        // getY adds the translation to the layout top, so a smaller Y shows the view was moved by
        // translation.
        assertTrue(text.getY() < text.getTop());
        sign.findViewById(R.id.activity_image_sign_save).performClick();
        // A guest is asked before saving; this dismisses that hint.
        continueAsGuest();

        waitFor(() -> savedImages().length == 1);
        File out = savedImages()[0];
        java.awt.image.BufferedImage saved = javax.imageio.ImageIO.read(out);
        assertTrue(saved.getWidth() > 0);
        assertTrue(has(saved, 0xFF6464)); // the text in 红
        assertTrue(has(saved, 0x2040FF)); // the sticker
        // Over 70% of the pixels are still the dark noise image() paints, so the marks sit on the
        // photo rather than replace it.
        assertTrue(darkShare(saved) > 0.7); // the photo itself under the marks
        Dialog success = ShadowDialog.getLatestDialog();
        assertNotNull(success.findViewById(R.id.dialog_zh_ok_look));
    }

    @Test
    public void deletingTheFirstOfTwoStickersRemovesThatOne() throws Exception {
        File photo = image("DCIM/Camera/trip.jpg", "jpg", false);
        File sticker = image("Pictures/star.png", "png", false);
        // Pick code 200 is expected to open ImageSignActivity.
        ImageSignActivity sign = pickInMain(200, photo, ImageSignActivity.class);
        ViewGroup bg = sign.findViewById(R.id.activity_image_sign_gif_bg);
        // Children present before any sticker, so the two stickers land at that index and the
        // next.
        int before = bg.getChildCount();
        for (int i = 0; i < 2; i++) {
            sign.findViewById(R.id.activity_image_sign_tiezhi_add).performClick();
            // A RESULT_OK with the sticker's path in "data" is handed back directly, skipping the
            // picker screen.
            shadowOf(sign).receiveResult(shadowOf(sign).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", sticker.getPath()));
        }
        View first = bg.getChildAt(before), second = bg.getChildAt(before + 1);
        first.findViewById(R.id.layout_tuodong_image_view_del).performClick();
        // The first sticker is gone and the second has moved into its index.
        assertEquals(-1, bg.indexOfChild(first));
        assertEquals(before, bg.indexOfChild(second));
    }

    @Test
    public void aGuestCannotWatermarkAnImageOver100MB() throws Exception {
        File photo = image("DCIM/Camera/huge.jpg", "jpg", false);
        // a decodable photo padded past 100 MB (sparse, so it takes no disk)
        try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(photo, "rw")) {
            // 101 × 1024 × 1024 = 105,906,176 bytes, just over 100 MB (104,857,600), while the
            // JPEG data at the start is unchanged.
            f.setLength(101L * 1024 * 1024);
        }
        ImageSignActivity sign = pickInMain(200, photo, ImageSignActivity.class);
        ((EditText) sign.findViewById(R.id.activity_image_sign_wz_edit)).setText("mark");
        sign.findViewById(R.id.activity_image_sign_save).performClick();
        // The refusal is found by its text; after it, no IMG_ file may have been saved.
        waitFor(() -> StartTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("100M"));
        assertEquals(0, savedImages().length);
    }

    @Test
    public void filesAreZippedWithAPassword() throws Exception {
        File a = text("Download/a.txt", "first file");
        File b = text("Download/b.txt", "second file");
        // as FileListActivity starts it for ZIP压缩 after a multi-select
        Intent start = new Intent(App.getInstance(), ZipFileActivity.class);
        start.putExtra("data", new Gson().toJson(Arrays.asList(bean(a), bean(b))));
        start.putExtra("title", "ZIP压缩");
        start.putExtra("type", "filepack");
        ZipFileActivity zip = Robolectric.buildActivity(ZipFileActivity.class, start).setup().get();
        ((EditText) zip.findViewById(R.id.activity_zip_file_name)).setText("pack");
        // The jiami control is tapped before a password is typed into the pawword field.
        zip.findViewById(R.id.activity_zip_file_jiami).performClick();
        ((EditText) zip.findViewById(R.id.activity_zip_file_pawword)).setText("s3cret");
        zip.findViewById(R.id.activity_zip_file_start_zhuanhuan).performClick();

        Intent done = waitForStart(zip);
        assertEquals(ConvertSuccessActivity.class.getName(), done.getComponent().getClassName());
        // zip4j opens the result with the password; isEncrypted reads the entries' headers.
        ZipFile out = new ZipFile(done.getStringExtra("path"), "s3cret".toCharArray());
        assertTrue(out.isEncrypted());
        File dir = Files.createTempDirectory("unzipped").toFile();
        out.extractAll(dir.getPath());
        // Extracting and reading b.txt back proves both the password and the second entry.
        assertEquals("second file", read(new File(dir, "b.txt")));
    }

    @Test
    public void withoutAPasswordTheZipIsPlain() throws Exception {
        File a = text("Download/笔记.txt", "plain note");
        Intent start = new Intent(App.getInstance(), ZipFileActivity.class);
        start.putExtra("data", new Gson().toJson(Collections.singletonList(bean(a))));
        start.putExtra("title", "ZIP压缩");
        start.putExtra("type", "filepack");
        ZipFileActivity zip = Robolectric.buildActivity(ZipFileActivity.class, start).setup().get();
        zip.findViewById(R.id.activity_zip_file_start_zhuanhuan).performClick();

        ZipFile out = new ZipFile(waitForStart(zip).getStringExtra("path"));
        assertFalse(out.isEncrypted());
        // The Chinese entry name comes back unchanged, with no encryption.
        assertEquals("笔记.txt", out.getFileHeaders().get(0).getFileName());
    }

    @Test
    public void aZipIsUnzippedWithItsChineseNamesThenBrowsedOpenedSharedAndDeleted() throws Exception {
        // The archive's names are GBK-encoded without the UTF-8 flag, so they decode right only if
        // read as GBK.
        PdfToWordActivity unzip = startUnzip(gbkZip(WECHAT + "docs.zip", "资料/报告.txt", "资料/附录.txt"));

        Intent list = waitForStart(unzip);
        assertEquals(UnZipListActivity.class.getName(), list.getComponent().getClassName());
        // The extra's folder holds the archive's own top folder.
        File folder = new File(list.getStringExtra("path"), "资料");
        // Each entry holds "年度" plus its name, so this content shows the right entry was written
        // under the right decoded name.
        assertEquals("年度资料/报告.txt", read(new File(folder, "报告.txt")));
        UnZipListActivity browse = Robolectric.buildActivity(UnZipListActivity.class, list).setup().get();
        RecyclerView rows = browse.findViewById(R.id.activity_un_zip_list_rv);
        // Tapping the folder row opens it, and the file row then starts a viewer with ACTION_VIEW.
        row(rows, "资料").findViewById(R.id.item_files_list1_layout).performClick();
        row(rows, "报告.txt").findViewById(R.id.item_files_list1_layout).performClick();
        Intent open = shadowOf(browse).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        row(rows, "报告.txt").findViewById(R.id.item_files_list1_fenxiang).performClick();
        // The share is wrapped in a chooser, so the SEND intent is the chooser's EXTRA_INTENT.
        Intent share = shadowOf(browse).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Edit mode shows the tick boxes the next steps tap.
        browse.findViewById(R.id.activity_un_zip_list_edit).performClick();
        View box = row(rows, "附录.txt").findViewById(R.id.item_files_list1_check);
        box.setPressed(true); // a finger's tap
        box.performClick();
        browse.findViewById(R.id.activity_un_zip_list_delete).performClick();
        // Only the ticked file is deleted; its sibling stays.
        assertFalse(new File(folder, "附录.txt").exists());
        assertTrue(new File(folder, "报告.txt").exists());

        // a second zip from the same folder, by another guest (a guest has one free use), gets a folder of its own
        App.getInstance().setUserKey("dev-" + UUID.randomUUID());
        // A fresh guest key first, so the second archive gets its own free use.
        Intent other = waitForStart(startUnzip(gbkZip(WECHAT + "more.zip", "其他/说明.txt")));
        assertEquals("年度其他/说明.txt", read(new File(other.getStringExtra("path"), "其他/说明.txt")));

        // a ticked folder that still holds a file goes with its contents
        UnZipListActivity top = Robolectric.buildActivity(UnZipListActivity.class, list).setup().get();
        top.findViewById(R.id.activity_un_zip_list_edit).performClick();
        View folderBox = row(top.findViewById(R.id.activity_un_zip_list_rv), "资料").findViewById(R.id.item_files_list1_check);
        folderBox.setPressed(true);
        folderBox.performClick();
        top.findViewById(R.id.activity_un_zip_list_delete).performClick();
        assertFalse(folder.exists());
    }

    @Test
    public void aWrongZipPasswordExtractsNothing() throws Exception {
        File zip = new File(sdcard, "Download/locked.zip");
        zip.getParentFile().mkdirs();
        // The archive is AES-encrypted with the password "right"; text() writes secret.txt into
        // Download before it is added.
        ZipParameters p = new ZipParameters();
        p.setEncryptFiles(true);
        p.setEncryptionMethod(EncryptionMethod.AES);
        new ZipFile(zip, "right".toCharArray()).addFile(text("Download/secret.txt", "hidden"), p);

        PdfToWordActivity unzip = startUnzip(zip);
        // Waits until the latest dialog is the password prompt.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_password_edit) != null);
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.dialog_password_edit)).setText("wrong");
        password.findViewById(R.id.dialog_password_ok).performClick();
        // Real time for the background extraction to run and fail, then an idle so its posted
        // callbacks run.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        // No result screen is started after a wrong password.
        assertNull(shadowOf(unzip).getNextStartedActivity());
        File[] made = new File(App.downZipDir).listFiles();
        // listFiles gives null if the folder was never made, so an empty array stands in its
        // place.
        for (File f : made == null ? new File[0] : made) assertFalse(new File(f, "secret.txt").exists() && f.length() > 0);
    }

    // ---------- the host's part ----------

    /** Robolectric's stand-in for the device's media store: it lists the files the test puts in it. */
    public static class MediaFiles extends ContentProvider {
        /**
         * Static so that put() and whichever provider instance Robolectric builds read the same
         * map, keyed by content URI.
         */
        static final java.util.Map<Uri, List<File>> FILES = new java.util.HashMap<>();

        static void put(Uri uri, File f) {
            // Registers this class under the "media" authority, the one MediaStore URIs use, so
            // the app's queries reach query() below.
            Robolectric.setupContentProvider(MediaFiles.class, "media");
            // Makes the URI's list on its first file; files are kept in the order put.
            FILES.computeIfAbsent(uri, k -> new java.util.ArrayList<>()).add(f);
        }

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Columns follow the caller's projection, which must not be null, since its length
            // sizes each row.
            MatrixCursor c = new MatrixCursor(projection);
            for (File f : FILES.getOrDefault(uri, Collections.emptyList())) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    // Only these four columns hold real values; any other column the app asks for
                    // reads 0.
                    switch (projection[i]) {
                        case MediaStore.MediaColumns.DATA: row[i] = f.getPath(); break;
                        case MediaStore.MediaColumns.SIZE: row[i] = f.length(); break;
                        case MediaStore.MediaColumns.DISPLAY_NAME: row[i] = f.getName(); break;
                        // File times are in milliseconds and the column in seconds: 5,432 ms gives
                        // 5.
                        case MediaStore.MediaColumns.DATE_MODIFIED: row[i] = f.lastModified() / 1000; break;
                        default: row[i] = 0;
                    }
                }
                c.addRow(row);
            }
            return c;
        }

        /**
         * The remaining operations change nothing: nothing is inserted, deleted or updated.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    // ---------- helpers ----------

    /** The main screen, and the gallery's pick of one file handed to its dispatch. */
    private <T extends Activity> T pickInMain(int code, File f, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Handed in directly, as if the gallery had returned that pick with that code.
        main.dispatchPickResult(code, picked(f));
        return opened(main, screen);
    }

    /** A tap on the home tool, and the gallery it opens hands the pick of one file to the app's listener. */
    private <T extends Activity> T pickFromHome(String tool, File f, Class<T> screen) {
        // Host: the device has been up a while (the gallery ignores an open within 0.6 s of the clock's start).
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        MainActivity main = tapHomeTool(tool);
        // The gallery screen has to be started first; its result listener, kept in the selector
        // config, is then called directly with the pick.
        assertEquals(PictureSelectorSupporterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(picked(f));
        return opened(main, screen);
    }

    /** The gallery's pick of one file, as PictureSelector hands it on. */
    private static java.util.ArrayList<LocalMedia> picked(File f) {
        // Only the real path is set; it is all these tests give the app.
        LocalMedia media = new LocalMedia();
        media.setRealPath(f.getPath());
        return new java.util.ArrayList<>(Collections.singletonList(media));
    }

    /** The screen main started, shown. */
    private <T extends Activity> T opened(MainActivity main, Class<T> screen) {
        // Fails unless the main screen started exactly the expected screen.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Host: the shown window gains focus, as it does on a device (ImageSignActivity sizes its preview then).
        return Robolectric.buildActivity(screen, next).setup().windowFocusChanged(true).get();
    }

    /** The main screen, and a tap on the home tab's tool of that name. */
    private MainActivity tapHomeTool(String name) {
        // The home tab's tool list is searched for a row with that label.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(main.findViewById(R.id.fragment_home_page_rv2), name).performClick();
        return main;
    }

    /** An 800x600 photo of noise (or, with a hole, a PNG whose corner is transparent). */
    private File image(String path, String format, boolean hole) throws Exception {
        File f = new File(sdcard, path);
        f.getParentFile().mkdirs();
        java.util.Random random = new java.util.Random(7);
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(800, 600,
                hole ? java.awt.image.BufferedImage.TYPE_INT_ARGB : java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 600; y++) {
            for (int x = 0; x < 800; x++) {
                // Red is 0 and green and blue run 0..63, so each opaque pixel is dark: nextInt
                // values 10 and 20 give 0xFF000A14.
                img.setRGB(x, y, hole && x < 100 && y < 100 ? 0 : 0xFF000000 | (random.nextInt(64) << 8) | random.nextInt(64));
            }
        }
        if (format.equals("jpg")) {
            javax.imageio.ImageWriter w = javax.imageio.ImageIO.getImageWritersByFormatName("jpg").next();
            javax.imageio.ImageWriteParam p = w.getDefaultWriteParam();
            p.setCompressionMode(javax.imageio.ImageWriteParam.MODE_EXPLICIT);
            // Quality 1.0 makes the noise photo large, leaving the compress tests room to shrink
            // it.
            p.setCompressionQuality(1f);
            try (javax.imageio.stream.ImageOutputStream out = javax.imageio.ImageIO.createImageOutputStream(f)) {
                w.setOutput(out);
                w.write(null, new javax.imageio.IIOImage(img, null, null), p);
            }
        } else {
            javax.imageio.ImageIO.write(img, format, f);
        }
        return f;
    }

    /**
     * Depth-first: the view itself if it is of the type, else the first match in child order, else
     * null.
     */
    static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = find(((ViewGroup) v).getChildAt(i), type);
            if (hit != null) return hit;
        }
        return null;
    }

    /** The images the app saved to the gallery (DCIM/Camera/IMG_...). */
    static File[] savedImages() {
        // listFiles returns null when DCIM/Camera does not exist, so an empty array is returned
        // then.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera")
                .listFiles((d, n) -> n.startsWith("IMG_"));
        return saved == null ? new File[0] : saved;
    }

    /** "水印" drawn with the paint's typeface. */
    static android.graphics.Bitmap drawn(Paint paint) {
        // Draws at size 60 with baseline y = 80 on a 200x100 bitmap; the paint is copied so the
        // caller's size is untouched.
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(200, 100, android.graphics.Bitmap.Config.ARGB_8888);
        Paint p = new Paint(paint);
        p.setTextSize(60);
        new android.graphics.Canvas(b).drawText("水印", 10, 80, p);
        return b;
    }

    /** The share of the image's pixels that are the photo's dark noise. */
    static double darkShare(java.awt.image.BufferedImage img) {
        // The 0xC0C0C0 mask keeps each channel's top two bits, so zero means every channel is
        // below 64, as image() paints. 0x00303F counts; 0x004000 does not.
        int dark = 0;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) if ((img.getRGB(x, y) & 0xC0C0C0) == 0) dark++;
        }
        return dark / (double) (img.getWidth() * img.getHeight());
    }

    /** Whether the image holds a pixel near the colour rgb. */
    static boolean has(java.awt.image.BufferedImage img, int rgb) {
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                // Sums the absolute difference of blue, green and red, with k = 0, 8 and 16.
                // 0xF06A60 against 0xFF6464 gives 15 + 6 + 4 = 25, under 30, so it matches.
                int p = img.getRGB(x, y), d = 0;
                for (int k = 0; k < 24; k += 8) d += Math.abs(((p >> k) & 0xFF) - ((rgb >> k) & 0xFF));
                if (d < 30) return true;
            }
        }
        return false;
    }

    /** The unzip screen started for zip; its start button, and a guest's "continue" on the free-use hint. */
    private PdfToWordActivity startUnzip(File zip) throws InterruptedException {
        // The intent, built by fileIntent with the 解压文件 title and unzipfile type, carries the
        // archive; start is tapped and the guest hint is answered.
        PdfToWordActivity unzip = Robolectric.buildActivity(PdfToWordActivity.class, fileIntent(PdfToWordActivity.class, zip, "解压文件", "unzipfile")).setup().get();
        unzip.findViewById(R.id.activity_pdf_to_word_start).performClick();
        continueAsGuest();
        return unzip;
    }

    /** A guest's "continue" on the hint that non-members get the free part only (the app is page-limited). */
    static void continueAsGuest() throws InterruptedException {
        // Waits until the latest dialog carries the hint's first button, then taps it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_piliang_hint_one) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_piliang_hint_one).performClick();
    }

    /** WeChat's download folder on the device. */
    private static final String WECHAT = "Android/data/com.tencent.mm/MicroMsg/Download/";

    /** An archive made on a Chinese Windows: names in GBK, no UTF-8 flag; each entry holds "年度" and its name. */
    private File gbkZip(String path, String... names) throws Exception {
        File zip = new File(sdcard, path);
        zip.getParentFile().mkdirs();
        // A GBK charset makes ZipOutputStream write entry names in GBK without the UTF-8 flag; the
        // contents are written in UTF-8 all the same.
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(
                new java.io.FileOutputStream(zip), java.nio.charset.Charset.forName("GBK"))) {
            for (String name : names) {
                out.putNextEntry(new java.util.zip.ZipEntry(name));
                out.write(("年度" + name).getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return zip;
    }

    private File text(String path, String content) throws Exception {
        // The parent folders are made first, and the content is written as UTF-8, which read()
        // expects.
        File f = new File(sdcard, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    static String read(File f) throws Exception {
        // Reads the whole file as UTF-8, matching text() and gbkZip's contents.
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    static void ffmpeg(String... args) throws Exception {
        // The output path is taken to be the last argument, and its folder is made first.
        new File(args[args.length - 1]).getParentFile().mkdirs();
        // -y overwrites an existing output and -v error keeps the log to errors; inheritIO shows
        // them, and a non-zero exit fails the test.
        List<String> cmd = new java.util.ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error"));
        cmd.addAll(Arrays.asList(args));
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    static String probe(File f) throws Exception {
        // -show_streams prints key=value lines such as height=240 or codec_name=mp3, which the
        // tests search for.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_streams", f.getPath()).start();
        // Standard output is read to its end before waitFor, so a full pipe cannot stall the
        // process.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return out;
    }

    /** The laid-out row of a list that shows the text name. */
    static View row(RecyclerView list, String name) {
        // An idle first lets pending list updates post before the rows are laid out.
        shadowOf(Looper.getMainLooper()).idle();
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The row's collected texts must hold the name followed by a newline, so a longer name
            // that only starts with it does not match.
            if (StartTest.texts(list.getChildAt(i)).contains(name + "\n")) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name + " in " + StartTest.texts(list));
    }

    /** Measures and lays out a list, so that its rows exist to be tapped. */
    static void layout(View v) {
        // Exactly 1080 wide and at most 1920 high; rows that fall beyond that height are not
        // created.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
    }

    static Intent waitForStart(Activity activity) throws InterruptedException {
        // A one-slot array lets the lambda keep the intent it polled, since a local captured by a
        // lambda must stay effectively final.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}

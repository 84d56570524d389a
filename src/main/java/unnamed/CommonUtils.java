package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.Utils;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.example.yinleme.zhuanzhuandashi.bean.AudioFileBean;
import com.example.yinleme.zhuanzhuandashi.bean.PathBean;
import com.example.yinleme.zhuanzhuandashi.bean.VideoFileBean;

import net.lingala.zip4j.ZipFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Paths, names, scans, formatting, device and app information used across the screens. */
public class CommonUtils {

    private static Context app() {
        return Utils.getApp();
    }

    // ---- paths and names ----

    /** Extension without the dot ("" when there is none); a null path gives "". */
    public static String getFileExtension(String path) {
        if (path == null) {
            return "";
        }
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** Same as {@link #getFileExtension(String)}. */
    public static String getFileType(String path) {
        return getFileExtension(path);
    }

    /** Last part of a path or URL (query left out). */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        String p = path;
        int q = p.indexOf('?');
        if (q >= 0 && p.contains("://")) {
            p = p.substring(0, q);
        }
        int slash = Math.max(p.lastIndexOf('/'), p.lastIndexOf('\\'));
        return slash < 0 ? p : p.substring(slash + 1);
    }

    public static long getFileSize(File file) {
        return file == null ? 0 : FileSizeUtil.getFileSize(file.getPath());
    }

    /** fileName itself when dir holds no such file, else "name(1).ext", "name(2).ext"... */
    public static String getNonConflictingName(String fileName, String dir) {
        if (!new File(dir, fileName).exists()) {
            return fileName;
        }
        int dot = fileName.lastIndexOf('.');
        String base = dot < 0 ? fileName : fileName.substring(0, dot);
        String ext = dot < 0 ? "" : fileName.substring(dot);
        int i = 1;
        while (new File(dir, base + "(" + i + ")" + ext).exists()) {
            i++;
        }
        return base + "(" + i + ")" + ext;
    }

    /** Path in dir for fileName that names no existing file (see getNonConflictingName). */
    public static String makeUniqueFileName(String dir, String fileName) {
        return new File(dir, getNonConflictingName(fileName, dir)).getAbsolutePath();
    }

    public static void ensureDirectory(String dir) {
        if (dir != null) {
            new File(dir).mkdirs();
        }
    }

    /** The camera folder of shared storage, with a trailing separator; made when missing. */
    public static String getCameraDirectory() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /** Breadcrumbs of a folder: one bean per level from the storage root down to path. */
    public static List<PathBean> buildPathBeans(String path) {
        List<PathBean> list = new ArrayList<>();
        String root = SdCardUtils.getSDCardPathByEnvironment();
        File f = path == null ? null : new File(path);
        while (f != null) {
            PathBean bean = new PathBean();
            bean.setPaht(f.getAbsolutePath());
            bean.setTitle(f.getAbsolutePath().equals(root) ? "手机存储" : f.getName());
            list.add(0, bean);
            if (f.getAbsolutePath().equals(root)) {
                break;
            }
            f = f.getParentFile();
        }
        return list;
    }

    /** Copies the content of a shared Uri into the app's files folder and returns the copy's path. */
    public static String copyUriToFilesDir(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = getFileName(queryDisplayName(context, uri));
        File out = new File(context.getFilesDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) {
                return "";
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                os.write(buf, 0, n);
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            LogUtil.error("copyUriToFilesDir " + uri + ": " + e);
            return "";
        }
    }

    private static String queryDisplayName(Context context, Uri uri) {
        try (Cursor c = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (c != null && c.moveToFirst() && !c.isNull(0)) {
                return c.getString(0);
            }
        } catch (Exception ignored) {
            // falls back to the last path segment
        }
        String seg = uri.getLastPathSegment();
        return seg == null ? "file" : getFileName(seg);
    }

    /** File path of a Uri: the path of a file Uri, the data column of a media Uri, else a copy. */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        try (Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (c != null && c.moveToFirst() && !c.isNull(0)) {
                String p = c.getString(0);
                if (new File(p).exists()) {
                    return p;
                }
            }
        } catch (Exception ignored) {
            // not a media Uri: copied below
        }
        return copyUriToFilesDir(context, uri);
    }

    public static String getPathFromUri(Context context, Uri uri) {
        return getFilePathFromUri(context, uri);
    }

    // ---- scans of shared storage ----

    /** Paths of the files in the media store whose names end in one of the suffixes. */
    public static List<String> findFilesBySuffix(Context context, String[] suffixes) {
        return query(context, MediaStore.Files.getContentUri("external"), suffixes, false);
    }

    public static List<String> findImagesBySuffix(Context context, String[] suffixes) {
        return query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, suffixes, false);
    }

    /** Images whose names end in none of the suffixes. */
    public static List<String> findImagesNotSuffix(Context context, String[] suffixes) {
        return query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, suffixes, true);
    }

    private static List<String> query(Context context, Uri uri, String[] suffixes, boolean exclude) {
        List<String> result = new ArrayList<>();
        StringBuilder sel = new StringBuilder();
        List<String> args = new ArrayList<>();
        for (String s : suffixes) {
            if (TextUtils.isEmpty(s)) {
                continue;
            }
            if (sel.length() > 0) {
                sel.append(exclude ? " AND " : " OR ");
            }
            sel.append(MediaStore.MediaColumns.DATA).append(exclude ? " NOT LIKE ?" : " LIKE ?");
            args.add("%" + s);
        }
        try (Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                sel.length() == 0 ? null : sel.toString(), args.toArray(new String[0]),
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            while (c != null && c.moveToNext()) {
                String p = c.getString(0);
                if (p != null && new File(p).exists()) {
                    result.add(p);
                }
            }
        } catch (Exception e) {
            LogUtil.error("media query " + uri + ": " + e);
        }
        return result;
    }

    /** The videos of the media store, newest first. */
    public static List<VideoFileBean> getVideoFile() {
        List<VideoFileBean> list = new ArrayList<>();
        String[] cols = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DATE_MODIFIED};
        try (Cursor c = app().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cols, null, null,
                MediaStore.Video.Media.DATE_MODIFIED + " DESC")) {
            while (c != null && c.moveToNext()) {
                String path = c.getString(0);
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                VideoFileBean bean = new VideoFileBean();
                bean.setPath(path);
                bean.setSize(c.getLong(1));
                bean.setFileName(c.getString(2));
                bean.setDuration(c.getLong(3));
                bean.setTakentime(c.getLong(4));
                bean.setModfiedTime(c.getLong(5) * 1000);
                list.add(bean);
            }
        } catch (Exception e) {
            LogUtil.error("video query: " + e);
        }
        return list;
    }

    /** The audio files of the media store, newest first. */
    public static List<AudioFileBean> getAudioFile() {
        List<AudioFileBean> list = new ArrayList<>();
        String[] cols = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DATE_MODIFIED};
        try (Cursor c = app().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, null, null,
                MediaStore.Audio.Media.DATE_MODIFIED + " DESC")) {
            while (c != null && c.moveToNext()) {
                String path = c.getString(0);
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                AudioFileBean bean = new AudioFileBean();
                bean.setPath(path);
                bean.setSize(c.getLong(1));
                bean.setFileName(c.getString(2));
                bean.setModfiedTime(c.getLong(3) * 1000);
                list.add(bean);
            }
        } catch (Exception e) {
            LogUtil.error("audio query: " + e);
        }
        return list;
    }

    // ---- archives ----

    public static void unzipFile(File zip, String dir) throws Exception {
        new ZipFile(zip).extractAll(dir);
    }

    /** Unzips an archive whose entry names are GBK-encoded (archives made on Chinese Windows). */
    public static void unzipGbk(File zip, String dir) throws Exception {
        ZipFile zipFile = new ZipFile(zip);
        zipFile.setCharset(Charset.forName("GBK"));
        zipFile.extractAll(dir);
    }

    /** The images inside a zip file, in entry order. */
    public static List<Bitmap> loadBitmapsFromZip(String path) {
        List<Bitmap> list = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(path))) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                if (e.isDirectory()) {
                    continue;
                }
                Bitmap b = BitmapFactory.decodeStream(in);
                if (b != null) {
                    list.add(b);
                }
            }
        } catch (Exception e) {
            LogUtil.error("loadBitmapsFromZip " + path + ": " + e);
        }
        return list;
    }

    // ---- formatting ----

    /** Bytes as "12.3KB", "4.56MB"... */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double s = size;
        int u = -1;
        while (s >= 1024 && u < units.length - 1) {
            s /= 1024;
            u++;
        }
        return String.format(Locale.getDefault(), "%.2f%s", s, units[u]);
    }

    /** Milliseconds as "mm:ss". */
    public static String formatDuration(long ms) {
        long sec = ms / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", sec / 60, sec % 60);
    }

    /** Milliseconds as "HH:mm:ss". */
    public static String formatDurationHms(long ms) {
        long sec = ms / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60);
    }

    /** Now as "yyyyMMddHHmmss", for default file names. */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
    }

    /** Pinyin of Chinese text (for sorting by name); other characters stay as they are. */
    public static String getPingYin(String text) {
        if (text == null) {
            return "";
        }
        try {
            return android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII").transliterate(text);
        } catch (Throwable t) {
            return text;
        }
    }

    /** length random letters and digits. */
    public static String getRandomCode(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random r = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(r.nextInt(chars.length())));
        }
        return sb.toString();
    }

    // ---- bitmaps ----

    /** Decodes an image file; with rotate, turns it upright by its EXIF orientation. */
    public static Bitmap decodeBitmapWithRotation(String path, boolean rotate) {
        if (path == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null || !rotate) {
            return bitmap;
        }
        int degrees = 0;
        try {
            int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            degrees = o == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (Exception ignored) {
            // no EXIF: as decoded
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }

    /** A copy of src with every pixel of colour from set to colour to. */
    public static Bitmap replacePixelColor(Bitmap src, int from, int to) {
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        int w = out.getWidth();
        int h = out.getHeight();
        int[] px = new int[w * h];
        out.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            if (px[i] == from) {
                px[i] = to;
            }
        }
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    /** Saves the bitmap as a PNG in the camera folder, tells the media store, returns the file name. */
    public static String saveBitmapToGallery(Context context, Bitmap bitmap) {
        String name = "IMG_" + getCurrentTime() + ".png";
        File file = new File(getCameraDirectory(), name);
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (Exception e) {
            LogUtil.error("saveBitmapToGallery: " + e);
            return "";
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return name;
    }

    /** Records a locally made file (name, time, "w x h px") in the media store so it shows up with the others. */
    public static void saveFileRecord(String name, long time, String size) {
        File file = new File(getCameraDirectory(), name);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.DATE_ADDED, time / 1000);
        values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(name));
        try {
            app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            LogUtil.log("saveFileRecord " + name + " (" + size + "): " + e);
        }
    }

    private static String getMimeType(String name) {
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(name).toLowerCase(Locale.ROOT));
        return mime == null ? "*/*" : mime;
    }

    // ---- views ----

    public static int getStatusBarHeight() {
        return getStatusBarHeightFrom(app());
    }

    /** Height of the status bar in pixels (24dp when the system does not say). */
    public static int getStatusBarHeightFrom(Context context) {
        Context c = context == null ? app() : context;
        int id = c.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? c.getResources().getDimensionPixelSize(id) : DensityUtils.dp2px(24);
    }

    /** Whether the device shows a navigation bar below the app (no hardware keys). */
    public static boolean hasNavigationBar(Activity activity) {
        int id = activity.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && activity.getResources().getBoolean(id);
    }

    /** Honor 5X (model KIW-...): its status bar needs the old layout. */
    public static boolean isHonorKiw() {
        return Build.MODEL != null && Build.MODEL.toUpperCase(Locale.ROOT).startsWith("KIW");
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftInput2(View view) {
        if (view == null) {
            return;
        }
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Puts drawable on one side of the text: 0 left, 1 top, 2 right, 3 bottom; other values clear them. */
    public static void setDrawableByPosition(TextView view, Drawable drawable, int position) {
        if (view == null) {
            return;
        }
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        view.setCompoundDrawables(position == 0 ? drawable : null, position == 1 ? drawable : null,
                position == 2 ? drawable : null, position == 3 ? drawable : null);
    }

    /** left on the left of the text, right (the checked/unchecked mark) on its right. */
    public static void setTextViewDrawables(TextView view, Drawable left, Drawable right) {
        if (view == null) {
            return;
        }
        if (left != null) {
            left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());
        }
        if (right != null) {
            right.setBounds(0, 0, right.getMinimumWidth(), right.getMinimumHeight());
        }
        view.setCompoundDrawables(left, null, right, null);
    }

    /** Opens the file in another app that can view its type. */
    public static void openFile(Context context, File file) {
        try {
            Uri uri = Build.VERSION.SDK_INT >= 24
                    ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file)
                    : Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, getMimeType(file.getName()));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.show("没有可以打开该文件的应用");
        }
    }

    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    public static void copyToClipboard(String text) {
        ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    // ---- permissions ----

    public static void requestPermissions(Activity activity, String[] permissions) {
        requestPermissions(activity, permissions, 10024);
    }

    /** Asks for the permissions not granted yet; the result comes to onRequestPermissionsResult with code. */
    public static void requestPermissions(Activity activity, String[] permissions, int code) {
        PermissionManager.getInstance().request(code);
        ActivityCompat.requestPermissions(activity, permissions, code);
    }

    // ---- device and app ----

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** Android id of this device and user; "" when there is none. */
    public static String getDeviceId() {
        String id = Settings.Secure.getString(app().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The device serial where the system gives it, else "": the IMEI needs a permission the app lacks. */
    public static String getPhoneImei() {
        try {
            String s = Build.getSerial();
            return s == null || Build.UNKNOWN.equals(s) ? "" : s;
        } catch (Exception e) {
            return "";
        }
    }

    /** A meta-data value of the application in the manifest; "" when absent. */
    public static String getMetaData(String key) {
        try {
            ApplicationInfo info = app().getPackageManager().getApplicationInfo(app().getPackageName(), PackageManager.GET_META_DATA);
            Bundle md = info.metaData;
            Object v = md == null ? null : md.get(key);
            return v == null ? "" : String.valueOf(v);
        } catch (Exception e) {
            return "";
        }
    }

    /** Release channel (meta-data UMENG_CHANNEL). */
    public static String getAppChannel() {
        return getMetaData("UMENG_CHANNEL");
    }

    public static String getOwnPackageName() {
        return app().getPackageName();
    }

    public static String getVersionName() {
        try {
            return app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isQqInstalled(Context context) {
        return isInstalled(context, "com.tencent.mobileqq") || isInstalled(context, "com.tencent.tim");
    }

    public static boolean isWeChatInstalled() {
        return isInstalled(app(), "com.tencent.mm");
    }

    /** Whether the installed WeChat is new enough to pay in. */
    public static boolean isWeChatApiSupported() {
        return WXAPIFactory.createWXAPI(app(), null).getWXAppSupportAPI()
                >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
    }

    private static boolean isInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}

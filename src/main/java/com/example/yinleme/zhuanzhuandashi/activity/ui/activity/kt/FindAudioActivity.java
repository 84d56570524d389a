/*
 * Lists audio files on the device grouped by the day they were last modified, and hands a tapped
 * file to another screen. onCreate checks storage access (all-files access on Android 11 and up,
 * read permission below that) and calls loadAudioFiles, either directly or after a permission
 * result. loadAudioFiles runs a first pass on a thread pool that fills the shared audioFiles,
 * audioGroups and groupDirs while holding audioGroups as a lock, then sends message 1. It also
 * prepares scanTask, which message 5 runs to rebuild the lists from scannedFiles before sending
 * message 2. uiHandler attaches or refreshes the outer adapter on the main thread and updates the
 * count and empty-state views.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.yinleme.ysds.R;
import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;
import com.example.yinleme.zhuanzhuandashi.bean.AudioFileBean;
import com.example.yinleme.zhuanzhuandashi.bean.AudioFileBean2;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import unnamed.CollectionUtils;
import unnamed.DateFormatUtils;
import unnamed.Disposable;
import unnamed.ActivityPresenter;
import unnamed.FileSizeUtil;
import kotlin.jvm.internal.Intrinsics;
import unnamed.LogUtil;
import unnamed.PermissionManager;
import unnamed.CommonUtils;
import unnamed.StringExtensionsKt;
import unnamed.SdCardUtils;
import unnamed.ThreadPoolManager;
import unnamed.VideoFileUtils;

public final class FindAudioActivity extends BaseActivity<ActivityPresenter> {
    /**
     * Message 1 always replaces this with a new handleMessage$1 adapter; message 2 creates a
     * handleMessage$2 adapter only while it is null, and otherwise just notifies it.
     * NotifyAdapterTask reads it through getAdapter.
     */
    public BaseQuickAdapter adapter;

    /**
     * Flat list of every found file, sorted newest first; its size is the count shown beside the
     * title, so 12 files show "(12)".
     */
    public List audioFiles = new ArrayList();
    /**
     * Input for scanTask, which casts each element to File; any other element type makes that pass
     * fail with a ClassCastException.
     */
    public ConcurrentLinkedQueue scannedFiles = new ConcurrentLinkedQueue();
    /**
     * Assigned inside loadAudioFiles and run only when message 5 arrives, so that message must
     * come after loadAudioFiles has been called.
     */
    public Runnable scanTask;

    /**
     * One AudioFileBean2 per day, newest day first. The outer adapters hold this same list object,
     * so it is cleared and refilled in place rather than replaced, and both passes lock on it
     * while rebuilding.
     */
    public List audioGroups = new ArrayList();

    public List tempData = new ArrayList();

    public List extraData = new ArrayList();

    /**
     * Day labels that already have a group, each stored with a trailing '/'; the grouping loops
     * search this list's toString text for a day label to decide whether a new group is needed.
     */
    public List groupDirs = new ArrayList();
    public Disposable loadDisposable;
    /**
     * type, end and title are read from the launching intent and passed on unchanged in the intent
     * started when a file row is tapped.
     */
    public String type = "";

    public String end = "";
    public String title = "";
    public String[] permissions = {
        "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.WRITE_EXTERNAL_STORAGE"
    };
    public String unionKey = SdCardUtils.getSDCardPathByEnvironment();

    /**
     * Created without a Looper while the activity is being constructed, so it handles messages on
     * the main thread; worker passes report here with codes 1, 2 and 5.
     */
    public final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intrinsics.checkNotNullParameter(msg, "msg");
            super.handleMessage(msg);
            switch (msg.what) {
                // First pass finished: a fresh adapter over audioGroups is always built, even if
                // one exists. Unlike message 2, no hint text is set when there are no groups.
                case 1: {
                    dismissLoadingDialog();
                    setAdapter2(new FindAudioActivity$handler$1$handleMessage$1(FindAudioActivity.this, getAudioGroups()));
                    RecyclerView recyclerView = (RecyclerView) findViewCached(R.id.activity_find_audio_rv);
                    recyclerView.setAdapter(adapter);

                    if (getAudioGroups().size() > 0) {
                        RecyclerView rv = (RecyclerView) findViewCached(R.id.activity_find_audio_rv);
                        rv.setVisibility(View.VISIBLE);
                        LinearLayout linearLayout = (LinearLayout) findViewCached(R.id.activity_find_audio_no_file);
                        linearLayout.setVisibility(View.GONE);
                    }
                    TextView number = (TextView) findViewCached(R.id.activity_find_audio_number);
                    number.setText("(" + getAudioFiles().size() + ")");
                    break;
                }
                case 2: {
                    dismissLoadingDialog();
                    // An existing adapter already wraps audioGroups, which scanTask refilled in
                    // place, so a refresh is enough.
                    if (adapter == null) {
                        setAdapter2(new FindAudioActivity$handler$1$handleMessage$2(FindAudioActivity.this, getAudioGroups()));
                        RecyclerView recyclerView = (RecyclerView) findViewCached(R.id.activity_find_audio_rv);
                        recyclerView.setAdapter(adapter);
                    } else {
                        RecyclerView recyclerView = (RecyclerView) findViewCached(R.id.activity_find_audio_rv);
                        // RecyclerView throws IllegalStateException if an adapter is notified
                        // while a layout is being computed, so in that case the refresh is retried
                        // later through a posted task.
                        if (recyclerView.isComputingLayout()) {
                            // 如果正在计算，则 100ms 后再调用
                            View view = findViewCached(R.id.activity_find_audio_rv);
                            if (view != null) {
                                view.postDelayed(new NotifyAdapterTask(FindAudioActivity.this), 100L);
                            }
                        } else {
                            // 如果没有在计算，则直接调用
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                    }
                    TextView number;

                    if (getAudioGroups().size() > 0) {
                        RecyclerView rv = (RecyclerView) findViewCached(R.id.activity_find_audio_rv);
                        rv.setVisibility(View.VISIBLE);
                        LinearLayout ll = (LinearLayout) findViewCached(R.id.activity_find_audio_no_file);
                        ll.setVisibility(View.GONE);
                    } else {
                        TextView hint = (TextView) findViewCached(R.id.activity_find_audio_hint);
                        hint.setText("未发现相关音频");
                    }
                    number = (TextView) findViewCached(R.id.activity_find_audio_number);
                    number.setText("(" + getAudioFiles().size() + ")");
                    // This second dismiss uses a separate Handler, so removeCallbacksAndMessages
                    // on uiHandler in onDestroy does not cancel it.
                    Handler handler = new Handler();
                    handler.postDelayed(() -> dismissLoadingDialog(), 1000L);
                    break;
                }
                case 5:
                    // 文件扫描完成，在后台整理扫描结果
                    LogUtil.log("countRes size==" + getScannedFiles().size());
                    // Runs scanTask on the thread pool, so building beans and reading file sizes
                    // stay off the main thread.
                    ThreadPoolManager.getInstance().execute(getScanTask());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The cache has to exist before onCreate first calls findViewCached.
     */
    public FindAudioActivity() {
        super();
        viewCache = new LinkedHashMap();
    }

    public Map viewCache;

    /**
     * Views are cached by id; a lookup that finds nothing is not cached, so the next request calls
     * findViewById again and still returns null.
     */
    public View findViewCached(int id) {
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            } else {
                view = null;
            }
        }
        return view;
    }

    /**
     * Hides the progress bar and disposes loadDisposable only when it is set and not already
     * disposed; onDestroy calls this.
     */
    public final void releaseLoading() {
        ProgressBar progressBar = (ProgressBar) findViewCached(R.id.activity_find_audio_progress);
        progressBar.setVisibility(View.GONE);
        if (loadDisposable != null) {
            if (!loadDisposable.isDisposed()) {
                loadDisposable.dispose();
            }
        }
    }

    public final BaseQuickAdapter getAdapter() {
        return adapter;
    }

    public final List<AudioFileBean> getAudioFiles() {
        return audioFiles;
    }

    /**
     * The reference is swapped rather than copied, so the list a pass hands over becomes the one
     * the count and rows read.
     */
    public final void setAudioFiles(List<AudioFileBean> list) {
        Intrinsics.checkNotNullParameter(list, "<set-?>");
        audioFiles = list;
    }

    public final List<AudioFileBean2> getAudioGroups() {
        return audioGroups;
    }

    public final String getEnd() {
        return end;
    }

    public final List<String> getGroupDirs() {
        return groupDirs;
    }

    public final Handler getHandler() {
        return uiHandler;
    }

    public final ConcurrentLinkedQueue getScannedFiles() {
        return scannedFiles;
    }

    public final Runnable getScanTask() {
        return scanTask;
    }

    public final String getPageTitle() {
        return this.title;
    }

    public final String getType() {
        return this.type;
    }

    @Override
    public ActivityPresenter createPresenter() {
        return new ActivityPresenter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 30003 is the request code used when onCreate opens the all-files access settings. Coming
        // back without that access, or on a release below Android 11, closes the screen.
        if (requestCode == 30003) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    && Environment.isExternalStorageManager()) {
                File downDirAppName = new File(App.downDir);
                if (!downDirAppName.exists()) {
                    downDirAppName.mkdirs();
                }
                showLoadingDialog();
                loadAudioFiles();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_audio);
        // sScanning is false while this screen is alive and is set back to true in onDestroy.
        VideoFileUtils.sScanning = false;
        View statusView = findViewCached(R.id.layout_status_height);
        // Sizes the spacer view to the status bar height.
        statusView.getLayoutParams().height = CommonUtils.getStatusBarHeightFrom(this);
        // String.valueOf turns a missing extra into the text "null", so these fields are never
        // null but may hold that word.
        this.type = String.valueOf(this.getIntent().getStringExtra("type"));
        this.end = String.valueOf(this.getIntent().getStringExtra("end"));
        this.title = String.valueOf(this.getIntent().getStringExtra("title"));
        ImageView backView = (ImageView) findViewCached(R.id.activity_find_audio_back);
        backView.setOnClickListener(view -> onBackClicked(this, view));
        MobclickAgent.onEvent(this, "page_aduio_list");
        // The outer list gets a plain vertical layout manager; only the nested per-day lists use
        // the non-scrolling one.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        RecyclerView recyclerView = (RecyclerView) findViewCached(R.id.activity_find_audio_rv);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Android 11 及以上需要“所有文件访问权限”
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                showLoadingDialog();
                loadAudioFiles();
            } else {
                // If the settings screen cannot be opened, the error is only logged; nothing loads
                // and the screen stays open and empty.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                            && !Environment.isExternalStorageManager()) {
                        Intent intent =
                                new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                        Object[] args = new Object[] {this.getPackageName()};
                        // Builds a package: URI for this app, so the settings screen opens on this
                        // app's entry.
                        String uri = String.format("package:%s", Arrays.copyOf(args, args.length));
                        Intrinsics.checkNotNullExpressionValue(uri, "format(format, *args)");
                        intent.setData(Uri.parse(uri));
                        startActivityForResult(intent, 30003);
                    }
                } catch (Exception ex) {
                    LogUtil.log("requestPermission Exception: " + ex.getMessage());
                }
            }
        } else if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == 0) {
            showLoadingDialog();
            loadAudioFiles();
        } else {
            // A request is made only on Android 6 and up, and only while the stored
            // isCheckPermissions flag is false; otherwise nothing loads on this path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !prefs.getBoolean("isCheckPermissions", false)) {
                CommonUtils.requestPermissions(this, permissions);
            }
        }
    }

    @Override
    public void onDestroy() {
        // removeCallbacksAndMessages(null) drops every pending message and post on uiHandler,
        // including a scanTask swap not yet applied.
        super.onDestroy();
        releaseLoading();
        uiHandler.removeCallbacksAndMessages(null);
        VideoFileUtils.sScanning = true;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.log("进来了哦哦哦1");
        // Loading starts only for a result whose request code equals App.versionCode, while
        // PermissionManager is reset after every result.
        if (requestCode == App.versionCode) {
            boolean granted =
                    getPackageManager()
                                    .checkPermission(
                                            "android.permission.READ_EXTERNAL_STORAGE",
                                            getPackageName())
                            == 0;

            if (granted) {
                loadAudioFiles();
            }
        }
        PermissionManager.getInstance().reset();
    }

    public final void setAdapter2(BaseQuickAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Builds the first-pass loadRunnable and assigns scanTask; only loadRunnable is submitted
     * here. Both passes hand their results to uiHandler (message 1 for the first pass, message 2
     * for scanTask), so the views are only touched on the main thread.
     */
    public final void loadAudioFiles() {
        showLoadingDialog();
        setLoadingText("正在加载...");
        Runnable loadRunnable =
                new Runnable() {
                    @Override
                    public void run() {
                        // The file list is fetched outside the lock; only the rebuild of the
                        // shared lists holds audioGroups.
                        List files = CommonUtils.getAudioFile();
                        Intrinsics.checkNotNullExpressionValue(files, "getAudioFile()");
                        synchronized (getAudioGroups()) {
                        setAudioFiles(files);
                        // format labels each group by day. format2 gives a hyphenated day which,
                        // with the hyphens removed, becomes an eight-digit year-month-day number
                        // stored as the group's time, so later days give larger numbers.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
                        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
                        // 按修改时间从新到旧排序
                        CollectionUtils.sort(
                                getAudioFiles(),
                                (Comparator<AudioFileBean>) (first, second) ->
                                        Intrinsics.compare(second.getModfiedTime(), first.getModfiedTime()));
                        // The sort swaps its arguments: for times 100 and 200, compare(200, 100)
                        // returns 1, so the 200 file comes first. This keeps each day's files
                        // together and creates the groups newest day first.
                        getAudioGroups().clear();

                        // 按日期分组，每个日期只建一个分组
                        for (AudioFileBean bean : getAudioFiles()) {
                            AudioFileBean2 data = new AudioFileBean2();
                            // Because the stored labels end in '/' and toString wraps the list as
                            // "[label/, label/]", an existing day is found as a substring of that
                            // text.
                            String dirs = getGroupDirs().toString();
                            String date =
                                    DateFormatUtils.millis2String(bean.getModfiedTime(), format);
                            Intrinsics.checkNotNullExpressionValue(
                                    date, "millis2String(bean.modfiedTime,format)");
                            if (!StringExtensionsKt.contains$default(dirs, date, false, 2, null)) {
                                data.setData(DateFormatUtils.millis2String(bean.getModfiedTime(), format));
                                String day =
                                        DateFormatUtils.millis2String(bean.getModfiedTime(), format2);
                                Intrinsics.checkNotNullExpressionValue(
                                        day, "millis2String(bean.modfiedTime,format2)");
                                data.setTime(Long.parseLong(StringExtensionsKt.replace$default(day, "-", "", false, 4, null)));
                                data.setList(new ArrayList());
                                getGroupDirs().add(
                                        DateFormatUtils.millis2String(bean.getModfiedTime(), format) + '/');
                                getAudioGroups().add(data);
                            }

                            // Every group is checked against the file's label, so each file is
                            // added to its day's group; the work grows with files times groups.
                            for (AudioFileBean2 group : getAudioGroups()) {
                                if (Intrinsics.areEqual(
                                        group.getData(),
                                        DateFormatUtils.millis2String(bean.getModfiedTime(), format))) {
                                    group.getList().add(bean);
                                }
                            }
                        }

                        }
                        // Sent after the lock is released, so the main thread builds the adapter
                        // from finished lists.
                        Message message = new Message();
                        message.what = 1;
                        getHandler().sendMessage(message);
                    }
                };
        scanTask =
                new Runnable() {
                    @Override
                    public void run() {
                        // Beans and groups are built into local lists only, so the shared lists
                        // stay untouched until the swap posted below.
                        Iterable files = getScannedFiles();
                        List<AudioFileBean> scanFiles = new ArrayList<>();
                        List<AudioFileBean2> scanGroups = new ArrayList<>();
                        List<String> scanDirs = new ArrayList<>();

                        for (Object item : files) {
                            File file = (File) item;
                            AudioFileBean fileBean = new AudioFileBean();
                            fileBean.setFileName(file.getName());
                            fileBean.setModfiedTime(file.lastModified());
                            fileBean.setPath(file.getAbsolutePath());
                            fileBean.setSize(FileSizeUtil.getFileSize(file.getAbsolutePath()));
                            scanFiles.add(fileBean);
                        }

                        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
                        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
                        // 按修改时间从新到旧排序
                        CollectionUtils.sort(
                                scanFiles,
                                (Comparator<AudioFileBean>) (first, second) ->
                                        Intrinsics.compare(second.getModfiedTime(), first.getModfiedTime()));
                        // scanDirs starts empty, so days from an earlier pass are not treated as
                        // already having a group.

                        // 按日期分组，每个日期只建一个分组
                        for (AudioFileBean bean : scanFiles) {
                            AudioFileBean2 data = new AudioFileBean2();
                            String dirs = scanDirs.toString();
                            String date =
                                    DateFormatUtils.millis2String(bean.getModfiedTime(), format);
                            Intrinsics.checkNotNullExpressionValue(
                                    date, "millis2String(bean.modfiedTime,format)");
                            if (!StringExtensionsKt.contains$default(dirs, date, false, 2, null)) {
                                data.setData(DateFormatUtils.millis2String(bean.getModfiedTime(), format));
                                String day =
                                        DateFormatUtils.millis2String(bean.getModfiedTime(), format2);
                                Intrinsics.checkNotNullExpressionValue(
                                        day, "millis2String(bean.modfiedTime,format2)");
                                data.setTime(Long.parseLong(StringExtensionsKt.replace$default(day, "-", "", false, 4, null)));
                                data.setList(new ArrayList());
                                scanDirs
                                        .add(DateFormatUtils.millis2String(bean.getModfiedTime(), format) + '/');
                                scanGroups.add(data);
                            }

                            for (AudioFileBean2 group : scanGroups) {
                                if (Intrinsics.areEqual(
                                        group.getData(),
                                        DateFormatUtils.millis2String(bean.getModfiedTime(), format))) {
                                    group.getList().add(bean);
                                }
                            }
                        }

                        // The swap runs in one main-thread step under the same lock as the first
                        // pass. audioGroups and groupDirs are refilled in place because the
                        // adapters hold those list objects, while audioFiles is replaced.
                        uiHandler.post(() -> {
                            synchronized (getAudioGroups()) {
                                setAudioFiles(scanFiles);
                                getAudioGroups().clear();
                                getAudioGroups().addAll(scanGroups);
                                getGroupDirs().clear();
                                getGroupDirs().addAll(scanDirs);
                            }
                            // Because this code runs inside a post, message 2 is queued behind it
                            // and is not handled inline.
                            Message message = new Message();
                            message.what = 2;
                            getHandler().sendMessage(message);
                        });
                    }
                };
        ThreadPoolManager.getInstance().execute(loadRunnable);
    }

    /**
     * Static back-button handler called by the lambda in onCreate; it only finishes the activity.
     */
    public static final void onBackClicked(FindAudioActivity activity, View item) {
        activity.finish();
    }
}

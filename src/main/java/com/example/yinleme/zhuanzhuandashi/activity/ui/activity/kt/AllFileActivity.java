/*
 * Browses device storage from the SD card root, listing folders and the files whose names match
 * the endings for the requested type, and sends a tapped file on to the screen for that type.
 * onCreate reads the type, title and mode flags from the launch intent and builds the list. Folder
 * taps, the back arrow and onBackPressed each re-list rootFile into allFiles, then build showFiles
 * through filterFilesByType and sortFiles. A file tap checks size limits and, on most routes,
 * opens the file as a PDF with verifyPassword; a password error opens showPwdDialog, whose OK
 * button repeats the routing with the typed password.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.yinleme.ysds.R;
import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean;
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider;
import com.google.gson.Gson;
import com.itextpdf.text.pdf.PdfReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityPresenter;
import unnamed.CollectionUtils;
import kotlin.text.Charsets;
import unnamed.DensityUtils;
import unnamed.FileSizeUtil;
import unnamed.FileTypeHelper;
import unnamed.ImageLoader2;
import kotlin.jvm.internal.Intrinsics;
import unnamed.CommonUtils;
import unnamed.SdCardUtils;
import unnamed.StringExtensionsKt;
import unnamed.ToastUtils;

public final class AllFileActivity extends BaseActivity<ActivityPresenter> {
    /**
     * Every entry of the directory now shown, before filtering; replaced on each navigation with
     * CollectionUtils.toList of rootFile.listFiles().
     */
    public List<File> allFiles = new ArrayList();
    /**
     * The filtered subset of allFiles that the adapter displays. After a folder tap or a step up
     * it is rebuilt, sorted, and handed to the adapter with setNewData.
     */
    public List<File> showFiles = new ArrayList();
    /**
     * Built once in onCreate. Its convert step binds each row's name and icon and installs that
     * row's click routing.
     */
    public BaseQuickAdapter<File, BaseViewHolder> adapter;
    /**
     * Directory whose children are listed. When its absolute path equals the SD card root path,
     * both back actions finish the activity instead of moving up.
     */
    public File rootFile;
    /**
     * Absolute path of rootFile, mirrored in the path TextView each time the directory changes.
     */
    public String currentPath = "";
    /**
     * Route key from the "type" extra. It selects the name endings kept by filterFilesByType and
     * the screen a tapped file is sent to.
     */
    public String fileType = "";
    /**
     * The "title" extra. It is forwarded to the next screen and compared with fixed titles that
     * relax the size limits.
     */
    public String fileTitle = "";
    /**
     * isMerge extra: any tapped file is opened as a PDF and then returned or passed on as a single
     * path, skipping the type routes.
     */
    public boolean mergeMode;
    /**
     * isFileMerge extra: read through getFileMerge. When set, a tapped file skips every type route
     * and goes out as a one-element JSON list of paths.
     */
    public boolean fileMergeMode;
    /**
     * isFrish extra: in either merge mode it starts the merge screen; when false, the path goes
     * back to the caller through setResult.
     */
    public boolean frishMode;
    /**
     * Cleared in onDestroy; the handleMessage of MessageHandler only reads msg.what.
     */
    public final Handler handler = new MessageHandler();
    /**
     * Whether the password field shows plain text. Every showPwdDialog call sets it to false, so
     * the first eye tap always unmasks.
     */
    public boolean passwordVisible;
    /**
     * Eye icon drawable built from eyeBitmap by applyEyeToggle. The dismiss listener clears its
     * callback before the bitmap is recycled.
     */
    public BitmapDrawable eyeDrawable;
    /**
     * Decoded anew on every eye tap. It is recycled and set to null when the password dialog is
     * dismissed.
     */
    public Bitmap eyeBitmap;
    /**
     * Created on first use and then reused. Each showPwdDialog call sets a new content view and
     * new listeners on the same dialog.
     */
    public AlertDialog pwdDialog;
    /**
     * Created on first use and reused like pwdDialog. The pdfdecode route shows it when the PDF
     * opens with an empty password.
     */
    public AlertDialog noPwdDialog;
    /**
     * View id to View cache filled by findCachedView; the keys are boxed Integer ids.
     */
    public Map viewCache = new LinkedHashMap();

    /**
     * Decodes the requested eye resource into eyeBitmap and wraps it in eyeDrawable, which the
     * caller then puts on the ImageView. It also switches the EditText between plain and masked
     * text by swapping its transformation method.
     */
    public final void applyEyeToggle(int drawableRes, TransformationMethod method, EditText edit) {
        this.eyeBitmap = BitmapFactory.decodeResource(this.getResources(), drawableRes);
        this.eyeDrawable = new BitmapDrawable(this.getResources(), this.eyeBitmap);
        edit.setTransformationMethod(method);
    }

    /**
     * Orders the files by the pinyin of the first character of each name. The order is descending
     * when sortDesc equals App.sortTypeDesc and ascending for any other value. The method returns
     * the same list object it was given, not a copy.
     */
    public final List<File> sortFiles(List<File> oldList, int sortDesc) {
        if (sortDesc == App.sortTypeDesc) {
            CollectionUtils.sort(oldList, (Comparator<File>) (f1, f2) -> AllFileActivity.compareNamesPinyinDesc(f1, f2));
        } else {
            CollectionUtils.sort(oldList, (Comparator<File>) (f1, f2) -> AllFileActivity.compareNamesPinyinAsc(f1, f2));
        }
        return oldList;
    }

    // Compares the pinyin of the first character of the names, second file against first.
    private static int compareNamesPinyinDesc(File f1, File f2) {
        // substring(0, 1) throws on an empty name. Only the first character counts, so "ab" and
        // "az" compare equal and their relative order is left to CollectionUtils.sort.
        String first2 = f2.getName().substring(0, 1);
        String pinyin2 = CommonUtils.getPingYin(first2);
        String first1 = f1.getName().substring(0, 1);
        String pinyin1 = CommonUtils.getPingYin(first1);
        return pinyin2.compareTo(pinyin1);
    }

    // Compares the pinyin of the first character of the names, first file against second.
    private static int compareNamesPinyinAsc(File f1, File f2) {
        // Same first-character rule as the descending comparator, so for example "apple" and
        // "avocado" tie here too.
        String first1 = f1.getName().substring(0, 1);
        String pinyin1 = CommonUtils.getPingYin(first1);
        String first2 = f2.getName().substring(0, 1);
        String pinyin2 = CommonUtils.getPingYin(first2);
        // The operands are in the opposite order to compareNamesPinyinDesc. A negative result here
        // places f1 before f2, which gives ascending order.
        return pinyin1.compareTo(pinyin2);
    }

    /**
     * Supplies the ActivityPresenter instance that BaseActivity is typed on.
     */
    @Override
    public ActivityPresenter createPresenter() {
        return new ActivityPresenter();
    }

    /**
     * Sets up the screen in a fixed order: layout, status-bar spacer, intent extras, list styling
     * and the back arrow. It then lists the SD card root and builds the adapter that owns all file
     * routing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        File[] files;
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_all_file);
        // Sets the spacer view's height to the status bar height, so the content below it sits
        // under the status bar.
        this.findCachedView(R.id.layout_status_height).getLayoutParams().height = CommonUtils.getStatusBarHeightFrom(this);

        // String.valueOf turns a missing extra into the text "null". That value matches no route
        // name and then falls through the type chain to the default screen.
        this.fileType = String.valueOf(this.getIntent().getStringExtra("type"));
        this.fileTitle = String.valueOf(this.getIntent().getStringExtra("title"));
        // A missing flag defaults to false, so a plain launch routes each tapped file by fileType
        // alone.
        this.mergeMode = this.getIntent().getBooleanExtra("isMerge", false);
        this.frishMode = this.getIntent().getBooleanExtra("isFrish", false);
        this.fileMergeMode = this.getIntent().getBooleanExtra("isFileMerge", false);
        ((TextView)this.findCachedView(R.id.activity_all_file_path)).setSelected(true);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        ((RecyclerView)this.findCachedView(R.id.activity_all_file_rv)).setLayoutManager(manager);
        RecyclerView view = (RecyclerView)this.findCachedView(R.id.activity_all_file_rv);
        // The row divider is 1 dp, converted to pixels by DensityUtils.dp2px, and drawn in the
        // R.color.theme_bg colour.
        int dividerSize = DensityUtils.dp2px(1.0F);
        int colorRes = R.color.theme_bg;
        int color = ContextCompat.getColor(this, colorRes);
        RecyclerView.ItemDecoration decoration = new MyRecyclerViewDivider(this, 0, dividerSize, color);
        view.addItemDecoration(decoration);
        ((ImageView)this.findCachedView(R.id.activity_all_file_back)).setOnClickListener((v) -> {
            // Same steps as onBackPressed. At the SD card root the screen closes; otherwise
            // rootFile moves to its parent and the list is reloaded. areEqual also copes with a
            // null rootFile by comparing null with the root path.
            if(Intrinsics.areEqual(this.rootFile != null ? this.rootFile.getAbsolutePath() : null, SdCardUtils.getSDCardPathByEnvironment())) {
                this.finish();
            } else {
                String parentPath = null;
                if(this.rootFile != null) {
                    File parentFile = this.rootFile.getParentFile();
                    if(parentFile != null) {
                        parentPath = parentFile.getAbsolutePath();
                    }
                }

                // checkNotNull throws when rootFile has no parent. Stepping up therefore relies on
                // the SD card root check above stopping the walk first.
                Intrinsics.checkNotNull(parentPath);
                this.currentPath = parentPath;
                ((TextView)this.findCachedView(R.id.activity_all_file_path)).setText(this.currentPath);
                this.rootFile = new File(this.currentPath);
                // listFiles returns null for a path that cannot be listed; the list then holds
                // whatever CollectionUtils.toList makes of that.
                File[] children = this.rootFile.listFiles();
                this.allFiles = CollectionUtils.toList(children);
                this.showFiles = this.sortFiles(this.filterFilesByType(this.allFiles), App.sortType);
                // 0 is View.VISIBLE and 8 is View.GONE. The views switch only when the parent has
                // entries, so an empty result leaves both views as they were.
                if(this.showFiles.size() > 0) {
                    ((RecyclerView)this.findCachedView(R.id.activity_all_file_rv)).setVisibility(0);
                    ((LinearLayout)this.findCachedView(R.id.activity_all_file_text)).setVisibility(8);
                }

                // Passes the newly built showFiles to the adapter, which then shows the parent's
                // contents.
                if(this.adapter != null) {
                    this.adapter.setNewData(this.showFiles);
                }
            }

        });
        // The browse starts at the SD card root, the same path the back actions treat as the place
        // to stop.
        this.currentPath = SdCardUtils.getSDCardPathByEnvironment();
        ((TextView)this.findCachedView(R.id.activity_all_file_path)).setText(this.currentPath);
        File sdRoot = new File(this.currentPath);
        this.rootFile = sdRoot;
        files = sdRoot.listFiles();
        this.allFiles = CollectionUtils.toList(files);
        // Filtering happens before the visibility check and sorting after it. The adapter below
        // receives this same showFiles list object.
        this.showFiles = this.filterFilesByType(this.allFiles);
        if(this.showFiles.size() > 0) {
            ((RecyclerView)this.findCachedView(R.id.activity_all_file_rv)).setVisibility(0);
            ((LinearLayout)this.findCachedView(R.id.activity_all_file_text)).setVisibility(8);
        }

        // The returned list is not reassigned because sortFiles hands back the very list it was
        // given.
        this.sortFiles(this.showFiles, App.sortType);
        List<File> data = this.showFiles;
        // Uses the item_all_files_list layout. convert runs each time a row is bound, so that
        // row's click listener is replaced with one capturing its current File.
        this.adapter = new BaseQuickAdapter<File, BaseViewHolder>(R.layout.item_all_files_list, data) {
            // Binds the name and the icon, then attaches the click handler that either opens a
            // folder or routes a file.
            @Override
            protected void convert(BaseViewHolder helper, File item) {
                if(helper != null) {
                    helper.setText(R.id.item_all_files_list_name, item != null ? item.getName() : null);
                }

                ImageView imageView = helper != null ? (ImageView)helper.getView(R.id.item_all_files_list_image) : null;
                // checkNotNull on the boxed result makes a null item fail at once rather than
                // being drawn as a file.
                Boolean itemIsDirectory = item != null ? item.isDirectory() : null;
                Intrinsics.checkNotNull(itemIsDirectory);
                // A folder gets the wenjianjia drawable; a file gets FileTypeHelper's icon for the
                // type CommonUtils.getFileType finds in its name. ImageLoader2 also receives
                // R.drawable.weizhi.
                ImageLoader2.load(itemIsDirectory ? ContextCompat.getDrawable(AllFileActivity.this, R.drawable.wenjianjia) : FileTypeHelper.getInstance().getFileIcon(AllFileActivity.this, CommonUtils.getFileType(item != null ? item.getName() : null), 1), imageView, R.drawable.weizhi);
                if(helper != null) {
                    View itemView = helper.itemView;
                    if(itemView != null) {
                        AllFileActivity activity = AllFileActivity.this;
                        // A folder tap opens that folder in place. A file tap runs two size gates
                        // and then a routing chain keyed on fileMergeMode, mergeMode and fileType.
                        // Each route ends the activity, shows a dialog or shows a toast.
                        itemView.setOnClickListener((v) -> {
                            Boolean isDirectory = item != null ? item.isDirectory() : null;
                            Intrinsics.checkNotNull(isDirectory);
                            if(isDirectory) {
                                // The path, rootFile and the path text are updated before the
                                // folder is listed, because the listing reads the new rootFile.
                                String path = item != null ? item.getAbsolutePath() : null;
                                Intrinsics.checkNotNull(path);
                                activity.setCurrentPath(path);
                                activity.setRootFile(item);
                                ((TextView)activity.findCachedView(R.id.activity_all_file_path)).setText(activity.getCurrentPath());
                                File root = activity.getRootFile();
                                Intrinsics.checkNotNull(root);
                                File[] children = root.listFiles();
                                activity.setAllFiles(CollectionUtils.toList(children));
                                List<File> list = activity.filterFilesByType(activity.getAllFiles());
                                activity.setShowFiles(activity.sortFiles(list, App.sortType));
                                // Unlike the back actions, an empty folder hides the list and
                                // shows the empty-text layout. In that case the adapter keeps its
                                // previous data.
                                if(activity.getShowFiles().size() > 0) {
                                    BaseQuickAdapter currentAdapter = activity.getAdapter();
                                    if(currentAdapter != null) {
                                        currentAdapter.setNewData(activity.getShowFiles());
                                    }
                                } else {
                                    ((RecyclerView)activity.findCachedView(R.id.activity_all_file_rv)).setVisibility(8);
                                    ((LinearLayout)activity.findCachedView(R.id.activity_all_file_text)).setVisibility(0);
                                }
                            } else {
                                // Gathers the path, name, modification time and size that later
                                // routes serialise with Gson under "data".
                                FileInForBean bean = new FileInForBean();
                                bean.setPath(item != null ? item.getAbsolutePath() : null);
                                bean.setName(item != null ? item.getName() : null);
                                // File.lastModified is milliseconds since the epoch and is 0 for a
                                // file that no longer exists.
                                Long lastModified = item != null ? item.lastModified() : null;
                                Intrinsics.checkNotNull(lastModified);
                                bean.setTime(lastModified);
                                bean.setSize(FileSizeUtil.getFileSize(item.getAbsolutePath()));
                                bean.setOrigin("");
                                // 104857600 bytes is 100 × 1024 × 1024, i.e. 100 MB. A bigger file
                                // is refused with the hint dialog and the picker stays open,
                                // unless the title is one of the five listed here. Example: a 150
                                // MB file under any other title stops here.
                                if(FileSizeUtil.getFileSize(bean.getPath()) > 104857600L && !Intrinsics.areEqual(activity.getFileTitle(), "文档阅读") && !Intrinsics.areEqual(activity.getFileTitle(), "解压文件") && !Intrinsics.areEqual(activity.getFileTitle(), "ZIP压缩") && !Intrinsics.areEqual(activity.getFileTitle(), "图片压缩") && !Intrinsics.areEqual(activity.getFileTitle(), "视频压缩")) {
                                    activity.showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null);
                                    return;
                                }

                                // Routing goes on when App.payStatus is "1", when the file is at
                                // most 100 MB, or when the title is one of those listed. Otherwise
                                // control drops to the hint dialog at the end.
                                if(Intrinsics.areEqual(App.payStatus, "1") || FileSizeUtil.getFileSize(bean.getPath()) <= 104857600L || Intrinsics.areEqual(activity.getFileTitle(), "文档阅读") || Intrinsics.areEqual(activity.getFileTitle(), "解压文件") || Intrinsics.areEqual(activity.getFileTitle(), "ZIP解压") || Intrinsics.areEqual(activity.getFileTitle(), "图片压缩") || Intrinsics.areEqual(activity.getFileTitle(), "视频压缩")) {
                                    // A VIP user's limit is App.quota megabytes in bytes,
                                    // e.g. 50 gives 50 × 1024 × 1024 = 52,428,800. Over it, under
                                    // a title not listed here, the size dialog replaces any route.
                                    if(Intrinsics.areEqual(App.payStatus, "1") && FileSizeUtil.getFileSize(bean.getPath()) > App.quota * 1024 * 1024 && !Intrinsics.areEqual(activity.getFileTitle(), "文档阅读") && !Intrinsics.areEqual(activity.getFileTitle(), "解压文件") && !Intrinsics.areEqual(activity.getFileTitle(), "ZIP解压") && !Intrinsics.areEqual(activity.getFileTitle(), "图片压缩") && !Intrinsics.areEqual(activity.getFileTitle(), "视频压缩")) {
                                        // Hands showFileSizeDialog the size in bytes and stops,
                                        // without finishing the activity.
                                        activity.showFileSizeDialog(FileSizeUtil.getFileSize(bean.getPath()));
                                        return;
                                    }

                                    // fileMergeMode takes priority over every other mode. When it
                                    // is set, control skips straight to the list-of-paths branch
                                    // at the end.
                                    if(!activity.getFileMerge()) {
                                        // In merge mode any file is opened as a PDF first. Only a
                                        // failure whose message contains "password" opens the
                                        // password dialog; any other failure shows a toast.
                                        if(activity.getMergeMode()) {
                                            try {
                                                // An empty password opens an unprotected PDF. A
                                                // protected one throws, and the catch below looks
                                                // for "password" in the message.
                                                activity.verifyPassword(bean.getPath(), "");
                                                Intent intent;
                                                // When frishMode is false, the path and an empty pwd
                                                // go back to the caller with result code -1,
                                                // Activity.RESULT_OK.
                                                if(activity.getFrishMode()) {
                                                    intent = new Intent(activity, PdfMergeActivity.class);
                                                    intent.putExtra("type", activity.getFileType2());
                                                    intent.putExtra("title", activity.getFileTitle());
                                                    intent.putExtra("path", bean.getPath());
                                                    intent.putExtra("pwd", "");
                                                    activity.startActivity(intent);
                                                } else {
                                                    intent = new Intent();
                                                    intent.putExtra("path", bean.getPath());
                                                    intent.putExtra("pwd", "");
                                                    activity.setResult(-1, intent);
                                                }

                                                // Runs on both branches, so after a successful open
                                                // the picker always closes, whether it started the
                                                // merge screen or returned a result.
                                                activity.finish();
                                            } catch (Exception e) {
                                                // getMessage may be null. String.valueOf turns it
                                                // into "null", which lacks "password" and so leads
                                                // to the toast.
                                                if(StringExtensionsKt.contains$default(String.valueOf(e.getMessage()), "password", false, 2, (Object)null)) {
                                                    activity.showPwdDialog(bean);
                                                } else {
                                                    ToastUtils.show("解析pdf文件失败!");
                                                }
                                            }

                                            return;
                                        }

                                        // With fileread, a PDF is checked for a password before
                                        // the web view screen starts; any other file goes there at
                                        // once with an empty password.
                                        if(Intrinsics.areEqual(activity.getFileType2(), "fileread")) {
                                            String str = CommonUtils.getFileType(bean.getPath());
                                            // Upper-casing lets "pdf", "Pdf" and "PDF" all pass.
                                            // The test checks for a substring, so any type string
                                            // containing PDF counts.
                                            str = str.toUpperCase();
                                            if(StringExtensionsKt.contains$default(str, "PDF", false, 2, (Object)null)) {
                                                try {
                                                    activity.verifyPassword(bean.getPath(), "");
                                                    Intent intent = new Intent(activity, TbsWebviewActivity.class);
                                                    intent.putExtra("path", bean.getPath());
                                                    intent.putExtra("password", "");
                                                    intent.putExtra("title", activity.getFileTitle());
                                                    activity.startActivity(intent);
                                                    activity.finish();
                                                } catch (Exception e) {
                                                    // Here only a password failure gets a response. Any
                                                    // other exception shows nothing and leaves the
                                                    // picker open.
                                                    if(StringExtensionsKt.contains$default(String.valueOf(e.getMessage()), "password", false, 2, (Object)null)) {
                                                        activity.showPwdDialog(bean);
                                                    }
                                                }

                                                return;
                                            }

                                            // A non-PDF file is opened with no password check.
                                            Intent intent = new Intent(activity, TbsWebviewActivity.class);
                                            intent.putExtra("path", bean.getPath());
                                            intent.putExtra("password", "");
                                            intent.putExtra("title", activity.getFileTitle());
                                            activity.startActivity(intent);
                                            activity.finish();
                                            return;
                                        }

                                        // This outer test keeps pdftoimage, pdfgetimage and
                                        // pdfrotate out of the nested chain. Those three fall
                                        // through to the password-checked PdfToImageActivity start
                                        // at the end of the chain.
                                        if(!Intrinsics.areEqual(activity.getFileType2(), "pdftoimage") && !Intrinsics.areEqual(activity.getFileType2(), "pdfgetimage") && !Intrinsics.areEqual(activity.getFileType2(), "pdfrotate")) {
                                            // wordtoimage, ppttoimage and exceltoimage skip this
                                            // block and reach PdfToImageActivity without a
                                            // password check.
                                            if(!Intrinsics.areEqual(activity.getFileType2(), "wordtoimage") && !Intrinsics.areEqual(activity.getFileType2(), "ppttoimage") && !Intrinsics.areEqual(activity.getFileType2(), "exceltoimage")) {
                                                // pdfcompress opens the PDF first. The other
                                                // compress types reach PdfCompressActivity further
                                                // down without that check.
                                                if(Intrinsics.areEqual(activity.getFileType2(), "pdfcompress")) {
                                                    try {
                                                        activity.verifyPassword(item.getPath(), "");
                                                        Intent intent = new Intent(activity, PdfCompressActivity.class);
                                                        intent.putExtra("data", (new Gson()).toJson(bean));
                                                        intent.putExtra("password", "");
                                                        intent.putExtra("type", activity.getFileType2());
                                                        intent.putExtra("title", activity.getFileTitle());
                                                        activity.startActivity(intent);
                                                        activity.finish();
                                                    } catch (Exception e) {
                                                        if(StringExtensionsKt.contains$default(String.valueOf(e.getMessage()), "password", false, 2, (Object)null)) {
                                                            activity.showPwdDialog(bean);
                                                        }
                                                    }

                                                    return;
                                                }

                                                // videocompress, wordcompress and pptcompress skip
                                                // this block and start PdfCompressActivity directly
                                                // with an empty password.
                                                if(!Intrinsics.areEqual(activity.getFileType2(), "videocompress") && !Intrinsics.areEqual(activity.getFileType2(), "wordcompress") && !Intrinsics.areEqual(activity.getFileType2(), "pptcompress")) {
                                                    // pdfsplit, pdfsign and pdfdecode each open the PDF
                                                    // before doing anything. As in the other routes,
                                                    // only a failure mentioning "password" gets a
                                                    // response.
                                                    if(Intrinsics.areEqual(activity.getFileType2(), "pdfsplit")) {
                                                        try {
                                                            activity.verifyPassword(item.getPath(), "");
                                                            Intent intent = new Intent(activity, PdfSplitActivity.class);
                                                            intent.putExtra("data", (new Gson()).toJson(bean));
                                                            intent.putExtra("password", "");
                                                            intent.putExtra("type", activity.getFileType2());
                                                            intent.putExtra("title", activity.getFileTitle());
                                                            activity.startActivity(intent);
                                                            activity.finish();
                                                        } catch (Exception e) {
                                                            if(StringExtensionsKt.contains$default(String.valueOf(e.getMessage()), "password", false, 2, (Object)null)) {
                                                                activity.showPwdDialog(bean);
                                                            }
                                                        }

                                                        return;
                                                    }

                                                    if(Intrinsics.areEqual(activity.getFileType2(), "pdfsign")) {
                                                        try {
                                                            activity.verifyPassword(item.getPath(), "");
                                                            Intent intent = new Intent(activity, PdfSignActivity.class);
                                                            intent.putExtra("data", (new Gson()).toJson(bean));
                                                            intent.putExtra("password", "");
                                                            intent.putExtra("title", activity.getFileTitle());
                                                            intent.putExtra("type", activity.getFileType2());
                                                            activity.startActivity(intent);
                                                            // Only this route dismisses the loading dialog, and
                                                            // it does so on both the success and the failure
                                                            // path.
                                                            activity.dismissLoadingDialog();
                                                            activity.finish();
                                                        } catch (Exception e) {
                                                            activity.dismissLoadingDialog();
                                                            if(StringExtensionsKt.contains$default(String.valueOf(e.getMessage()), "password", false, 2, (Object)null)) {
                                                                activity.showPwdDialog(bean);
                                                            }
                                                        }

                                                        return;
                                                    }

                                                    if(Intrinsics.areEqual(activity.getFileType2(), "pdfdecode")) {
                                                        try {
                                                            activity.verifyPassword(item.getPath(), "");
                                                            // A PDF that opens with an empty password shows the
                                                            // no-password hint and the picker stays open. A
                                                            // protected one shows showPwdDialog, whose OK button
                                                            // routes pdfdecode to PdfToWordActivity, its
                                                            // fallback branch.
                                                            activity.showNoPwdHintDialog();
                                                        } catch (Exception e) {
                                                            if(StringExtensionsKt.contains$default(String.valueOf(e.getMessage()), "password", false, 2, (Object)null)) {
                                                                activity.showPwdDialog(bean);
                                                            }
                                                        }

                                                        return;
                                                    }

                                                    // cadtoimage and cadversion skip this block and
                                                    // start CadToImageActivity without a password check.
                                                    if(!Intrinsics.areEqual(activity.getFileType2(), "cadtoimage") && !Intrinsics.areEqual(activity.getFileType2(), "cadversion")) {
                                                        if(Intrinsics.areEqual(activity.getFileType2(), "filepack")) {
                                                            // filepack wraps the single bean in a list, so
                                                            // ZipFileActivity always receives a JSON array, here
                                                            // of length one. No PDF check is made.
                                                            List<FileInForBean> beans = new ArrayList<>();
                                                            beans.add(bean);
                                                            Intent intent = new Intent(activity, ZipFileActivity.class);
                                                            intent.putExtra("data", (new Gson()).toJson(beans));
                                                            intent.putExtra("title", activity.getFileTitle());
                                                            intent.putExtra("type", activity.getFileType2());
                                                            activity.startActivity(intent);
                                                            activity.finish();
                                                            return;
                                                        }

                                                        // Every other type ends up at PdfToWordActivity.
                                                        // Only files whose type contains PDF are
                                                        // password-checked first.
                                                        String str = CommonUtils.getFileType(item.getPath());
                                                        str = str.toUpperCase();
                                                        if(StringExtensionsKt.contains$default(str, "PDF", false, 2, (Object)null)) {
                                                            try {
                                                                activity.verifyPassword(bean.getPath(), "");
                                                                Intent intent = new Intent(activity, PdfToWordActivity.class);
                                                                intent.putExtra("data", (new Gson()).toJson(bean));
                                                                intent.putExtra("password", "");
                                                                intent.putExtra("title", activity.getFileTitle());
                                                                intent.putExtra("type", activity.getFileType2());
                                                                activity.startActivity(intent);
                                                                activity.finish();
                                                            } catch (Exception e) {
                                                                if(StringExtensionsKt.contains$default(String.valueOf(e.getMessage()), "password", false, 2, (Object)null)) {
                                                                    activity.showPwdDialog(bean);
                                                                }
                                                            }

                                                            return;
                                                        }

                                                        // Under the 解压文件 title, a file that FileTypeHelper
                                                        // reports as an archive extension is stopped with a
                                                        // toast instead of being routed.
                                                        if(Intrinsics.areEqual(activity.getFileTitle(), "解压文件") && FileTypeHelper.getInstance().isArchiveExtension(CommonUtils.getFileType(bean.getPath()))) {
                                                            ToastUtils.show("该文件不支持解压!");
                                                            return;
                                                        }

                                                        // The default destination for any type not matched
                                                        // above, sent with an empty password.
                                                        Intent intent = new Intent(activity, PdfToWordActivity.class);
                                                        intent.putExtra("data", (new Gson()).toJson(bean));
                                                        intent.putExtra("password", "");
                                                        intent.putExtra("title", activity.getFileTitle());
                                                        intent.putExtra("type", activity.getFileType2());
                                                        activity.startActivity(intent);
                                                        activity.finish();
                                                        return;
                                                    }

                                                    // Shared by cadtoimage and cadversion; fileType
                                                    // passes the exact route on to CadToImageActivity.
                                                    Intent intent = new Intent(activity, CadToImageActivity.class);
                                                    intent.putExtra("data", (new Gson()).toJson(bean));
                                                    intent.putExtra("password", "");
                                                    intent.putExtra("type", activity.getFileType2());
                                                    intent.putExtra("title", activity.getFileTitle());
                                                    activity.startActivity(intent);
                                                    activity.finish();
                                                    return;
                                                }

                                                // Shared by videocompress, wordcompress and
                                                // pptcompress.
                                                Intent intent = new Intent(activity, PdfCompressActivity.class);
                                                intent.putExtra("data", (new Gson()).toJson(bean));
                                                intent.putExtra("password", "");
                                                intent.putExtra("type", activity.getFileType2());
                                                intent.putExtra("title", activity.getFileTitle());
                                                activity.startActivity(intent);
                                                activity.finish();
                                                return;
                                            }

                                            // Shared by wordtoimage, ppttoimage and exceltoimage,
                                            // none of which is opened as a PDF first.
                                            Intent intent = new Intent(activity, PdfToImageActivity.class);
                                            intent.putExtra("data", (new Gson()).toJson(bean));
                                            intent.putExtra("password", "");
                                            intent.putExtra("type", activity.getFileType2());
                                            intent.putExtra("title", activity.getFileTitle());
                                            activity.startActivity(intent);
                                            activity.finish();
                                            return;
                                        }

                                        // Reached for pdftoimage, pdfgetimage and pdfrotate. The
                                        // PDF must open before PdfToImageActivity starts.
                                        try {
                                            activity.verifyPassword(item.getPath(), "");
                                            Intent intent = new Intent(activity, PdfToImageActivity.class);
                                            intent.putExtra("data", (new Gson()).toJson(bean));
                                            intent.putExtra("password", "");
                                            intent.putExtra("title", activity.getFileTitle());
                                            intent.putExtra("type", activity.getFileType2());
                                            activity.startActivity(intent);
                                            activity.finish();
                                        } catch (Exception e) {
                                            if(StringExtensionsKt.contains$default(String.valueOf(e.getMessage()), "password", false, 2, (Object)null)) {
                                                activity.showPwdDialog(bean);
                                            }
                                        }

                                        return;
                                    }

                                    // File-merge hand-off: no PDF check is made, and the absolute
                                    // path goes out as a one-element JSON array under "path" with
                                    // an empty pwd. For example, the file /a/b.docx is sent as
                                    // ["/a/b.docx"].
                                    List<String> paths = new ArrayList<>();
                                    String absolutePath = item.getAbsolutePath();
                                    paths.add(absolutePath);
                                    String pathsJson = (new Gson()).toJson(paths);
                                    Intent intent;
                                    // Mirrors the single-path merge branch: frishMode starts
                                    // MergeFileActivity, otherwise the JSON goes back as the
                                    // activity result.
                                    if(activity.getFrishMode()) {
                                        intent = new Intent(activity, MergeFileActivity.class);
                                        intent.putExtra("type", activity.getFileType2());
                                        intent.putExtra("title", activity.getFileTitle());
                                        intent.putExtra("path", pathsJson);
                                        intent.putExtra("pwd", "");
                                        activity.startActivity(intent);
                                    } else {
                                        intent = new Intent();
                                        intent.putExtra("path", pathsJson);
                                        intent.putExtra("pwd", "");
                                        activity.setResult(-1, intent);
                                    }

                                    // Finishing is what delivers the result set above to the
                                    // caller.
                                    activity.finish();
                                    return;
                                }

                                // Reached when none of the conditions in the routing gate held;
                                // the picker stays open.
                                activity.showHintDialog("您的文件大小已超过100M,<br />请选择其他文件。", null, null);
                            }

                        });
                    }
                }

            }
        };
        ((RecyclerView)this.findCachedView(R.id.activity_all_file_rv)).setAdapter(this.adapter);
    }

    /**
     * System back follows the same rule as the on-screen arrow. super.onBackPressed is never
     * called, so below the SD card root each press moves up one folder instead of closing.
     */
    @Override
    public void onBackPressed() {
        if(Intrinsics.areEqual(rootFile != null ? rootFile.getAbsolutePath() : null, SdCardUtils.getSDCardPathByEnvironment())) {
            this.finish();
        } else {
            String parentPath = null;
            if(rootFile != null) {
                File parentFile = rootFile.getParentFile();
                if(parentFile != null) {
                    parentPath = parentFile.getAbsolutePath();
                }
            }
            // There must be a parent path here; the root check above is what ends the walk upward.
            Intrinsics.checkNotNull(parentPath);
            currentPath = parentPath;
            ((TextView)this.findCachedView(R.id.activity_all_file_path)).setText(currentPath);
            rootFile = new File(currentPath);
            File[] children = rootFile.listFiles();
            allFiles = CollectionUtils.toList(children);
            showFiles = sortFiles(filterFilesByType(allFiles), App.sortType);
            // An empty parent list does not hide the RecyclerView, unlike the empty-folder case in
            // the row click.
            if(showFiles.size() > 0) {
                ((RecyclerView)this.findCachedView(R.id.activity_all_file_rv)).setVisibility(0);
                ((LinearLayout)this.findCachedView(R.id.activity_all_file_text)).setVisibility(8);
            }
            if(adapter != null) {
                adapter.setNewData(showFiles);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every pending callback and message on handler, since passing null matches all of
        // them.
        this.handler.removeCallbacksAndMessages(null);
    }

    public final File getRootFile() {
        return this.rootFile;
    }

    public final void setRootFile(File rootFile) {
        this.rootFile = rootFile;
    }

    public final String getCurrentPath() {
        return this.currentPath;
    }

    public final void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
    }

    public final String getFileTitle() {
        return this.fileTitle;
    }

    /**
     * Returns fileType, the "type" extra; the row click and the password dialog route on it.
     */
    public final String getFileType2() {
        return this.fileType;
    }

    /**
     * Reports fileMergeMode from the isFileMerge extra, not the mergeMode flag.
     */
    public final boolean getFileMerge() {
        return this.fileMergeMode;
    }

    public final boolean getMergeMode() {
        return this.mergeMode;
    }

    public final boolean getFrishMode() {
        return this.frishMode;
    }

    /**
     * Returns the raw List that the row click passes to filterFilesByType.
     */
    public final List getAllFiles() {
        return this.allFiles;
    }

    public final void setAllFiles(List<File> allFiles) {
        this.allFiles = allFiles;
    }

    /**
     * Returns the raw List the adapter was last given through setNewData.
     */
    public final List getShowFiles() {
        return this.showFiles;
    }

    public final void setShowFiles(List<File> showFiles) {
        this.showFiles = showFiles;
    }

    public final BaseQuickAdapter getAdapter() {
        return this.adapter;
    }

    // Keeps directories and files whose upper-cased name contains one of the "/"-separated endings for the current type.
    public final List<File> filterFilesByType(List<File> list) {
        // A directory is always kept, whatever its name, so the user can keep navigating into it.
        List<File> result = new ArrayList<>();
        for (File file : list) {
            if (!file.isDirectory()) {
                // Example: an endings string "PDF/DOC" splits into PDF and DOC, and "REPORT.PDF"
                // matches the first. The match is a substring test on the upper-cased name, not an
                // end-of-name test.
                String endName = FileTypeHelper.getInstance().getExtension(this.fileType);
                for (Object part : StringExtensionsKt.split$default(endName, new String[]{"/"}, false, 0, 6, (Object)null)) {
                    String ending = (String)part;
                    String upperName = file.getName().toUpperCase();
                    if (StringExtensionsKt.contains$default(upperName, ending, false, 2, (Object)null)) {
                        result.add(file);
                        // break stops at the first matching ending, so a file matching several
                        // endings is added only once.
                        break;
                    }
                }
            } else {
                result.add(file);
            }
        }
        return result;
    }

    // Opening the PDF throws when it cannot be read with the given password.
    public final void verifyPassword(String path, String pass) throws IOException {
        // The text is encoded as UTF-8 bytes for PdfReader, and a null pass is passed on as null.
        // Only the constructor's outcome matters: callers search a thrown exception's message for
        // "password".
        byte[] bytes = pass != null ? pass.getBytes(Charsets.UTF_8) : null;
        new PdfReader(path, bytes);
    }

    /**
     * Shows the reused password dialog for bean and wires the eye toggle, cancel, dismiss cleanup
     * and OK. OK opens the PDF with the typed text. On success it routes the way the list click
     * does, finishes the activity and dismisses the dialog.
     */
    public final void showPwdDialog(FileInForBean bean) {
        if(this.pwdDialog == null) {
            this.pwdDialog = (new AlertDialog.Builder(this)).create();
        }

        AlertDialog dialog = this.pwdDialog;
        if(dialog != null) {
            // The dialog is shown before its window content is replaced with dialog_pwd_edit. Each
            // call inflates that layout again, so the field starts empty every time.
            dialog.show();
        }

        dialog = this.pwdDialog;
        if(dialog != null) {
            dialog.setCanceledOnTouchOutside(true);
        }

        dialog = this.pwdDialog;
        if(dialog != null) {
            dialog.setCancelable(true);
        }

        dialog = this.pwdDialog;
        Window window = dialog != null?dialog.getWindow():null;
        Intrinsics.checkNotNull(window);
        window.setContentView(R.layout.dialog_pwd_edit);
        // Reset so the first eye tap switches to plain text, matching the freshly inflated field.
        this.passwordVisible = false;
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(131080);
        EditText edit = (EditText)window.findViewById(R.id.dialog_pwd_edit_edit);
        ImageView image = (ImageView)window.findViewById(R.id.dialog_pwd_edit_image);
        TextView ok = (TextView)window.findViewById(R.id.dialog_pwd_edit_ok);
        TextView hint = (TextView)window.findViewById(R.id.dialog_pwd_edit_hint);
        TextView cancel = (TextView)window.findViewById(R.id.dialog_pwd_edit_cancel);
        // A new bitmap is decoded on every tap through applyEyeToggle. The flag flips only after
        // the icon and transformation are applied.
        image.setOnClickListener((v) -> {
            if(!this.passwordVisible) {
                HideReturnsTransformationMethod showMethod = HideReturnsTransformationMethod.getInstance();
                this.applyEyeToggle(R.drawable.open_eye, showMethod, edit);
            } else {
                PasswordTransformationMethod hideMethod = PasswordTransformationMethod.getInstance();
                this.applyEyeToggle(R.drawable.close_eye, hideMethod, edit);
            }

            // Changing the transformation method can move the cursor, so it is put back at the end
            // of the text.
            edit.setSelection(edit.getText().length());
            image.setImageDrawable(this.eyeDrawable);
            this.passwordVisible = !this.passwordVisible;
        });
        cancel.setOnClickListener((v) -> {
            AlertDialog current = this.pwdDialog;
            if(current != null) {
                current.dismiss();
            }

        });
        dialog = this.pwdDialog;
        if(dialog != null) {
            // On dismiss the eye drawable's callback is cleared and the bitmap recycled. Skipped
            // when the eye was never tapped, because eyeBitmap is then still null.
            dialog.setOnDismissListener((dialogInterface) -> {
                if(this.eyeBitmap != null) {
                    Boolean recycled = this.eyeBitmap.isRecycled();
                    if(!recycled) {
                        BitmapDrawable drawable = this.eyeDrawable;
                        if(drawable != null) {
                            drawable.setCallback(null);
                        }

                        Bitmap bitmap = this.eyeBitmap;
                        if(bitmap != null) {
                            bitmap.recycle();
                        }

                        this.eyeBitmap = null;
                        // Clears the ImageView so it no longer draws the recycled bitmap.
                        image.setImageDrawable(null);
                    }
                }

            });
        }

        ok.setOnClickListener((v) -> {
            // An empty field only shows a toast; no open is attempted and the dialog stays up.
            if(edit.getText().toString().length() == 0) {
                ToastUtils.show("请输入密码!");
                return;
            }

            try {
                // Throws for a wrong password. On success, the routing below uses the same typed
                // text as the pwd or password extra.
                this.verifyPassword(bean.getPath(), edit.getText().toString());
                Intent intent;
                // Same routing as the list click, but with the typed password passed on.
                if(this.mergeMode) {
                    if(this.frishMode) {
                        intent = new Intent(this, PdfMergeActivity.class);
                        intent.putExtra("type", this.fileType);
                        intent.putExtra("title", this.fileTitle);
                        intent.putExtra("path", bean.getPath());
                        intent.putExtra("pwd", edit.getText().toString());
                        this.startActivity(intent);
                    } else {
                        intent = new Intent();
                        intent.putExtra("path", bean.getPath());
                        intent.putExtra("pwd", edit.getText().toString());
                        this.setResult(-1, intent);
                    }
                } else if(Intrinsics.areEqual(this.fileType, "fileread")) {
                    intent = new Intent(this, TbsWebviewActivity.class);
                    intent.putExtra("path", bean.getPath());
                    intent.putExtra("password", edit.getText().toString());
                    intent.putExtra("title", this.fileTitle);
                    this.startActivity(intent);
                } else {
                    String json;
                    // Here only pdftoimage, pdfgetimage and pdfrotate go to PdfToImageActivity.
                    // pdfcompress, pdfsplit and pdfsign have their own screens, and every other
                    // type, pdfdecode and filepack included, goes to PdfToWordActivity.
                    if(!Intrinsics.areEqual(this.fileType, "pdftoimage") && !Intrinsics.areEqual(this.fileType, "pdfgetimage") && !Intrinsics.areEqual(this.fileType, "pdfrotate")) {
                        if(Intrinsics.areEqual(this.fileType, "pdfcompress")) {
                            intent = new Intent(this, PdfCompressActivity.class);
                            json = (new Gson()).toJson(bean);
                            intent.putExtra("data", json);
                            intent.putExtra("password", edit.getText().toString());
                            intent.putExtra("type", this.fileType);
                            intent.putExtra("title", this.fileTitle);
                            this.startActivity(intent);
                        } else if(Intrinsics.areEqual(this.fileType, "pdfsplit")) {
                            intent = new Intent(this, PdfSplitActivity.class);
                            json = (new Gson()).toJson(bean);
                            intent.putExtra("data", json);
                            intent.putExtra("password", edit.getText().toString());
                            intent.putExtra("type", this.fileType);
                            intent.putExtra("title", this.fileTitle);
                            this.startActivity(intent);
                        } else if(Intrinsics.areEqual(this.fileType, "pdfsign")) {
                            intent = new Intent(this, PdfSignActivity.class);
                            json = (new Gson()).toJson(bean);
                            intent.putExtra("data", json);
                            intent.putExtra("password", edit.getText().toString());
                            intent.putExtra("title", this.fileTitle);
                            intent.putExtra("type", this.fileType);
                            this.startActivity(intent);
                        } else {
                            intent = new Intent(this, PdfToWordActivity.class);
                            json = (new Gson()).toJson(bean);
                            intent.putExtra("data", json);
                            intent.putExtra("password", edit.getText().toString());
                            intent.putExtra("type", this.fileType);
                            intent.putExtra("title", this.fileTitle);
                            this.startActivity(intent);
                        }
                    } else {
                        intent = new Intent(this, PdfToImageActivity.class);
                        json = (new Gson()).toJson(bean);
                        intent.putExtra("data", json);
                        intent.putExtra("type", this.fileType);
                        intent.putExtra("password", edit.getText().toString());
                        intent.putExtra("title", this.fileTitle);
                        this.startActivity(intent);
                    }
                }

                // The activity finishes for every route, which also delivers a setResult made
                // above. The dialog is then dismissed, which runs the eye-bitmap cleanup.
                this.finish();
                AlertDialog current = this.pwdDialog;
                if(current != null) {
                    current.dismiss();
                }
            } catch (Exception e) {
                String message = String.valueOf(e.getMessage());
                String keyword = "password";
                // Only a message containing "password" reveals the hint text (0 is View.VISIBLE).
                // Any other failure leaves the dialog unchanged.
                if(StringExtensionsKt.contains$default(message, keyword, false, 2, (Object)null)) {
                    hint.setVisibility(0);
                }
            }

        });
    }

    /**
     * Shows the reused no-password hint with dialog_no_pwd_hint as its window content. Its cancel
     * button only dismisses the dialog; the picker stays open on the same folder.
     */
    public final void showNoPwdHintDialog() {
        if(this.noPwdDialog == null) {
            this.noPwdDialog = (new AlertDialog.Builder(this)).create();
        }

        AlertDialog dialog = this.noPwdDialog;
        if(dialog != null) {
            dialog.show();
        }

        dialog = this.noPwdDialog;
        if(dialog != null) {
            dialog.setCanceledOnTouchOutside(true);
        }

        dialog = this.noPwdDialog;
        if(dialog != null) {
            dialog.setCancelable(true);
        }

        dialog = this.noPwdDialog;
        Window window = dialog != null?dialog.getWindow():null;
        Intrinsics.checkNotNull(window);
        window.setContentView(R.layout.dialog_no_pwd_hint);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(131080);
        TextView cancel = (TextView)window.findViewById(R.id.dialog_no_pwd_hint_cancel);
        cancel.setOnClickListener((v) -> {
            AlertDialog current = this.noPwdDialog;
            if(current != null) {
                current.dismiss();
            }

        });
    }

    /**
     * Returns the cached view for id, or looks it up with findViewById and caches it. A null
     * result is never stored, so a missing id is searched again on each call.
     */
    public View findCachedView(int id) {
        Map cache = this.viewCache;
        View view = (View)cache.get(id);
        if(view == null) {
            view = this.findViewById(id);
            if(view != null) {
                cache.put(id, view);
            } else {
                view = null;
            }
        }
        return view;
    }

}

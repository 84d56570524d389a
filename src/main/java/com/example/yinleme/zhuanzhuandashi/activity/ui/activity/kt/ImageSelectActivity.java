/*
 * Lets the user pick images, GIFs or videos from device storage, either one at a time or several
 * into a strip at the bottom. It then hands the choice back to the caller, opens
 * ImageSignActivity, or just closes. onCreate reads the launch extras, sets up the grid, the strip
 * and the filter popup, and starts loading media once the storage read permission is granted,
 * either right away or in the permission callback. loadImages fills three shared lists on a pool
 * thread and posts message 1; the handler then builds the grid adapter over the full list and
 * removes the loading dialog. The popup switches the grid between the full, camera and screenshot
 * lists, while a tap on a tile either feeds modifySelectList or ends the screen.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.yinleme.ysds.R;
import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;
import com.example.yinleme.zhuanzhuandashi.bean.ImageSelectBean;
import com.example.yinleme.zhuanzhuandashi.bean.VideoFileBean;
import com.example.yinleme.zhuanzhuandashi.widget.MyPopupWindow;
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider;
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityPresenter;
import unnamed.CommonUtils;
import unnamed.DensityUtils;
import unnamed.ImageLoader2;
import unnamed.PermissionManager;
import unnamed.ThreadPoolManager;
import unnamed.ToastUtils;
import unnamed.CollectionUtils;
import kotlin.jvm.internal.Intrinsics;
import unnamed.StringExtensionsKt;

/**
 * 图片选择
 */
public final class ImageSelectActivity extends BaseActivity<ActivityPresenter> {
    
    /**
     * Adapter for the three-column media grid. It stays null until message 1 is handled, which is
     * why filterByTitle checks it before use.
     */
    private BaseQuickAdapter<ImageSelectBean, BaseViewHolder> gridAdapter;
    /**
     * Adapter for the horizontal strip of picked items. It is created on the first add in
     * modifySelectList and is backed by selectedImages itself.
     */
    private BaseQuickAdapter<ImageSelectBean, BaseViewHolder> smallImageAdapter;
    
    /**
     * Every item found by loadImages. cameraImages and screenshotImages hold some of the same bean
     * objects, so a bean sits in this list and in at most one of the other two.
     */
    private List<ImageSelectBean> allImages = new ArrayList<>();
    private List<ImageSelectBean> cameraImages = new ArrayList<>();
    /**
     * Items whose path holds "Screenshots" but not "Camera"; a path holding both lands only in
     * cameraImages.
     */
    private List<ImageSelectBean> screenshotImages = new ArrayList<>();
    /**
     * Picks in the order tapped, used in multi-select mode only. It may hold the same bean more
     * than once, because adding does no lookup.
     */
    private List<ImageSelectBean> selectedImages = new ArrayList<>();
    /**
     * Set from the isBackData extra. When true, the choice is handed back through setResult and
     * the confirm button reads 完成.
     */
    private boolean backData;
    
    /**
     * Set from the isMultiSelect extra. True sends tile taps into the strip; false ends the screen
     * on the first tap.
     */
    private boolean multiSelect;
    
    /**
     * Dropdown built once in initPopupWindow and shown under the title on each title click.
     */
    private MyPopupWindow popupWindow;
    
    /**
     * Filter titles shown in the popup. filterByTitle matches these exact strings, so changing one
     * here without changing its case there leaves that filter doing nothing.
     */
    private List<String> titles = CollectionUtils.toList(new String[]{"全部", "相册", "截图"});

    /**
     * Replaced in onCreate by String.valueOf of the tag extra, so a missing extra gives the text
     * "null" rather than this empty string. It picks which media loadImages reads ("gif", "video",
     * or anything else for still images). For "sign" and "emoji" it also decides where a single
     * tap leads.
     */
    private String tag = "";
    /**
     * Both storage permissions are requested together when the read permission is not yet granted
     * on API 23 and above.
     */
    private String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    // 定义一个Handler对象
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The no-argument Handler binds to the looper of the thread that builds the activity,
            // so this runs there after loadImages has filled the lists on a pool thread. Only what
            // 1 is acted on, and the grid adapter is created here over allImages each time that
            // message arrives.
            switch (msg.what) {
                case 1: // 表示结束
                    setGridAdapter(new BaseQuickAdapter<ImageSelectBean, BaseViewHolder>(R.layout.item_image_selet_list, getAllImages()) {
                        @Override
                        protected void convert(BaseViewHolder helper, ImageSelectBean item) {
                            // Each view lookup is guarded for a null holder; the checkNotNull
                            // calls below then throw if a needed view is still null.
                            ImageView imageView = null;
                            ImageView mImageYulan = null;
                            LinearLayout mLayoutBottom = null;
                            TextView mTvTime = null;
                            TextView mTvSize = null;
                            if (helper != null) {
                                imageView = helper.d(R.id.item_image_select_list_image);
                            }
                            if (helper != null) {
                                mImageYulan = helper.d(R.id.item_image_select_list_yulan);
                            }
                            if (helper != null) {
                                mLayoutBottom = helper.d(R.id.item_image_select_list_bottom_layout);
                            }
                            if (helper != null) {
                                mTvTime = helper.d(R.id.item_find_video_list_time);
                            }
                            if (helper != null) {
                                mTvSize = helper.d(R.id.item_find_video_list_size);
                            }

                            // Video mode shows duration and size and hides the preview icon; any
                            // other tag shows the icon and hides the bottom bar. Duration and size
                            // are unboxed Longs, so a video bean missing either makes checkNotNull
                            // throw.
                            if (Intrinsics.areEqual(getTag(), "video")) {
                                Intrinsics.checkNotNull(mImageYulan);
                                mImageYulan.setVisibility(View.GONE);
                                Intrinsics.checkNotNull(mLayoutBottom);
                                mLayoutBottom.setVisibility(View.VISIBLE);
                                Intrinsics.checkNotNull(mTvTime);
                                Long duration = item != null ? item.getDuration() : null;
                                Intrinsics.checkNotNull(duration);
                                mTvTime.setText(CommonUtils.formatDurationHms(duration.longValue()));
                                Intrinsics.checkNotNull(mTvSize);
                                Long size = item != null ? item.getSize() : null;
                                Intrinsics.checkNotNull(size);
                                mTvSize.setText(CommonUtils.formatFileSize(size.longValue()));

                                // Glide takes the frame time in microseconds, so frame(1000) draws
                                // the thumbnail from 1 ms into the video. The default image covers
                                // both loading and failure.
                                Glide.with(ImageSelectActivity.this)
                                        .load(item != null ? item.getPath() : null)
                                        .apply(new RequestOptions()
                                                .frame(1000)
                                                .centerCrop()
                                                .placeholder(R.drawable.image_default)
                                                .error(R.drawable.image_default)
                                        )
                                        .into(imageView);
                            } else {
                                Intrinsics.checkNotNull(mImageYulan);
                                mImageYulan.setVisibility(View.VISIBLE);
                                Intrinsics.checkNotNull(mLayoutBottom);
                                mLayoutBottom.setVisibility(View.GONE);
                                // Still images load through ImageLoader2, with the default image
                                // as fallback.
                                ImageLoader2.load(item != null ? item.getPath() : null, imageView, R.drawable.image_default);
                            }

                            // The preview icon opens the full-image dialog for this item's path.
                            // In video mode the icon is hidden, so this listener only matters for
                            // images.
                            mImageYulan.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showBigImage2(item != null ? item.getPath() : null);
                                }
                            });

                            // Single-select with backData sends the path back as the "data" extra.
                            // Otherwise a "sign" or "emoji" tag opens ImageSignActivity with the
                            // path and tag, and any other tag just closes.
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (isMultiSelect()) {
                                        // Nothing checks whether the item is already picked, so
                                        // tapping the same tile twice puts it in the strip twice.
                                        modifySelectList("add", item);
                                    } else {
                                        String imagePath = item != null ? item.getPath() : null;
                                        if (isBackData()) {
                                            Intent intent = new Intent();
                                            intent.putExtra("data", imagePath);
                                            setResult(RESULT_OK, intent);
                                        } else {
                                            if (Intrinsics.areEqual(getTag(), "sign") || Intrinsics.areEqual(getTag(), "emoji")) {
                                                Intent intent = new Intent(ImageSelectActivity.this, ImageSignActivity.class);
                                                intent.putExtra("data", imagePath);
                                                intent.putExtra("tag", getTag());
                                                startActivity(intent);
                                            }
                                        }
                                        // finish runs in every single-select case, after setResult
                                        // or startActivity, so the result or the next screen is
                                        // already in place.
                                        finish();
                                    }
                                }
                            });
                        }

                    });

                    ((RecyclerView) findCachedView(R.id.activity_image_select_rv)).setAdapter(
                            getGridAdapter()
                    );

                    // The loading dialog shown before loadImages is closed only here, once the
                    // grid has its adapter.
                    dismissLoadingDialog();
                    break;
            }
        }
    };

    @Override
    public ActivityPresenter createPresenter() {
        return new ActivityPresenter();
    }
    
    private Map viewCache = new LinkedHashMap();

    // 按id查找控件并缓存
    public View findCachedView(int id) {
        // Only found views are cached, so an id with no view is looked up again on every call. The
        // map is keyed by the boxed id.
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            if (view != null) {
                viewCache.put(id, view);
            }
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_select);
        // Sizes the placeholder view at the top to the status bar height.
        findCachedView(R.id.layout_status_height).getLayoutParams().height = CommonUtils.getStatusBarHeightFrom(this);
        backData = getIntent().getBooleanExtra("isBackData", false);
        multiSelect = getIntent().getBooleanExtra("isMultiSelect", false);

        // The arrows must exist before initPopupWindow runs, because its dismiss listener sets the
        // down arrow.
        arrowDownDrawable = ContextCompat.getDrawable(this, R.drawable.arrows_down_hei);
        arrowUpDrawable = ContextCompat.getDrawable(this, R.drawable.arrows_up_hei);

        tag = String.valueOf(getIntent().getStringExtra("tag"));

        // For "Splicing", the hint under the strip asks for more than one image, matching the
        // two-item minimum in onConfirmClick.
        if(Intrinsics.areEqual(tag, "Splicing")){
            ((TextView) findCachedView(R.id.activity_image_select_small_text)).setText("请选择1张以上图片");
        }

        // The back and confirm buttons go through static helpers that take this activity.
        findCachedView(R.id.activity_image_select_back).setOnClickListener(view -> onBackClick(this, view));

        if(backData){
            ((TextView) findCachedView(R.id.activity_image_select_small_image_ok)).setText("完成");
        }
        findCachedView(R.id.activity_image_select_small_image_ok).setOnClickListener(view -> onConfirmClick(this, view));

        // Three columns with 3 dp spacing for the grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        RecyclerView gridRecyclerView = (RecyclerView) findCachedView(R.id.activity_image_select_rv);
        gridRecyclerView.setLayoutManager(gridLayoutManager);
        gridRecyclerView.addItemDecoration(new RecycleGridDivider(DensityUtils.dp2px(3.0f)));

        // The strip scrolls sideways, with a 5 dp white divider between items.
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        RecyclerView smallRecyclerView = (RecyclerView) findCachedView(R.id.activity_image_select_small_image_rv);
        smallRecyclerView.setLayoutManager(linearLayoutManager1);
        smallRecyclerView.addItemDecoration(new MyRecyclerViewDivider(this, LinearLayoutManager.VERTICAL, DensityUtils.dp2px(5.0f), ContextCompat.getColor(this,R.color.white)));

        findCachedView(R.id.activity_image_select_title).setOnClickListener(view -> onTitleClick(this, view));

        initPopupWindow();

        // Only the read permission is checked. When it is granted, loading starts here; otherwise
        // the request is made and onRequestPermissionsResult starts loading instead. Below API 23
        // this branch does nothing more.
        if (ContextCompat.checkSelfPermission(ImageSelectActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            showLoadingDialog();
            loadImages();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                CommonUtils.requestPermissions(this,permissions);
            }
        }
    }

    /**
     * Runs the scan on the ThreadPoolManager pool so the main thread is not blocked, then signals
     * the end with message 1. Items are appended and the lists are not cleared here, so each call
     * adds to what earlier calls added. The lists are written on the pool thread and read by the
     * handler after the message is sent.
     */
    public final void loadImages() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // With the gif tag, only files ending in .gif or .GIF are kept; the video tag
                // reads VideoFileBean entries and copies duration and size; any other tag takes
                // images without the five listed suffixes. Every branch sorts items the same way:
                // into the full list, then into camera or screenshots by path text.
                if (Intrinsics.areEqual(getTag(), "gif")) {
                    List<String> stringArrayList = new ArrayList<>();
                    String[] sql = {".gif", ".GIF"};
                    Iterable imageFiles = CommonUtils.findImagesBySuffix(ImageSelectActivity.this,sql);
                    int i = 0;
                    for (Object item : imageFiles) {
                        int index = i++;
                        // The counter is checked for wrap-around past Integer.MAX_VALUE, which
                        // would make the index negative.
                        if (index < 0) {
                            CollectionUtils.throwIndexOverflow();
                        }

                        String path = (String) item;
                        ImageSelectBean imageSelectBean = new ImageSelectBean();
                        imageSelectBean.setPath(path);
                        imageSelectBean.setSelect(false);
                        allImages.add(imageSelectBean);
                        // Because Camera is checked first, a path such as
                        // .../Camera/Screenshots/x.jpg goes to cameraImages only.
                        if (StringExtensionsKt.contains$default(path, "Camera", false, 2, null)) {
                            cameraImages.add(imageSelectBean);
                        } else if (StringExtensionsKt.contains$default(path, "Screenshots", false, 2, null)) {
                            screenshotImages.add(imageSelectBean);
                        }
                    }
                } else if (Intrinsics.areEqual(getTag(), "video")) {
                    Iterable videoFiles = CommonUtils.getVideoFile();
                    int i = 0;
                    for (Object item : videoFiles) {
                        int index = i++;
                        if (index < 0) {
                            CollectionUtils.throwIndexOverflow();
                        }

                        // Each entry is cast, so the list must hold VideoFileBean objects or this
                        // throws ClassCastException.
                        VideoFileBean videoFile = (VideoFileBean) item;
                        ImageSelectBean imageSelectBean = new ImageSelectBean();
                        imageSelectBean.setPath(videoFile.getPath());
                        imageSelectBean.setSelect(false);
                        imageSelectBean.setDuration(videoFile.getDuration());
                        imageSelectBean.setSize(videoFile.getSize());
                        allImages.add(imageSelectBean);
                        if (StringExtensionsKt.contains$default(videoFile.getPath(), "Camera", false, 2, null)) {
                            cameraImages.add(imageSelectBean);
                        } else if (StringExtensionsKt.contains$default(videoFile.getPath(), "Screenshots", false, 2, null)) {
                            screenshotImages.add(imageSelectBean);
                        }
                    }
                } else {
                    List<String> stringArrayList = new ArrayList<>();
                    String[] sql = {".gif",".GIF",".webp",".apng",".svg"};
                    Iterable imageFiles = CommonUtils.findImagesNotSuffix(ImageSelectActivity.this,sql);
                    int i = 0;
                    for (Object item : imageFiles) {
                        int index = i++;
                        if (index < 0) {
                            CollectionUtils.throwIndexOverflow();
                        }

                        String path = (String) item;
                        ImageSelectBean imageSelectBean = new ImageSelectBean();
                        imageSelectBean.setPath(path);
                        imageSelectBean.setSelect(false);
                        allImages.add(imageSelectBean);
                        if (StringExtensionsKt.contains$default(path, "Camera", false, 2, null)) {
                            cameraImages.add(imageSelectBean);
                        } else if (StringExtensionsKt.contains$default(path, "Screenshots", false, 2, null)) {
                            screenshotImages.add(imageSelectBean);
                        }
                    }
                }

                // 发送消息
                Message msg = new Message();
                // what 1 is the only code the handler acts on. Sending it from the pool thread
                // hands control back to the handler's thread.
                msg.what = 1;
                handler.sendMessage(msg);
            }
        });

    }

    private Drawable arrowDownDrawable;
    private Drawable arrowUpDrawable;

    private AlertDialog bigImageDialog2;

    /**
     * One dialog is made on first use and reused afterwards, so later calls only swap the image.
     * show() runs before the window's content is set, so the dialog is already created and the
     * big-image layout replaces its own. Tapping outside or pressing back closes it.
     */
    public final void showBigImage2(String imagePath) {
        if (bigImageDialog2 == null) {
            bigImageDialog2 = new AlertDialog.Builder(this).create();
        }
        if(bigImageDialog2 != null){
            bigImageDialog2.show();
        }
        if(bigImageDialog2 != null){
            bigImageDialog2.setCanceledOnTouchOutside(true);
        }
        if(bigImageDialog2 != null){
            bigImageDialog2.setCancelable(true);
        }
        // Once the dialog exists the null checks above always pass, so window is null only if
        // getWindow returns none, which checkNotNull turns into an exception.
        Window window = bigImageDialog2!=null ? bigImageDialog2.getWindow() : null;
        Intrinsics.checkNotNull(window);
                window.setContentView(R.layout.dialog_big_image);
                window.setBackgroundDrawableResource(R.color.transparency);
                //允许弹窗获取焦点并弹出输入法
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                ImageView bigImage = window.findViewById(R.id.dialog_big_image_image);
                ImageLoader2.load(imagePath, bigImage, R.drawable.image_default);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending message 1 so the grid is not built after the screen is gone. A scan
        // still running on the pool is not stopped.
        handler.removeCallbacksAndMessages(null);
    }

    // 权限请求回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Reacts only to the request code App.versionCode. It checks the read permission again
        // through the package manager instead of reading grantResults, and if granted, starts
        // loading as onCreate does. PermissionManager is reset after every result, whether or not
        // the code matched.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == App.versionCode) {
            boolean permission = getPackageManager().checkPermission("android.permission.READ_EXTERNAL_STORAGE", getPackageName()) == PackageManager.PERMISSION_GRANTED;
            if (permission) {
                showLoadingDialog();
                loadImages();
            }
        }
        PermissionManager.getInstance().reset();
    }

    /**
     * These accessors are used by the anonymous adapters and listeners, and the list getters
     * return the live lists themselves.
     */
    public final BaseQuickAdapter getGridAdapter() {
        return gridAdapter;
    }

    public final List getAllImages() {
        return allImages;
    }

    public final MyPopupWindow getPopupWindow() {
        return popupWindow;
    }

    public final String getTag() {
        return tag;
    }

    public final List getCameraImages() {
        return cameraImages;
    }

    public final List getScreenshotImages() {
        return screenshotImages;
    }

    public final boolean isBackData() {
        return backData;
    }

    public final boolean isMultiSelect() {
        return multiSelect;
    }

    public final Handler getHandler() {
        return handler;
    }

    /**
     * Builds the filter dropdown once: a list of the three titles, where a tap closes the popup,
     * puts the title in the header and filters the grid. The layout around the list closes the
     * popup when tapped, and any dismissal puts the down arrow back on the title.
     */
    public final void initPopupWindow() {
        View view_menu = LayoutInflater.from(this).inflate(R.layout.view_paixu_pop, null);
        LinearLayoutManager linearLayoutManger = new LinearLayoutManager(this);
        RecyclerView rv_paixu = view_menu.findViewById(R.id.view_paixu_rv);
        LinearLayout layout_paixu = view_menu.findViewById(R.id.view_paixu_layout);
        rv_paixu.setLayoutManager(linearLayoutManger);//设置排列方式
        rv_paixu.addItemDecoration(new MyRecyclerViewDivider(this, LinearLayoutManager.HORIZONTAL, DensityUtils.dp2px(1.0f), ContextCompat.getColor(this,R.color.theme_bg)));//设置分隔线
        rv_paixu.setAdapter(new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_files_type_list,titles) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                if(helper!=null) {
                    helper.f(R.id.item_files_type_list_text, item);
                }
                View itemView = null;
                if(helper!=null) {
                    itemView = helper.itemView;
                }
                // Without an item view no click listener is set, so that row does nothing when
                // tapped.
                if(itemView == null) return;
                itemView.setOnClickListener(s -> {
                    if(popupWindow!=null) popupWindow.dismiss();
                    ((TextView) findCachedView(R.id.activity_image_select_title)).setText(item);
                    filterByTitle(item);
                });
            }
        });
        popupWindow = new MyPopupWindow(view_menu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_transparency_bg));
        // Focusable and outside-touchable together let a tap outside the popup, or the back key,
        // close it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(()->{
            CommonUtils.setDrawableByPosition((TextView) findCachedView(R.id.activity_image_select_title),arrowDownDrawable,App.typeYear);
        });
        //view中布局下面那个布局的监听事件，作用是点击区域dismiss弹窗
        layout_paixu.setOnClickListener(s -> {
            if(popupWindow!=null) popupWindow.dismiss();
        });
    }

    /**
     * tag： add 添加，其他值清空已选列表
     * */
    public final void modifySelectList(String tag,ImageSelectBean item2) {
        // An add appends item2 and shows the strip and its separator the first time. The strip
        // adapter is created once over selectedImages, so later adds only refresh it. Any other
        // tag empties the list and hides both views; for example, two adds followed by "clear"
        // leave the list empty and the strip gone.
        if (Intrinsics.areEqual(tag, "add")) {
            // item2 must not be null for an add, or checkNotNull throws.
            Intrinsics.checkNotNull(item2);
            selectedImages.add(item2);
            if(findCachedView(R.id.activity_image_select_small_image_layout).getVisibility() == View.GONE){
                findCachedView(R.id.activity_image_select_small_image_layout).setVisibility(View.VISIBLE);
                findCachedView(R.id.activity_image_select_jiange).setVisibility(View.VISIBLE);
            }
            if(smallImageAdapter==null) {
                smallImageAdapter = new BaseQuickAdapter<ImageSelectBean, BaseViewHolder>(R.layout.item_image_selet_list2, selectedImages) {
                    @Override
                    protected void convert(BaseViewHolder helper, ImageSelectBean item) {
                        //当前
                        ImageView itemImage = helper != null ? helper.d(R.id.item_image_select_list2_image) : null;
                        //删除
                        ImageView itemDel = helper != null ? helper.d(R.id.item_image_select_list2_del) : null;
                        ImageLoader2.load(item != null ? item.getPath() : null, itemImage, R.drawable.image_default, 5);

                        Intrinsics.checkNotNull(itemDel);
                                itemDel.setOnClickListener(s -> {
                                    //删除点击位置的图片
                                    Integer position = helper != null ? helper.getLayoutPosition() : null;
                                    Intrinsics.checkNotNull(position);
                                    ImageSelectActivity.this.selectedImages.remove(position.intValue());
                                    if(ImageSelectActivity.this.selectedImages.size()==0){
                                        findCachedView(R.id.activity_image_select_small_image_layout).setVisibility(View.GONE);
                                        findCachedView(R.id.activity_image_select_jiange).setVisibility(View.GONE);
                                    }
                                    this.notifyDataSetChanged();
                                });

                    }
                };
                ((RecyclerView) findCachedView(R.id.activity_image_select_small_image_rv)).setAdapter(smallImageAdapter);
            } else {
                if(smallImageAdapter!=null) smallImageAdapter.J(selectedImages);
                if(smallImageAdapter!=null) smallImageAdapter.D();
            }
        } else {
            selectedImages.clear();
            if(smallImageAdapter!=null) smallImageAdapter.J(selectedImages);
            if(smallImageAdapter!=null) smallImageAdapter.D();
            if(findCachedView(R.id.activity_image_select_small_image_layout).getVisibility() == View.VISIBLE){
                findCachedView(R.id.activity_image_select_small_image_layout).setVisibility(View.GONE);
                findCachedView(R.id.activity_image_select_jiange).setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Points the grid at one of the three lists by exact popup title; any other title leaves the
     * grid as it is. Before message 1 is handled gridAdapter is null, so nothing changes.
     */
    public final void filterByTitle(String title) {
        switch (title){
            case "全部":
                if(gridAdapter!=null) gridAdapter.J(allImages);
                if(gridAdapter!=null) gridAdapter.D();
                break;
            case "相册":
                if(gridAdapter!=null) gridAdapter.J(cameraImages);
                if(gridAdapter!=null) gridAdapter.D();
                break;
            case "截图":
                if(gridAdapter!=null) gridAdapter.J(screenshotImages);
                if(gridAdapter!=null) gridAdapter.D();
                break;
        }
    }

    /**
     * With 0 picks it shows 请先选择图片!, and with 1 pick it shows 图片不能少于两张!. With 2 or more picks and
     * a tag other than the empty string, it turns selectedImages into JSON with Gson, puts that in
     * the "data" extra when backData is set, and closes. Since tag comes from String.valueOf, a
     * missing extra still passes the tag test.
     */
    private static final void onConfirmClick(ImageSelectActivity activity, View view) {
        if(activity.selectedImages.size()>0){
            if(activity.selectedImages.size()>1){
                if(!Intrinsics.areEqual(activity.tag, "")){
                    Gson gson = new Gson();
                    String listStr = gson.toJson(activity.selectedImages);
                    // Without backData the JSON is built but the screen only closes.
                    if(activity.isBackData()) {
                        Intent intent = new Intent();
                        intent.putExtra("data", listStr);
                        activity.setResult(RESULT_OK, intent);
                    }
                    activity.finish();
                }
            } else {
                ToastUtils.show("图片不能少于两张!");
            }
        } else {
            ToastUtils.show("请先选择图片!");
        }
    }

    /**
     * Closes the screen without setting a result here.
     */
    private static final void onBackClick(ImageSelectActivity activity, View view) {
        activity.finish();
    }

    /**
     * Shows the popup under the title layout, 1 dp lower, and swaps in the up arrow. The popup's
     * dismiss listener later puts the down arrow back.
     */
    private static final void onTitleClick(ImageSelectActivity activity, View view) {
        if(activity.popupWindow!=null) {
            activity.popupWindow.showAsDropDown(activity.findCachedView(R.id.activity_image_select_title_layout),0, DensityUtils.dp2px(1.0f));
        }
        CommonUtils.setDrawableByPosition((TextView) activity.findCachedView(R.id.activity_image_select_title), activity.arrowUpDrawable,App.typeYear);
    }

    /**
     * Returns the live list, so callers see later adds and removals.
     */
    public final List getSelectedImages() {
        return selectedImages;
    }

    /**
     * Called only from the handler when message 1 arrives.
     */
    public final void setGridAdapter(BaseQuickAdapter baseQuickAdapter) {
        gridAdapter = baseQuickAdapter;
    }


}

/*
 * Lists the regular files directly inside a folder, which is passed in the launching intent under
 * the "path" extra, and opens each file according to its type. onCreate reads the folder, copies
 * its non-directory children into fileList, and hands that list to a BaseQuickAdapter. The
 * adapter's convert method binds each row's name, modified time, size and type icon. A row tap
 * goes through hasExtension to choose an image preview dialog, a video viewer intent, an HTML hint
 * or the generic opener. A long press on an HTML file copies a file URL. The preview dialog is
 * created once and kept in the dialog field for reuse.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.yinleme.ysds.R;
import com.example.yinleme.zhuanzhuandashi.R.id;
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity;
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import unnamed.ActivityPresenter;
import unnamed.CollectionUtils;
import unnamed.CollectionUtils;
import unnamed.CommonUtils;
import unnamed.DateFormatUtils;
import unnamed.DensityUtils;
import unnamed.FileTypeHelper;
import unnamed.ImageLoader2;
import unnamed.SdCardUtils;
import unnamed.StringExtensionsKt;
import unnamed.ToastUtils;

public final class CadListActivity extends BaseActivity<ActivityPresenter> {
   /**
    * Folder being listed; at the end of onCreate it is also rewritten for display in the hint
    * text.
    */
   public String path = "";
   /**
    * All children of the folder, directories included, in the order listFiles returns them.
    */
   public List<File> files = new ArrayList<>();
   /**
    * Only the non-directory children. This same list object is the adapter's data, so it must be
    * filled before the adapter is created.
    */
   public List<File> fileList = new ArrayList<>();
   public AlertDialog dialog;
   public Map<Integer, View> viewCache = new LinkedHashMap<>();

   /**
    * Looks a view up once and memoises it by id. Null results are not stored, so a missing id is
    * searched again on every call.
    */
   public View findCachedViewById(int viewId) {
      View view = this.viewCache.get(viewId);
      if (view == null) {
         view = findViewById(viewId);
         if (view != null) {
            this.viewCache.put(viewId, view);
         }
      }
      return view;
   }

   /**
    * Reuses a single AlertDialog across calls: it is built only the first time and shown, then its
    * window content is replaced with the big-image layout and the image is reloaded. Each call
    * therefore rebinds the click listener on freshly set content.
    */
   public final void showBigImageDialog(String imagePath) {
      if (this.dialog == null) {
         this.dialog = (new AlertDialog.Builder((Context)this)).create();
      }

      AlertDialog current = this.dialog;
      if (current != null) {
         current.show();
      }

      current = this.dialog;
      if (current != null) {
         current.setCanceledOnTouchOutside(true);
      }

      current = this.dialog;
      if (current != null) {
         current.setCancelable(true);
      }

      current = this.dialog;
      Window window = current != null ? current.getWindow() : null;
      // Throws if the dialog has no window, so the layout calls below never run on null.
      Objects.requireNonNull(window);
      window.setContentView(R.layout.dialog_big_image);
      window.setBackgroundDrawableResource(R.color.transparency);
      window.clearFlags(131080);
      ImageView image = (ImageView)window.findViewById(R.id.dialog_big_image_image);
      ImageLoader2.load(imagePath, image, R.drawable.image_default);
      // Tapping the picture itself closes the dialog; outside taps and back also cancel it because
      // of the two flags set above.
      image.setOnClickListener(it -> dismissBigImageDialog(it));
   }

   /**
    * Matching relies on delimiters: a slash is appended to the list, both sides are upper-cased,
    * and the list must contain a dot, the extension and a slash. With a list ".jpg/.png" and
    * extension "png", the search is for ".PNG/" inside ".JPG/.PNG/", which matches; "pn" gives
    * ".PN/", which does not.
    */
   private static boolean hasExtension(String extensions, String extension) {
      return (extensions + "/").toUpperCase().contains("." + extension.toUpperCase() + "/");
   }

   private final void dismissBigImageDialog(View it) {
      AlertDialog current = this.dialog;
      if (current != null) {
         current.dismiss();
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_cad_list);
      findCachedViewById(id.layout_status_height).getLayoutParams().height = CommonUtils.getStatusBarHeightFrom((Context)this);
      ((ImageView)findCachedViewById(id.activity_cad_list_back)).setOnClickListener(it -> finish());
      // String.valueOf turns a missing extra into the text "null", so the folder gets that name
      // and normally fails the check below, showing only the toast.
      this.path = String.valueOf(this.getIntent().getStringExtra("path"));
      File rootFile = new File(this.path);
      // A regular file or a missing path skips listing, which leaves fileList empty, so the list
      // shows no rows.
      if (rootFile.exists() && rootFile.isDirectory()) {
         File[] children = rootFile.listFiles();
         this.files = CollectionUtils.toList(children);
         Iterator<File> iterator = this.files.iterator();
         int index = 0;

         while(iterator.hasNext()) {
            File item = iterator.next();
            // guards the running index against overflow
            if (index < 0) {
               CollectionUtils.throwIndexOverflow();
            }
            index++;

            // Directories are dropped and not descended into, so only the top level of the folder
            // appears.
            if (!item.isDirectory()) {
               this.fileList.add(item);
            }
         }
      } else {
         ToastUtils.show("文件不存在!");
      }

      LinearLayoutManager linearLayoutManager = new LinearLayoutManager((Context)this);
      ((RecyclerView)findCachedViewById(id.activity_cad_list_rv)).setLayoutManager(linearLayoutManager);
      RecyclerView recyclerView = (RecyclerView)findCachedViewById(id.activity_cad_list_rv);
      int dividerHeight = DensityUtils.dp2px(1.0F);
      Context applicationContext = this.getApplicationContext();
      Objects.requireNonNull(applicationContext);
      int dividerColor = ContextCompat.getColor(applicationContext, R.color.theme_bg);
      // Adds a divider one dp high, converted to pixels, in the theme background colour.
      recyclerView.addItemDecoration(new MyRecyclerViewDivider((Context)this, 0, dividerHeight, dividerColor));
      RecyclerView rc = (RecyclerView)findCachedViewById(id.activity_cad_list_rv);
      // The adapter keeps a reference to fileList and inflates item_files_list1 for each row.
      // convert runs for each bound row and also installs that row's click and long-press
      // handlers.
      BaseQuickAdapter<File, BaseViewHolder> adapter = new BaseQuickAdapter<File, BaseViewHolder>(R.layout.item_files_list1, this.fileList) {
         @Override
         public void convert(BaseViewHolder holder, File file) {
            if (holder != null) {
               holder.setText(R.id.item_files_list1_name, file != null ? file.getName() : null);
            }

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Long lastModified = file != null ? file.lastModified() : null;
            // A null file throws here, so every later use of file in this method is reached only
            // with a real file.
            Objects.requireNonNull(lastModified);
            String time = DateFormatUtils.millis2String(lastModified, simpleDateFormat);
            if (holder != null) {
               holder.setText(R.id.item_files_list1_time, time);
            }

            SwipeMenuLayout swipeMenuLayout = holder != null ? (SwipeMenuLayout)holder.getView(R.id.item_files_list1_swipemenu) : null;
            Objects.requireNonNull(swipeMenuLayout);
            // Swiping is disabled, so the row's swipe menu cannot open on this screen.
            swipeMenuLayout.setSwipeEnable(false);
            if (holder != null) {
               // File.length gives a byte count, which formatFileSize turns into display text.
               holder.setText(R.id.item_files_list1_size, CommonUtils.formatFileSize(file.length()));
            }

            if (holder != null) {
               ImageView icon = (ImageView)holder.getView(R.id.item_files_list1_image);
               if (icon != null) {
                  icon.setImageDrawable(FileTypeHelper.getInstance().getFileIcon((Context)CadListActivity.this, CommonUtils.getFileExtension(file != null ? file.getName() : null), 1));
               }
            }

            ImageView share = holder != null ? (ImageView)holder.getView(R.id.item_files_list1_fenxiang) : null;
            Objects.requireNonNull(share);
            // The share button from the shared row layout gets visibility 8 on this screen.
            share.setVisibility(8);

            if (holder != null) {
               LinearLayout itemLayout = (LinearLayout)holder.getView(R.id.item_files_list1_layout);
               if (itemLayout != null) {
                  itemLayout.setOnClickListener(new View.OnClickListener() {
                     public final void onClick(View it) {
                        // An extension counts as an image or video when it equals an entry of
                        // that list, ignoring case.
                        // Images take priority over videos, then HTML, then the generic opener.
                        if (CadListActivity.hasExtension(FileTypeHelper.imageExtensions, CommonUtils.getFileExtension(file != null ? file.getName() : null))) {
                           CadListActivity.this.showBigImageDialog(file != null ? file.getAbsolutePath() : null);
                        } else if (CadListActivity.hasExtension(FileTypeHelper.videoExtensions, CommonUtils.getFileExtension(file != null ? file.getName() : null))) {
                           Intent go = new Intent("android.intent.action.VIEW");
                           String authority;
                           try {
                              // The authority prefix is the app's own package name. A failed
                              // lookup of the app's own package is rethrown as an unchecked
                              // exception.
                              authority = CadListActivity.this.getPackageManager().getPackageInfo(CadListActivity.this.getPackageName(), 0).packageName;
                           } catch (PackageManager.NameNotFoundException e) {
                              throw new IllegalStateException(e);
                           }
                           Uri uri;
                           // From API 24 a content URI from FileProvider under
                           // "<package>.fileprovider" is needed to hand a file to another app;
                           // older releases get a plain file URI.
                           if (Build.VERSION.SDK_INT >= 24) {
                              uri = FileProvider.getUriForFile((Context)CadListActivity.this, authority + ".fileprovider", new File(file != null ? file.getAbsolutePath() : null));
                           } else {
                              uri = Uri.fromFile(new File(file != null ? file.getAbsolutePath() : null));
                           }

                           go.addFlags(268468224);
                           go.addFlags(1);
                           go.setDataAndType(uri, "video/*");
                           CadListActivity.this.startActivity(go);
                        } else if (StringExtensionsKt.contains$default(CommonUtils.getFileExtension(file != null ? file.getAbsolutePath() : null).toUpperCase(), "html".toUpperCase(), false, 2, null)) {
                           ToastUtils.show("请长按复制到浏览器打开!");
                        } else {
                           // Everything else goes to CommonUtils.openFile, with a new File built
                           // from the same absolute path.
                           File target = new File(file != null ? file.getAbsolutePath() : null);
                           CommonUtils.openFile((Context)CadListActivity.this, target);
                        }

                     }
                  });
               }
            }

            if (holder != null) {
               LinearLayout itemLayout = (LinearLayout)holder.getView(R.id.item_files_list1_layout);
               if (itemLayout != null) {
                  itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                     public final boolean onLongClick(View it) {
                        if (StringExtensionsKt.contains$default(CommonUtils.getFileExtension(file != null ? file.getAbsolutePath() : null).toUpperCase(), "html".toUpperCase(), false, 2, null)) {
                           CommonUtils.copyToClipboard("file://" + (file != null ? file.getAbsolutePath() : null));
                        }

                        // Returns true for every file, so the long press is always consumed, even
                        // when nothing is copied.
                        return true;
                     }
                  });
               }
            }
         }
      };
      rc.setAdapter(adapter);
      TextView hint = (TextView)findCachedViewById(id.activity_cad_list_hint);
      String sdCardPath = SdCardUtils.getSDCardPathByEnvironment();
      // Replaces the storage root in the path with a readable label for display only; the path
      // field itself is unchanged.
      String hintText = "文件夹路径:" + StringExtensionsKt.replace$default(this.path, sdCardPath, "手机存储", false, 4, null);
      hint.setText(hintText);
   }

   @Override
   public ActivityPresenter createPresenter() {
      return new ActivityPresenter();
   }
}

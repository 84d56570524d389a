/*
 * Displays FileBean entries as rows with the file's name, its on-disk size formatted, a two-digit
 * sequence number and an icon. The last position is drawn as an add cell from a separate layout.
 * Delete and add taps are not handled here but posted as MainEvent objects carrying a position on
 * the default EventBus, so a subscriber owns changes to items. Taps on a file row reach the
 * registered ItemClickListener through the FileBean stored in the row's tag.
 */
package com.example.yinleme.zhuanzhuandashi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yinleme.ysds.R;
import com.example.yinleme.zhuanzhuandashi.bean.FileBean;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import unnamed.FileSizeUtil;
import unnamed.FileTypeHelper;
import unnamed.CommonUtils;
import unnamed.ImageLoader2;
import unnamed.MainEvent;

public class PdfMergeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    public static int normalViewType = 0;
    public static int addViewType = 1;
    public boolean selectionMode = false;
    public Context context;
    public List<FileBean> items;
    /**
     * Single path given at construction; every row's icon is derived from it, not from that row's
     * own file.
     */
    public String filePath;
    public PdfMergeAdapter.ItemClickListener itemClickListener;

    public PdfMergeAdapter(Context context, List<FileBean> items,String filePath) {
        this.items = items;
        this.context = context;
        this.filePath = filePath;
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The final entry of items is shown as the add cell. With 3 entries, rows 0 and 1 are
        // files and row 2 is the add button, so that entry's file is never displayed.
        if (position < items.size() -1) {
            return normalViewType; // 普通项的类型
        } else {
            return addViewType; // "添加"按钮的类型
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            PdfMergeAdapter.ViewHolder viewHolder = (PdfMergeAdapter.ViewHolder) holder;
            viewHolder.nameText.setText(items.get(position).getFile().getName());
            // The size is read from disk through the file's absolute path on every bind, then
            // formatted.
            viewHolder.sizeText.setText(CommonUtils
                    .formatFileSize(FileSizeUtil.getFileSize(items.get(position).getFile().getAbsolutePath())));
            // Zero-pads one-based numbers below ten, so position 0 reads "01" and position 11
            // reads "12".
            viewHolder.positionText.setText(position + 1 > 9 ? (position + 1) + "" : "0" + (position + 1));
            // Because filePath is adapter-wide, all file rows show the same icon.
            viewHolder.image.setImageDrawable(FileTypeHelper.getInstance().getFileIcon(context,filePath,2));
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Posts the row index captured at bind time, which matches the list only while
                    // the adapter is rebound after each change.
                    EventBus.getDefault().post(new MainEvent(position));
                }
            });
        } else if (holder instanceof PdfMergeAdapter.ViewHolder2) {
            PdfMergeAdapter.ViewHolder2 viewHolder = (PdfMergeAdapter.ViewHolder2) holder;
            // 可以在这里设置一个特殊的图标或样式，以标识它是"添加"按钮
            ImageLoader2.load(R.drawable.add_image, viewHolder.image, R.drawable.image_default, 5);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // -1 lies outside the valid row indices, which start at 0, so a subscriber can
                    // tell the add tap from a delete.
                    EventBus.getDefault().post(new MainEvent(-1));
                }
            });
        }
        // Every cell, the add cell included, is tagged with its FileBean for onClick.
        holder.itemView.setTag(items.get(position));
    }
    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            // Only file rows can trigger this, because the adapter is set as click listener only
            // in onCreateViewHolder's file branch.
            itemClickListener.onItemClick((FileBean) view.getTag());
        }
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Add cells use item_pdf_merge2, which holds just an image; file rows use item_pdf_merge.
        if (viewType == addViewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_pdf_merge2, parent, false);
            return new PdfMergeAdapter.ViewHolder2(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_pdf_merge, parent, false);
            PdfMergeAdapter.ViewHolder holder = new PdfMergeAdapter.ViewHolder(view);
            view.setOnClickListener(this);
            return holder;
        }
    }
    public void setItemClickListener(PdfMergeAdapter.ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Looks up the name, size, position, icon and delete views of item_pdf_merge.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageView deleteButton;
        public TextView nameText,sizeText,positionText;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.item_pdf_merge_name);
            sizeText = itemView.findViewById(R.id.item_pdf_merge_size);
            positionText = itemView.findViewById(R.id.item_pdf_merge_pos);
            image = itemView.findViewById(R.id.item_pdf_merge_image);
            deleteButton = itemView.findViewById(R.id.item_pdf_merge_del);
        }
    }
    public static class ViewHolder2 extends RecyclerView.ViewHolder {
        public ImageView image;
        public ViewHolder2(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_pdf_merge2_image);
        }
    }


    public interface ItemClickListener {
        void onItemClick(FileBean item);
    }

}

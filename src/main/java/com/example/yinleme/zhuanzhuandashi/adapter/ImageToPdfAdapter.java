/*
 * Drives a RecyclerView of FileInForBean image files. Every entry except the last shows a
 * thumbnail loaded from its path, its formatted size and a delete button, and the final position
 * is drawn as an add cell. Both cell kinds inflate the same item_image_to_pdf layout and differ
 * only in which views are filled or hidden. The adapter never edits items itself: delete and add
 * taps are posted as MainEvent objects with the actions "del" and "add" on the default EventBus.
 * Taps on image rows go to the registered ItemClickListener through the row's view tag.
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
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import unnamed.CommonUtils;
import unnamed.ImageLoader2;
import unnamed.MainEvent;

public class ImageToPdfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    public static int normalViewType = 0;
    public static int addViewType = 1;
    public boolean selectionMode = false;
    public Context context;
    public List<FileInForBean> items;
    public ImageToPdfAdapter.ItemClickListener itemClickListener;

    public ImageToPdfAdapter(Context context, List<FileInForBean> items) {
        this.items = items;
        this.context = context;
    }
    @Override
    public int getItemCount() {
        // Every entry gets a cell, so an empty list shows nothing, not even the add cell.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The last entry is rendered as the add cell. With 4 items, positions 0–2 show images and
        // position 3 is the add button.
        if (position < items.size() -1) {
            return normalViewType; // 普通项的类型
        } else {
            return addViewType; // "添加"按钮的类型
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ImageToPdfAdapter.ViewHolder viewHolder = (ImageToPdfAdapter.ViewHolder) holder;
            ImageLoader2.load(items.get(position).getPath(), viewHolder.image, R.drawable.image_default , 5);
            // In ViewHolder, sizeText is bound to R.id.item_imagetopdf_pos, the same view that
            // ViewHolder2 calls positionText.
            viewHolder.sizeText.setText(CommonUtils.formatFileSize(items.get(position).getSize()));
            // Set visible on every bind, so image rows show the delete control whatever the
            // layout's default is.
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removal is left to the subscriber. The index is the one captured at bind
                    // time, so it matches the list only while the adapter is rebound after each
                    // change.
                    EventBus.getDefault().post(new MainEvent("del",position));
                }
            });
            holder.itemView.setTag(items.get(position));
        } else if (holder instanceof ImageToPdfAdapter.ViewHolder2) {
            ImageToPdfAdapter.ViewHolder2 viewHolder = (ImageToPdfAdapter.ViewHolder2) holder;
            // 可以在这里设置一个特殊的图标或样式，以标识它是"添加"按钮
            ImageLoader2.load(R.drawable.add_image, viewHolder.image, R.drawable.image_default, 5);
            // The add cell hides all three text views of the shared layout, leaving only the add
            // icon.
            viewHolder.positionText.setVisibility(View.GONE);
            viewHolder.nameText.setVisibility(View.GONE);
            viewHolder.sizeText.setVisibility(View.GONE);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // -1 goes with "add" because this event refers to no existing row.
                    EventBus.getDefault().post(new MainEvent("add",-1));
                }
            });
        }
        // Every cell, the add cell included, gets its list entry as its tag; image rows hand it to
        // the listener in onClick.
        holder.itemView.setTag(items.get(position));
    }
    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick((FileInForBean) view.getTag());
        }
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both types inflate item_image_to_pdf, but only image rows get the adapter as click
        // listener. The add cell's click is set in onBindViewHolder.
        if (viewType == addViewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_image_to_pdf, parent, false);
            return new ViewHolder2(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_image_to_pdf, parent, false);
            ViewHolder holder = new ViewHolder(view);
            view.setOnClickListener(this);
            return holder;
        }
    }
    public void setItemClickListener(ImageToPdfAdapter.ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Maps item_imagetopdf_pos to sizeText, pos1 to nameText and pos2 to positionText; binding
     * fills only sizeText.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageView deleteButton;
        public TextView sizeText,nameText,positionText;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_imagetopdf_image);
            sizeText = itemView.findViewById(R.id.item_imagetopdf_pos);
            nameText = itemView.findViewById(R.id.item_imagetopdf_pos1);
            positionText = itemView.findViewById(R.id.item_imagetopdf_pos2);
            deleteButton = itemView.findViewById(R.id.item_imagetopdf_del);
        }
    }
    /**
     * Swaps pos and pos2 relative to ViewHolder. Binding hides all three text views, so the
     * mapping has no visible effect.
     */
    public static class ViewHolder2 extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView positionText,nameText,sizeText;
        public ViewHolder2(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_imagetopdf_image);
            positionText = itemView.findViewById(R.id.item_imagetopdf_pos);
            nameText = itemView.findViewById(R.id.item_imagetopdf_pos1);
            sizeText = itemView.findViewById(R.id.item_imagetopdf_pos2);
        }
    }
    public interface ItemClickListener {
        void onItemClick(FileInForBean item);
    }

}

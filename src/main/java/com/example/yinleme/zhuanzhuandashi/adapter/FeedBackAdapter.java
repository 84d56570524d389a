/*
 * Feeds a RecyclerView of at most four ImageToPdfBean cells. Every shown list entry except the
 * last gets an image and a delete button, and the last position is drawn as an "add" cell.
 * onCreateViewHolder picks the layout and holder from getItemViewType, and onBindViewHolder fills
 * it. A delete edits the shared items list in place and rebinds every row. The add cell posts an
 * AddImageEvent on the default EventBus, and taps on image rows reach the registered
 * ItemClickListener through the entry stored in the row's view tag.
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
import com.example.yinleme.zhuanzhuandashi.bean.ImageToPdfBean;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import unnamed.AddImageEvent;
import unnamed.ImageLoader2;

public class FeedBackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    public static int normalViewType = 0;
    public static int addViewType = 1;
    public boolean selectionMode = false;
    public Context context;
    public List<ImageToPdfBean> items;
    public ItemClickListener itemClickListener;

    public FeedBackAdapter(Context context, List<ImageToPdfBean> items) {
        this.items = items;
        this.context = context;
    }
    @Override
    public int getItemCount() {
        // Caps the count at four. With 6 items only positions 0–3 are shown, and each of them is
        // below size − 1 = 5, so all are image cells; the add cell only appears while the list
        // holds four entries or fewer.
        return items.size() <= 4 ? items.size() : 4;
    }

    @Override
    public int getItemViewType(int position) {
        // The last list entry takes the add-cell type rather than an extra slot. With 3 items,
        // positions 0 and 1 are images and position 2 is the add cell, so that entry's own image
        // is never drawn.
        if (position < items.size() -1) {
            return normalViewType; // 普通项的类型
        } else {
            return addViewType; // "添加"按钮的类型
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            ImageLoader2.load(items.get(position).getUrl(), viewHolder.image, R.drawable.image_default , 5);
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is the value captured when this row was bound. notifyDataSetChanged
                    // rebinds every row afterwards, so each delete listener picks up its new
                    // index.
                    items.remove(position);
                    FeedBackAdapter.this.notifyDataSetChanged();
                }
            });
        } else if (holder instanceof ViewHolder2) {
            ViewHolder2 viewHolder = (ViewHolder2) holder;
            // 可以在这里设置一个特殊的图标或样式，以标识它是"添加"按钮
            ImageLoader2.load(R.drawable.add_image, viewHolder.image, R.drawable.image_default, 5);
            viewHolder.positionText.setVisibility(View.GONE);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Adding is left to subscribers of AddImageEvent on the default bus; this
                    // adapter never grows items itself.
                    EventBus.getDefault().post(new AddImageEvent());
                }
            });
        }
        // Every row, the add cell included, carries its list entry as the tag that onClick reads
        // back.
        holder.itemView.setTag(items.get(position));
    }
    @Override
    public void onClick(View view) {
        // Only image rows reach here, because onCreateViewHolder registers the adapter as click
        // listener only on them. Nothing happens until setItemClickListener has been called.
        if (itemClickListener != null) {
            itemClickListener.onItemClick((ImageToPdfBean) view.getTag());
        }
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Add cells reuse the item_image_to_pdf layout with ViewHolder2, while image rows use
        // item_feedback_list and get the adapter as their click listener.
        if (viewType == addViewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_image_to_pdf, parent, false);
            return new ViewHolder2(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_feedback_list, parent, false);
            FeedBackAdapter.ViewHolder holder = new FeedBackAdapter.ViewHolder(view);
            view.setOnClickListener(this);
            return holder;
        }
    }
    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }
    /**
     * Holds the image and delete views of an image row from item_feedback_list.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageView deleteButton;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_feed_back_image);
            deleteButton = itemView.findViewById(R.id.item_feed_back_imagex);
        }
    }
    /**
     * Holds the views of the add cell; positionText is looked up only so binding can hide it.
     */
    public static class ViewHolder2 extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView positionText;
        public ViewHolder2(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_imagetopdf_image);
            positionText = itemView.findViewById(R.id.item_imagetopdf_pos);
        }
    }
    public interface ItemClickListener {
        void onItemClick(ImageToPdfBean item);
    }


}

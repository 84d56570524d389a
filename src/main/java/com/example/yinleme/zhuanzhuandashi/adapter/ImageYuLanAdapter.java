/*
 * Shows a preview list of in-memory bitmaps, each cell with a checkbox, a two-digit sequence
 * number and a background that follows the entry's check state. There is no constructor taking
 * data, so context and items must be assigned through the public fields before the RecyclerView
 * asks for cells, because binding reads both. Taps reach the ItemClickListener as the row's bound
 * position, stored in the view tag.
 */
package com.example.yinleme.zhuanzhuandashi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.yinleme.ysds.R;
import com.example.yinleme.zhuanzhuandashi.bean.BitMapImageBean;

import java.util.List;

public class ImageYuLanAdapter extends RecyclerView.Adapter<ImageYuLanAdapter.ViewHolder> implements View.OnClickListener {
    public Context context;
    public List<BitMapImageBean> items;
    public ItemClickListener itemClickListener;

    @Override
    public void onBindViewHolder(@NonNull ImageYuLanAdapter.ViewHolder holder, int position) {
        holder.checkBox.setChecked(items.get(position).isCheck());
        if (items.get(position).isCheck()) {
            // Checked entries get btn_3c76f8_bk_5 and unchecked ones btn_eee_bk_5. Both branches
            // set the background, so a recycled view never keeps the previous row's background.
            holder.layout.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_3c76f8_bk_5));
        } else {
            holder.layout.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_eee_bk_5));
        }
        holder.image.setImageBitmap(items.get(position).getBitmap());
        // Zero-pads one-based numbers below ten: position 0 shows "01", position 8 shows "09" and
        // position 9 shows "10".
        holder.positionText.setText(position + 1 > 9 ? (position + 1) + "" : "0" + (position + 1));
        // The index is stored boxed as an Integer and unboxed in onClick, so it reflects the
        // position at the last bind.
        holder.itemView.setTag(position);
    }
    @NonNull
    @Override
    public ImageYuLanAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_image_yulan, parent, false);
        ImageYuLanAdapter.ViewHolder holder = new ImageYuLanAdapter.ViewHolder(view);
        // Every cell shares the adapter itself as its click listener.
        view.setOnClickListener(this);
        return holder;

    }
    @Override
    public int getItemCount() {
        return items.size();
    }
    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            // Nothing is reported until setItemClickListener has been called.
            itemClickListener.onItemClick((Integer) view.getTag());
        }
    }
    public void setItemClickListener(ImageYuLanAdapter.ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public CheckBox checkBox;
        public RelativeLayout layout;
        public TextView positionText;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_image_yulan_image);
            positionText = itemView.findViewById(R.id.item_image_yulan_pos);
            checkBox = itemView.findViewById(R.id.item_image_yulan_ck);
            layout = itemView.findViewById(R.id.item_image_yulan_layout);
        }
    }
    public interface ItemClickListener {
        void onItemClick(int position);
    }

}

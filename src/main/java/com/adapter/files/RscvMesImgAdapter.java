/*
 * Shows rows of up to three chat images in a nested RecyclerView. Each ImgModel row's type picks
 * one of three layouts in inflateViewHolder, and bindImages loads the row's three url slots with
 * Glide using center crop. Taps report the row position and column 1–3 to the ImageClickListener,
 * which RscvMesDetailAdapter turns into a flat image index.
 */
package com.adapter.files;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.torrovik.user.R;
import com.model.ImgModel;

import java.util.ArrayList;

public class RscvMesImgAdapter extends RecyclerView.Adapter {

    ArrayList<ImgModel> images;
    Context context;
    ImageClickListener listener;

    public interface ImageClickListener {
        void onImgclick(int position, int col);
    }

    /**
     * Leaves images null; getItemCount then returns 0, so the list stays empty until data is
     * supplied.
     */
    public RscvMesImgAdapter() {
    }

    public void setListener(ImageClickListener listener) {
        this.listener = listener;
    }

    public RscvMesImgAdapter(ArrayList<ImgModel> images, Context context) {
        this.images = images;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImages((ViewHolder) holder, position);
    }

    /**
     * Type 4 gets the three-image layout and type 3 the two-image one; type 5 and any other value
     * fall through to the one-image layout.
     */
    public ViewHolder inflateViewHolder(ViewGroup parent, int Type) {
        if (Type == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_img_3, parent, false);
            return new ViewHolder(view);
        }
        if (Type == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_img_2, parent, false);
            return new ViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_img_1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // The row's ImgModel type is passed to onCreateViewHolder as viewType, which then picks
        // the layout.
        return images.get(position).getType();
    }


    /**
     * All three image views are bound whatever the layout, so each layout must hold all three ids
     * even when it shows fewer images.
     */
    public void bindImages(final ViewHolder holder, final int position) {
        holder.img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row position is captured when the row is bound, and the listener must be set
                // before any tap.
                listener.onImgclick(position, 1);
            }
        });
        holder.img2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onImgclick(position, 2);
            }
        });
        holder.img3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onImgclick(position, 3);
            }
        });
        RequestOptions options = new RequestOptions()
                .centerCrop();
        Glide.with(context).load(images.get(position).getUrl()[0])
                .apply(options).into(holder.img1);
        Glide.with(context).load(images.get(position).getUrl()[1])
                .apply(options).into(holder.img2);
        Glide.with(context).load(images.get(position).getUrl()[2])
                .apply(options).into(holder.img3);

    }

    @Override
    public int getItemCount() {
        return images == null ? 0 : images.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.img_1)
        ImageView img1;
        @BindView(R.id.img_2)
        ImageView img2;
        @BindView(R.id.img_3)
        ImageView img3;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }
}

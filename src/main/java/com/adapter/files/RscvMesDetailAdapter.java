/*
 * Shows a chat thread in two row layouts, chosen by getItemViewType from whether the sender ID
 * matches the current passenger. Text messages fill tvData; "photo" messages hide it and show a
 * nested RecyclerView whose RscvMesImgAdapter gets rows built by buildImageRows. A tap on a nested
 * image is turned by onMes1ImageClick or onMes2ImageClick into a flat index plus the message's
 * image list for MessageClickListener. Every bind also reports its position to bindListener, so
 * both listeners must be non-null.
 */
package com.adapter.files;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvitor.files.GeneralFunctions;
import com.torrovik.user.R;
import com.model.ImgModel;
import com.model.MesDetailModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class RscvMesDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    private ArrayList<MesDetailModel> messages;
    private GeneralFunctions session;
    private OnItemClickListener bindListener;
    private MessageClickListener listener;

    public RscvMesDetailAdapter(Context context, ArrayList<MesDetailModel> messages, GeneralFunctions session, OnItemClickListener bindListener, MessageClickListener listener) {
        this.session = session;
        this.context = context;
        this.messages = messages;
        this.bindListener = bindListener;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType: 0 selects the item_mes_1 layout, and any other
        // value gets item_mes_2.
        if (viewType == 0) {
            View v2 = LayoutInflater.from(context).inflate(R.layout.item_mes_1, parent, false);
            return new ViewHolderMes1(v2);
        }
        View v1 = LayoutInflater.from(context).inflate(R.layout.item_mes_2, parent, false);
        return new ViewHolderMes2(v1);
    }

    // Groups the image urls into rows of up to three; an incomplete last row gets type 3 (two images) or 5 (one image)
    private ArrayList<ImgModel> buildImageRows(ArrayList<String> mImages){
        // Trace for four urls: j=0..2 fill slots 0–2, i hits 3 and the full row is added; j=3
        // starts a new row with i=1 and, being last, gets type 5. With three urls the last step
        // reaches i=3, skips both type branches and is added as a full row. An empty list returns
        // no rows.
        if(mImages == null) return new ArrayList<>();
        ArrayList<ImgModel> rows = new ArrayList<>();
        ImgModel row = null;
        int i = 0;

        for(int j = 0;j < mImages.size(); j++){
            if(i == 0){
                row = new ImgModel();
                row.setmResults(mImages);
            }
            // Writes slot i, which runs only from 0 to 2, of the row's url array.
            row.getUrl()[i] = mImages.get(j);
            i++;
            if(j == mImages.size() - 1) {
                if (i == 2) {
                    row.setType(3);
                    rows.add(row);
                }

                if (i == 1) {
                    row.setType(5);
                    rows.add(row);
                }
            }

                if(i == 3){
                    rows.add(row);
                    i = 0;
                }

        }

        return rows;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        MesDetailModel item = messages.get(position);
        if (holder instanceof ViewHolderMes1) {
            ViewHolderMes1 v1 = (ViewHolderMes1) holder;
            if(item.getType().equals("photo")){
                v1.tvData.setVisibility(View.GONE);
                v1.rscvImg.setVisibility(View.VISIBLE);
                // Only the message's single content string is wrapped, so buildImageRows yields
                // exactly one type-5 row and the nested list shows one image.
                ArrayList<String> m = new ArrayList<>();
                m.add(messages.get(position).getContent());
                // A new nested adapter and layout manager are made on every bind, replacing what
                // the recycled holder held before.
                RscvMesImgAdapter adapter = new RscvMesImgAdapter(buildImageRows(m), context);
                adapter.setListener((i, j) -> onMes1ImageClick(position, i, j));
                v1.rscvImg.setLayoutManager(new LinearLayoutManager(context));
                v1.rscvImg.setNestedScrollingEnabled(true);
                v1.rscvImg.setAdapter(adapter);
                v1.rscvImg.smoothScrollToPosition(adapter.getItemCount());

            }else {
                v1.tvData.setText(item.getContent());
                v1.tvData.setVisibility(View.VISIBLE);
                v1.rscvImg.setVisibility(View.GONE);
            }
        }
        if (holder instanceof ViewHolderMes2) {
            ViewHolderMes2 v2 = (ViewHolderMes2) holder;
            v2.tvData.setText(item.getContent());

            if(item.getType().equals("photo")){
                v2.tvData.setVisibility(View.GONE);
                v2.rscvImg.setVisibility(View.VISIBLE);
                ArrayList<String> m = new ArrayList<>();
                m.add(messages.get(position).getContent());
                RscvMesImgAdapter adapter = new RscvMesImgAdapter(buildImageRows(m), context);
                adapter.setListener((i, j) -> onMes2ImageClick(position, i, j));
                v2.rscvImg.setLayoutManager(new LinearLayoutManager(context));
                v2.rscvImg.setNestedScrollingEnabled(true);
                v2.rscvImg.setAdapter(adapter);
                v2.rscvImg.smoothScrollToPosition(adapter.getItemCount());
            }else {
                v2.tvData.setText(item.getContent());
                v2.tvData.setVisibility(View.VISIBLE);
                v2.rscvImg.setVisibility(View.GONE);
            }
            // The last message always shows its avatar; for earlier received messages the avatar
            // is made INVISIBLE, keeping its space, when this check against the next message's
            // type holds.
            if(position < messages.size()-1 && messages.get(position+1).getType() == messages.get(position).getType()){
                v2.imgAvata.setVisibility(View.INVISIBLE);
            }else {
                v2.imgAvata.setVisibility(View.VISIBLE);
            }


        }
        // Runs after both holder branches, so bindListener hears about every bound position
        // whatever its layout.
        bindListener.onSelect(position);
    }

    private void onMes1ImageClick(int position, int i, int j) {
        MesDetailModel item = messages.get(position);
        ArrayList<String> m = new ArrayList<>();
        m.add(item.getContent());
        // Flat index is row*3 + column − 1 with columns 1–3: row 1, column 2 gives 4. For a
        // single-image message the tap is row 0, column 1, so the index is 0 in the one-element
        // list.
        listener.onMessageClick(i*3+j-1, m);
    }

    private void onMes2ImageClick(int position, int i, int j) {
        MesDetailModel item = messages.get(position);
        ArrayList<String> m = new ArrayList<>();
        m.add(item.getContent());
        listener.onMessageClick(i*3+j-1, m);

    }

    // 0 for messages sent by the current passenger, 1 for all others
    @Override
    public int getItemViewType(int position) {
        MesDetailModel item  = messages.get(position);
        // Sender IDs are compared as the text "passenger_" followed by the session member id, so
        // only an exact match counts as the user's own message.
        return !item.getFromID().equals("passenger_" + session.getMemberId())?1:0;
    }

    @Override
    public int getItemCount() {
        // A null message list gives an empty view instead of a crash.
        return messages == null ? 0 : messages.size();
    }

    class ViewHolderMes1 extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_data)
        TextView tvData;
        @BindView(R.id.tv_date)
        TextView tvDate;
        @BindView(R.id.rscv_img)
        RecyclerView rscvImg;


        ViewHolderMes1(View view) {
            super(view);
            // ButterKnife.bind fills the @BindView fields through the matching generated
            // ViewBinding class, so the layout must contain all three ids.
            ButterKnife.bind(this, view);
        }
    }

    class ViewHolderMes2 extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_data)
        TextView tvData;
        @BindView(R.id.tv_date)
        TextView tvDate;
        @BindView(R.id.img_avata)
        CircleImageView imgAvata;
        @BindView(R.id.rscv_img)
        RecyclerView rscvImg;

        ViewHolderMes2(View v) {
            super(v);
            // Needs all four ids, including img_avata, in item_mes_2.
            ButterKnife.bind(this, v);
        }
    }
    public interface MessageClickListener {
        void onMessageClick(int position, ArrayList<String> images);
    }
}

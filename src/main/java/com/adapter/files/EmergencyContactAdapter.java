/*
 * Lists emergency contacts in a RecyclerView, each a string map with ContactName and ContactPhone.
 * onCreateViewHolder and onBindViewHolder delegate to createHolder and bindHolder, which inflate
 * one row layout and fill the name, phone and delete icon. A delete tap only reports the row
 * position to the OnItemDeleteListener. Removing the entry and notifying the adapter are left to
 * that listener.
 */
package com.adapter.files;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torrovik.user.R;

import java.util.ArrayList;
import java.util.HashMap;

public class EmergencyContactAdapter extends RecyclerView.Adapter<EmergencyContactAdapter.ContactViewHolder> {

    public interface OnItemDeleteListener {
        void onItemDelete(int position);
    }

    Context context;
    /**
     * Read directly on every bind and count; the adapter itself never changes it.
     */
    ArrayList<HashMap<String,String>> contacts;
    private OnItemDeleteListener mCallback;
    public EmergencyContactAdapter(Context applicationContext,
                                     ArrayList<HashMap<String, String>> contacts) {
        this.context=applicationContext;
        this.contacts=contacts;
    }

    /**
     * The type argument is unused, since every row uses the same layout.
     */
    public ContactViewHolder createHolder(ViewGroup vg , int i) {

        View view =  LayoutInflater.from(vg.getContext()).inflate(R.layout.emergency_contact_item,vg,false);

        return new ContactViewHolder(view);
    }

    public void bindHolder(final ContactViewHolder holder, final int position) {
        HashMap<String,String> currentObj = contacts.get(position);
        holder.nameText.setText(currentObj.get("ContactName"));;
        holder.phoneText.setText(currentObj.get("ContactPhone"));

        // The reported position is the one fixed when the row was bound. Taps are ignored until
        // setListener supplies a non-null listener.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback!=null) {
                    mCallback.onItemDelete(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public void onBindViewHolder(ContactViewHolder viewHolder, int position) {
        bindHolder((ContactViewHolder)viewHolder,position);
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public void setListener(OnItemDeleteListener listener) {
        mCallback =listener;
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public TextView phoneText;
        public ImageView deleteButton;


        public ContactViewHolder(View view) {
            super(view);
            nameText = (TextView)view.findViewById(R.id.contactName);
            phoneText = (TextView) view.findViewById(R.id.contactPhone);
            deleteButton = (ImageView)view.findViewById(R.id.img_delete);
        }
    }

}

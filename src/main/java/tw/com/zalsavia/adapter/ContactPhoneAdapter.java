/*
 * Binds a list of ContactPhoneModel entries to item_contact_phone rows in a ListView. getView
 * reuses a recycled row by reading the ViewHolder in its tag, or else inflates a row and caches
 * its three TextViews there. It then writes the entry at that position. The constructor keeps the
 * caller's list by reference, so getCount and getItem always read that list.
 */
package tw.com.zalsavia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tw.com.zalsavia.R;
import tw.com.zalsavia.model.ContactPhoneModel;

/**
 * Each phone's name, number and extension.
 */
public class ContactPhoneAdapter extends BaseAdapter {

    private Context mContext = null;
    /**
     * The constructor replaces this initial empty list with its argument, so a null argument makes
     * getCount throw.
     */
    private ArrayList<ContactPhoneModel> mData = new ArrayList<ContactPhoneModel>();

    public ContactPhoneAdapter(Context context, ArrayList<ContactPhoneModel> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return arg0;
    }

    @Override
    public Object getItem(int arg0) {
        return mData.get(arg0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView != null) {
            // The tag is cast without a check, so every recycled row must have been made by this
            // adapter.
            holder = (ViewHolder) convertView.getTag();
        } else {
            // Inflating with no parent means the root layout parameters are not applied, and the
            // ListView supplies its own.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contact_phone, null);
            holder = new ViewHolder();
            holder.item_contact_phone_name = (TextView) convertView.findViewById(R.id.item_contact_phone_name);
            holder.item_contact_phone_number = (TextView) convertView.findViewById(R.id.item_contact_phone_number);
            holder.item_contact_phone_extension = (TextView) convertView.findViewById(R.id.item_contact_phone_extension);
            convertView.setTag(holder);
        }
        ContactPhoneModel item = mData.get(position);
        holder.item_contact_phone_name.setText(item.name);
        holder.item_contact_phone_number.setText(item.phoneNumber);
        // No extension leaves the field empty.
        if (item.extension == null || item.extension.equals("")) {
            // Cleared explicitly because a recycled row may still show the previous entry's
            // extension.
            holder.item_contact_phone_extension.setText("");
        } else {
            holder.item_contact_phone_extension.setText("分機 " + item.extension);
        }
        return convertView;
    }

    public class ViewHolder {
        public TextView item_contact_phone_name = null;
        public TextView item_contact_phone_number = null;
        public TextView item_contact_phone_extension = null;
    }
}

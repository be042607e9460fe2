/*
 * Binds each UserInfoModel's name to an item_user_name row, recycling rows through a ViewHolder
 * kept in the view tag. The constructor keeps the caller's list by reference, so entries added to
 * it later appear once notifyDataSetChanged is called on this adapter.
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
import tw.com.zalsavia.model.UserInfoModel;

/**
 * Names of the stored users for the user dialog, the trailing "新增" entry included.
 */
public class UserNameAdapter extends BaseAdapter {

    private Context mContext = null;
    private ArrayList<UserInfoModel> mData = new ArrayList<UserInfoModel>();

    public UserNameAdapter(Context context, ArrayList<UserInfoModel> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the id, so ids change whenever the list is reordered.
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
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_user_name, null);
            holder = new ViewHolder();
            holder.item_user_name = (TextView) convertView.findViewById(R.id.item_user_name);
            convertView.setTag(holder);
        }
        // Only the name is shown; the model's other fields play no part in the row.
        holder.item_user_name.setText(mData.get(position).name);
        return convertView;
    }

    public class ViewHolder {
        public TextView item_user_name = null;
    }
}

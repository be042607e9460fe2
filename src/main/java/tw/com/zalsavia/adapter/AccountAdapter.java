/*
 * Binds a list of user accounts to list rows, showing each user's name, birthday and a masked id,
 * with a delete button on each row. The caller's list is held by reference, and updateData swaps
 * in a new list and asks the list view to redraw. Row views are recycled through a ViewHolder kept
 * in the view tag. A delete tap passes the row position to the listener from
 * setOnItemClickListener, which is read at click time, so it can be set before or after rows
 * appear.
 */
package tw.com.zalsavia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import tw.com.zalsavia.R;
import tw.com.zalsavia.model.UserInfoModel;
import tw.com.zalsavia.utils.OnItemClickListener;

public class AccountAdapter extends BaseAdapter {

    private Activity mActivity = null;
    private ArrayList<UserInfoModel> mData = new ArrayList<UserInfoModel>();
    private OnItemClickListener mOnItemClickListener = null;

    public AccountAdapter(Activity activity, ArrayList<UserInfoModel> data) {
        this.mActivity = activity;
        // The list is kept as given, not copied, and must not be null, since getCount calls size
        // on it.
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public Object getItem(int arg0) {
        return mData.get(arg0);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        ViewHolder holder = null;

        if (convertView != null) { // 處理重複view
            holder = (ViewHolder) convertView.getTag();
        } else {
            // Child views are looked up only when a row is first inflated; the holder stored in
            // the tag lets later binds of this view skip findViewById.
            convertView = inflater.inflate(R.layout.item_account, null);
            holder = new ViewHolder();
            holder.item_account_userName = (TextView) convertView.findViewById(R.id.item_account_userName);
            holder.item_account_userId = (TextView) convertView.findViewById(R.id.item_account_userId);
            holder.item_account_birthday = (TextView) convertView.findViewById(R.id.item_account_birthday);
            holder.item_account_delete = (Button) convertView.findViewById(R.id.item_account_delete);
            convertView.setTag(holder);
        }

        UserInfoModel item = mData.get(position);

        // Shows the first three and last three of the first ten characters and masks positions 3
        // to 6, so "ABCDEFGHIJ" becomes "ABC****HIJ". The uid must have at least ten characters,
        // or substring throws.
        String userId = item.uid.substring(0, 3) + "****" + item.uid.substring(7, 10);
        holder.item_account_userId.setText(userId);
        holder.item_account_userName.setText(item.name);
        holder.item_account_birthday.setText(item.birthday);

        // The listener is set again on every bind so that a recycled button reports this row's
        // position, not the position it showed before.
        holder.item_account_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });

        return convertView;
    }

    public class ViewHolder {
        public TextView item_account_userName = null;
        public TextView item_account_userId = null;
        public TextView item_account_birthday = null;
        public Button item_account_delete = null;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void updateData(ArrayList<UserInfoModel> data) {
        mData = data;
        notifyDataSetChanged();
    }
}

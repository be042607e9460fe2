/*
 * Shows notices as rows of alert text, date and content, each with a delete button. That button
 * reports its row position to the listener given through setOnItemClickListener. Rows are recycled
 * through a ViewHolder in the view tag, and updateData swaps the held list and triggers a redraw.
 */
package tw.com.zalsavia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import tw.com.zalsavia.R;
import tw.com.zalsavia.model.NoticeModel;
import tw.com.zalsavia.utils.OnItemClickListener;

public class NoticeAdapter extends BaseAdapter {

    private Activity mActivity = null;
    private ArrayList<NoticeModel> mData = new ArrayList<NoticeModel>();
    private OnItemClickListener mOnItemClickListener = null;

    public NoticeAdapter(Activity activity, ArrayList<NoticeModel> data) {
        this.mActivity = activity;
        // The list is held by reference, not copied, and must not be null.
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
            convertView = inflater.inflate(R.layout.item_notice, null);
            holder = new ViewHolder();
            holder.item_notice_alert = (TextView) convertView.findViewById(R.id.item_notice_alert);
            holder.item_notice_time = (TextView) convertView.findViewById(R.id.item_notice_time);
            holder.item_notice_content = (TextView) convertView.findViewById(R.id.item_notice_content);
            holder.item_notice_delete = (Button) convertView.findViewById(R.id.item_notice_delete);
            convertView.setTag(holder);
        }

        NoticeModel item = mData.get(position);

        holder.item_notice_alert.setText(item.alert);
        // time holds epoch milliseconds as text. Long.valueOf parses it, and SimpleDateFormat
        // formats that Long as a date in the device's default time zone. A value that is not
        // numeric throws NumberFormatException.
        String time = (new SimpleDateFormat("yyyy/MM/dd")).format(Long.valueOf(item.time));
        holder.item_notice_time.setText(time);
        holder.item_notice_content.setText(item.content);

        // The listener is replaced on every bind so a reused row's button reports its current
        // position. Taps are dropped while no listener is set.
        holder.item_notice_delete.setOnClickListener(new View.OnClickListener() {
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
        public TextView item_notice_alert = null;
        public TextView item_notice_time = null;
        public TextView item_notice_content = null;
        public Button item_notice_delete = null;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void updateData(ArrayList<NoticeModel> data) {
        // The new list replaces the old reference, and notifyDataSetChanged makes the list view
        // ask again for the count and the rows.
        mData = data;
        notifyDataSetChanged();
    }
}

/*
 * Lists divisions by name, each row with an info button. A tap on that button passes the row
 * position to the listener given to setOnItemClickListener. Rows are recycled through a ViewHolder
 * kept in the view tag, and the list passed to the constructor is held as is.
 */
package tw.com.zalsavia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import tw.com.zalsavia.R;
import tw.com.zalsavia.model.ReservationInfoModel;
import tw.com.zalsavia.utils.OnItemClickListener;

public class DivisionListAdapter extends BaseAdapter {

    private Context mContext = null;
    private ArrayList<ReservationInfoModel.Division> mData = new ArrayList<ReservationInfoModel.Division>();
    private OnItemClickListener mOnItemClickListener = null;

    public DivisionListAdapter(Context context, ArrayList<ReservationInfoModel.Division> data) {
        mContext = context;
        // The list must not be null, since getCount reads its size directly.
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
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewHolder holder = null;

        if (convertView != null) { // 處理重複view
            holder = (ViewHolder) convertView.getTag();
        } else {
            // Only a newly inflated row looks up its children; the holder in the tag lets later
            // binds of this view skip findViewById.
            convertView = inflater.inflate(R.layout.item_division, null);
            holder = new ViewHolder();
            holder.item_division_name = (TextView) convertView.findViewById(R.id.item_division_name);
            holder.item_division_info = (Button) convertView.findViewById(R.id.item_division_info);
            convertView.setTag(holder);
        }

        ReservationInfoModel.Division item = mData.get(position);

        holder.item_division_name.setText(item.name);

        // The listener is rebound on every call so a recycled button carries this row's position.
        // While no listener is set, taps do nothing.
        holder.item_division_info.setOnClickListener(new View.OnClickListener() {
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
        public TextView item_division_name = null;
        public Button item_division_info = null;
    }

    /**
     * The listener is read at click time, so it can be set after rows are already on screen.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}

/*
 * Lists floor entries; each row shows the entry's number and introduction text from the list given
 * to the constructor.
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
import tw.com.zalsavia.model.FloorInfoModel;

public class FloorInfoAdapter extends BaseAdapter {

    private Context mContext = null;
    private ArrayList<FloorInfoModel> mDataList = new ArrayList<FloorInfoModel>();

    public FloorInfoAdapter(Context context, ArrayList<FloorInfoModel> data) {
        mContext = context;
        // The list is kept by reference and must not be null, since getCount reads its size.
        mDataList = data;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused. No holder is kept, so
        // each call does fresh findViewById lookups.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_floor_info, null);
        TextView numberView = (TextView) view.findViewById(R.id.item_floor_info_number); // 層數
        TextView introductionView = (TextView) view.findViewById(R.id.item_floor_info_introduction); // 簡介

        FloorInfoModel model = mDataList.get(position);

        numberView.setText(model.number);
        introductionView.setText(model.introduction);

        return view;
    }
}

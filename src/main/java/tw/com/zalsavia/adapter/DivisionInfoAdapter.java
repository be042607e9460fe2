/*
 * Fills list rows with the progress of each clinic session: the session label, doctor, room and
 * the number now being seen. Rows are reused through a ViewHolder stored in the view tag. The
 * current-number cell switches between a "尚未看診" message and the number itself, and each state has
 * its own text size and colour. The data list is held as passed in, and this class has no method
 * to replace it.
 */
package tw.com.zalsavia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tw.com.zalsavia.R;
import tw.com.zalsavia.model.DivisionInfoModel;

public class DivisionInfoAdapter extends BaseAdapter {
    private Context mContext = null;
    private ArrayList<DivisionInfoModel> mData = new ArrayList<DivisionInfoModel>();

    public DivisionInfoAdapter(Context context, ArrayList<DivisionInfoModel> data) {
        mContext = context;
        // The list is held by reference; a null list would make getCount throw.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewHolder holder = null;

        if (convertView != null) { // 處理重複view
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.item_division_process, null);
            holder = new ViewHolder();

            holder.item_division_process_currentNumber = (TextView) convertView.findViewById(R.id.item_division_process_currentNumber);
            holder.item_division_process_reservationDate = (TextView) convertView.findViewById(R.id.item_division_process_reservationDate);
            holder.item_division_process_doctorName = (TextView) convertView.findViewById(R.id.item_division_process_doctorName);
            holder.item_division_process_room = (TextView) convertView.findViewById(R.id.item_division_process_room);

            convertView.setTag(holder);
        }

        DivisionInfoModel item = mData.get(position);

        holder.item_division_process_reservationDate.setText(item.reservationDurationType + "診");
        holder.item_division_process_doctorName.setText(item.doctorName);
        holder.item_division_process_room.setText(item.room);

        // Three values mean there is no number yet: empty, "0" and the literal text "null". For
        // these the cell shows "尚未看診". currentNo itself must not be null, because equals is called
        // on it.
        if (item.currentNo.equals("") || item.currentNo.equals("0") || item.currentNo.equals("null")) {
            holder.item_division_process_currentNumber.setText("尚未看診");
            // Both branches set size and colour, so a recycled row never keeps the look of the
            // other state. The one-argument setTextSize takes scaled pixels, giving 30sp here
            // against 40sp for a real number.
            holder.item_division_process_currentNumber.setTextSize(30);
            holder.item_division_process_currentNumber.setTextColor(Color.parseColor("#f06060"));
        } else {
            holder.item_division_process_currentNumber.setText("" + item.currentNo);
            holder.item_division_process_currentNumber.setTextSize(40);
            holder.item_division_process_currentNumber.setTextColor(Color.parseColor("#4bb8c7"));
        }

        return convertView;
    }

    public class ViewHolder {
        public TextView item_division_process_currentNumber = null;
        public TextView item_division_process_reservationDate = null;
        public TextView item_division_process_doctorName = null;
        public TextView item_division_process_room = null;
    }
}

/*
 * Shows a user's reservations as list rows: user name, reservation number, date with session,
 * clinic name, doctor name and the number now being seen. The next-page arrow on every row is
 * shown or hidden by a constructor flag. Rows are recycled through a ViewHolder in the view tag.
 * The notice switch button changes its own background when tapped, choosing the image from the
 * item's noticeEnabled value. The list given to the constructor is held by reference.
 */
package tw.com.zalsavia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import tw.com.zalsavia.R;
import tw.com.zalsavia.model.UserReservationInfoModel;

public class ReservationInfoAdapter extends BaseAdapter {

    private boolean mHideNotice = false, mHideNextPageBtn = false;
    private Context mContext = null;
    private ArrayList<UserReservationInfoModel> mData = new ArrayList<UserReservationInfoModel>();

    /**
     * hideNextPageBtn decides the arrow for all rows. data must not be null, since getCount reads
     * its size.
     */
    public ReservationInfoAdapter(Context context, ArrayList<UserReservationInfoModel> data, boolean hideNotice, boolean hideNextPageBtn) {
        mContext = context;
        mHideNotice = hideNotice;
        mHideNextPageBtn = hideNextPageBtn;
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
    public View getView(int arg0, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        ViewHolder holder = null;

        if (convertView != null) { // 處理重複view
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.item_reservation_info, null);
            holder = new ViewHolder();
            // Children are looked up only on first inflation; the holder in the tag carries them
            // to later binds of this view.
            holder.item_reservation_info_user_notice_root = (RelativeLayout) convertView.findViewById(R.id.item_reservation_info_user_notice_root);

            holder.item_reservation_info_user_notice = (Button) convertView.findViewById(R.id.item_reservation_info_user_notice);
            holder.item_reservation_info_user_name = (TextView) convertView.findViewById(R.id.item_reservation_info_user_name);
            holder.item_reservation_info_reservationNumber = (TextView) convertView.findViewById(R.id.item_reservation_info_reservationNumber);
            holder.item_reservation_info_reservationDate = (TextView) convertView.findViewById(R.id.item_reservation_info_reservationDate);
            holder.item_reservation_info_clinicName = (TextView) convertView.findViewById(R.id.item_reservation_info_clinicName);
            holder.item_reservation_info_doctorName = (TextView) convertView.findViewById(R.id.item_reservation_info_doctorName);
            holder.item_reservation_info_currentNumber = (TextView) convertView.findViewById(R.id.item_reservation_info_currentNumber);
            holder.item_reservation_info_nextPage_prompt = (ImageView) convertView.findViewById(R.id.item_reservation_info_nextPage_prompt);

            convertView.setTag(holder);
        }

        final UserReservationInfoModel item = mData.get(arg0);

        mHideNotice = true;

        if (mHideNotice) {
            holder.item_reservation_info_user_notice_root.setVisibility(View.INVISIBLE);
        } else {
            holder.item_reservation_info_user_notice_root.setVisibility(View.VISIBLE);
        }

        // Visibility is set both ways on every bind so a recycled row never keeps the state of
        // another row.
        if (mHideNextPageBtn)
            holder.item_reservation_info_nextPage_prompt.setVisibility(View.INVISIBLE);
        else
            holder.item_reservation_info_nextPage_prompt.setVisibility(View.VISIBLE);

        // A final copy of the holder, so the anonymous click listener can reach this row's button.
        final ViewHolder holder_tmp = holder;
        holder.item_reservation_info_user_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.noticeEnabled) {
                    holder_tmp.item_reservation_info_user_notice.setBackgroundResource(R.drawable.btn_switch_off);
                } else {
                    holder_tmp.item_reservation_info_user_notice.setBackgroundResource(R.drawable.btn_switch_on);
                }
            }
        });

        holder.item_reservation_info_user_name.setText(item.userName);
        holder.item_reservation_info_reservationNumber.setText(item.reservationNo);
        // reservationDate needs at least five characters. A yyyy-MM-dd value loses its year and
        // dash and becomes MM/dd, and the session type plus "診" follow after a space.
        String substring = item.reservationDate.substring(5);
        String regex = substring.replace("-", "/");
        holder.item_reservation_info_reservationDate.setText("" + regex + " " + item.reservationDurationType + "診");
        holder.item_reservation_info_clinicName.setText(item.hisName);
        holder.item_reservation_info_doctorName.setText(item.drName);
        holder.item_reservation_info_currentNumber.setText(item.currentNo);

        // Empty, "0" or the literal text "null" shows "尚未看診"; any other value shows the number.
        // currentNo must not be null, because equals is called on it.
        if (item.currentNo.equals("") || item.currentNo.equals("0") || item.currentNo.equals("null")) {
            holder.item_reservation_info_currentNumber.setText("尚未看診");
        } else {
            holder.item_reservation_info_currentNumber.setText("" + item.currentNo);
        }

        return convertView;
    }

    public class ViewHolder {
        public RelativeLayout item_reservation_info_user_notice_root = null;

        public Button item_reservation_info_user_notice = null;
        public TextView item_reservation_info_user_name = null;
        public TextView item_reservation_info_reservationNumber = null;
        public TextView item_reservation_info_reservationDate = null;
        public TextView item_reservation_info_clinicName = null;
        public TextView item_reservation_info_doctorName = null;
        public TextView item_reservation_info_currentNumber = null;
        public ImageView item_reservation_info_nextPage_prompt = null;
    }
}

/*
 * Shows one row per doctor shift in a schedule, with the doctor's name and a reservation button
 * whose image and enabled state follow the shift status. For each row, the matching doctor record
 * and its division are found by name in a second list. Taps on the name or the button hand these,
 * together with the shift's codes, to static methods on ReservationSchedulesActivity. Rows are
 * recycled through a ViewHolder in the view tag, and the divider under a row is hidden for the
 * last row only.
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
import tw.com.zalsavia.ReservationSchedulesActivity;
import tw.com.zalsavia.model.DoctorModel;
import tw.com.zalsavia.model.SchedulesModel;

public class DutyDoctorAdapter extends BaseAdapter {

    private String LOG_TAG = getClass().getSimpleName();
    private Activity activity = null;
    private ArrayList<SchedulesModel.DoctorShift> doctorShiftList = new ArrayList<SchedulesModel.DoctorShift>();
    private ArrayList<DoctorModel> doctorList = new ArrayList<DoctorModel>();

    /**
     * Scratch fields, rewritten on each getView call; the click listeners read the row's own final
     * copies, not these fields.
     */
    private DoctorModel drItem = null;
    private String division = "";

    /**
     * Both lists are kept as passed in and neither may be null. The shift list drives the row
     * count, and the doctor list is only searched.
     */
    public DutyDoctorAdapter(Activity activity, ArrayList<SchedulesModel.DoctorShift> doctorShiftList, ArrayList<DoctorModel> doctorList) {
        this.activity = activity;
        this.doctorShiftList = doctorShiftList;
        this.doctorList = doctorList;
    }

    @Override
    public int getCount() {
        return doctorShiftList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return doctorShiftList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        ViewHolder holder = null;

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.item_clinic_duty_doctor, null);

            holder = new ViewHolder();
            holder.item_clinic_duty_doctor_name = (TextView) convertView.findViewById(R.id.item_clinic_duty_doctor_name);
            holder.item_clinic_duty_doctor_reservation = (Button) convertView.findViewById(R.id.item_clinic_duty_doctor_reservation);
            // Kept as a plain View because only its visibility is changed.
            holder.item_clinic_duty_doctor_demarcation = convertView.findViewById(R.id.item_clinic_duty_doctor_demarcation);

            convertView.setTag(holder);
        }

        final SchedulesModel.DoctorShift item = doctorShiftList.get(position);

        // Reset per row so a row with no name match passes an empty DoctorModel and division instead
        // of another row's.
        drItem = new DoctorModel();
        division = "";

        // dr_name must not be null, since the search below calls equals on it.
        holder.item_clinic_duty_doctor_name.setText(item.dr_name);

        if (doctorList.size() > 0) {
            // A linear search by exact name with no break, so when several doctors share a name,
            // the last one in the list wins.
            for (int j = 0; j < doctorList.size(); j++) {
                if (item.dr_name.equals(doctorList.get(j).dr_name)) {
                    division = doctorList.get(j).dr_division;
                    drItem = doctorList.get(j);
                }
            }
        }

        // Keep this row's doctor and division for its click listeners
        final DoctorModel rowDrItem = drItem;
        final String rowDivision = division;

        switch (item.status) { // 門診狀態： 0 停診 1 排診 2 額滿 3 現場報到，其他狀況都與 0 停診相同
            // Only status "1" leaves the button enabled; every other value, including the default
            // case, disables it. status must not be null, or the string switch throws.
            case "0":
                holder.item_clinic_duty_doctor_reservation.setBackgroundResource(R.drawable.btn_appointment_d);
                holder.item_clinic_duty_doctor_reservation.setEnabled(false);
                break;
            case "1":
                holder.item_clinic_duty_doctor_reservation.setBackgroundResource(R.drawable.btn_appointment_n);
                holder.item_clinic_duty_doctor_reservation.setEnabled(true);
                break;
            case "2":
                holder.item_clinic_duty_doctor_reservation.setBackgroundResource(R.drawable.appointment_icn_full);
                holder.item_clinic_duty_doctor_reservation.setEnabled(false);
                break;
            case "3":
                holder.item_clinic_duty_doctor_reservation.setBackgroundResource(R.drawable.appointment_btn_toreceptioncounter_n);
                holder.item_clinic_duty_doctor_reservation.setEnabled(false);
                break;
            default:
                holder.item_clinic_duty_doctor_reservation.setBackgroundResource(R.drawable.btn_appointment_d);
                holder.item_clinic_duty_doctor_reservation.setEnabled(false);
        }

        // The listeners are replaced on every bind so a recycled row acts on this shift and its
        // own captured doctor and division.
        holder.item_clinic_duty_doctor_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReservationSchedulesActivity.sendDataToDoctorTeamInfoActivity(rowDrItem, item.reservationCode, item.dr_id, item.room_id, item.room, item.status);
            }
        });

        holder.item_clinic_duty_doctor_reservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReservationSchedulesActivity.sendDataToReservationActivity(rowDivision, item.dr_name, item.reservationCode, item.dr_id, item.room_id, item.room);
            }
        });

        // Visibility is set in both directions, because a recycled view may carry the divider
        // state of another position.
        if (position == doctorShiftList.size() - 1)
            holder.item_clinic_duty_doctor_demarcation.setVisibility(View.INVISIBLE);
        else
            holder.item_clinic_duty_doctor_demarcation.setVisibility(View.VISIBLE);
        return convertView;
    }

    public class ViewHolder {
        public TextView item_clinic_duty_doctor_name = null;
        public Button item_clinic_duty_doctor_reservation = null;
        public View item_clinic_duty_doctor_demarcation = null;
    }
}

/*
 * Binds a list of SchedulesModel days to calendar rows, each showing weekday, month and day plus
 * morning, afternoon and night buttons. getView fills a row through the ViewHolder cache, disables
 * each shift whose drShiftList is null or empty, and gives the others click listeners. A click
 * calls onItemSelected to swap pressed and normal backgrounds, using the shared viewTemp field to
 * reset the previous choice. It then calls onItemClick, which formats the day and shift for
 * ReservationSchedulesActivity.setItemSelected. Binding row 0 also clicks one of its own shift
 * buttons, so a choice is made as soon as the list shows.
 */
package tw.com.zalsavia.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import tw.com.zalsavia.R;
import tw.com.zalsavia.ReservationSchedulesActivity;
import tw.com.zalsavia.model.SchedulesModel;
import tw.com.zalsavia.utils.CalendarUtil;

public class SchedulesCalendarAdapter extends BaseAdapter{

    private String LOG_TAG = getClass().getSimpleName();
    private Context mContext = null;
    /**
     * Holds the caller's list itself; the constructor and updateData replace this reference rather
     * than copying it.
     */
    private ArrayList<SchedulesModel> data = new ArrayList<>();
    /**
     * Last shift button clicked in any row; all rows' listeners share it so the earlier choice can
     * be set back to its normal background before a new one is marked.
     */
    private View viewTemp = null;

    public SchedulesCalendarAdapter(Context context, ArrayList<SchedulesModel> data_input) {
        this.mContext = context;
        this.data = data_input;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(mContext);

        //若有快取資料就使用快取資料
        ViewHolder holder = null;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            // Inflated without a parent, so layout_* attributes on the row's root in XML are not
            // applied; the holder is built only here and reused whenever a recycled row comes
            // back.
            convertView = inflater.inflate(R.layout.item_schedules_calendar, null);
            holder = new ViewHolder();
            holder.item_schedules_calendar_week     = (TextView) convertView.findViewById(R.id.item_schedules_calendar_week);
            holder.item_schedules_calendar_month    = (TextView) convertView.findViewById(R.id.item_schedules_calendar_month);
            holder.item_schedules_calendar_day      = (TextView) convertView.findViewById(R.id.item_schedules_calendar_day);
            holder.item_schedules_calendar_morning  = (Button)   convertView.findViewById(R.id.item_schedules_calendar_morning);
            holder.item_schedules_calendar_afternoon  = (Button)   convertView.findViewById(R.id.item_schedules_calendar_afternoon);
            holder.item_schedules_calendar_night  = (Button)   convertView.findViewById(R.id.item_schedules_calendar_night);
            convertView.setTag(holder);//記住上次用過的資料
        }



        final SchedulesModel item = data.get(position);

        //日期
        final String dateWeek = item.date;

        //星期值
        final String week = CalendarUtil.getWeek(dateWeek).replace("星期","");
        Log.d(LOG_TAG, "week == " + week);
        // week is CalendarUtil.getWeek's text with the 星期 prefix stripped; onItemClick adds the
        // prefix back.
        holder.item_schedules_calendar_week.setText(week);
        //日期-月份二位數字
        final String dateWeekMonth = dateWeek.replace("/","").substring(4,6).replaceFirst("^0*","");
        //月份值
        Log.d(LOG_TAG, "month == " + dateWeekMonth);
        // The month is taken from the date with slashes removed: characters 4 and 5 are cut out
        // and leading zeros dropped, so digits ending in 0308 give 03 and then 3; the date needs
        // at least eight digits, year first, or substring throws.
        holder.item_schedules_calendar_month.setText(dateWeekMonth + "月");
        //日期-日期二位數字
        final String dateWeekDay = dateWeek.replace("/","").substring(6,8).replaceFirst("^0*","");
        //日期值
        Log.d(LOG_TAG, "day == " + dateWeekDay);
        // The day uses characters 6 and 7 the same way, so 08 shows as 8.
        holder.item_schedules_calendar_day.setText(dateWeekDay);

        // 時段: morning0, afternoon1, night2
        int indexShift = 0;
        //早上
        if (item.shiftsAll.get(indexShift  ).drShiftList == null || item.shiftsAll.get(indexShift).drShiftList.size() == 0) {
            // shiftsAll must hold at least three entries, 0 morning, 1 afternoon, 2 night; a null
            // or empty drShiftList shows the day-off background and disables the button.
            holder.item_schedules_calendar_morning.setBackgroundResource(R.drawable.appointment_btn_dayoff_d);
            holder.item_schedules_calendar_morning.setEnabled(false);
        } else {
            // Enabled state and background are set again on every bind because the row may be a
            // recycled one that was left disabled or pressed.
            holder.item_schedules_calendar_morning.setEnabled(true);
            holder.item_schedules_calendar_morning.setBackgroundResource(R.drawable.appointment_btn_morning_n);
            holder.item_schedules_calendar_morning.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Un-press the earlier button, possibly in another row, unless the same button
                    // is clicked again.
                    if (viewTemp != null && viewTemp != v)
                        onItemSelected(viewTemp, false);

                    onItemSelected(v, true);
                    onItemClick(item, week, 0);//早
                    // Remembered so the next click on any row can un-press it.
                    viewTemp = v;
                }
            });
        }

        // Afternoon follows the same rules with index 1 and its own drawables.
        indexShift = 1;
        //中午
        if (item.shiftsAll.get(indexShift).drShiftList == null  || item.shiftsAll.get(indexShift).drShiftList.size() == 0) {
            holder.item_schedules_calendar_afternoon.setBackgroundResource(R.drawable.appointment_btn_dayoff_d);
            holder.item_schedules_calendar_afternoon.setEnabled(false);
        } else {
            holder.item_schedules_calendar_afternoon.setEnabled(true);
            holder.item_schedules_calendar_afternoon.setBackgroundResource(R.drawable.appointment_btn_afternoon_n);
            holder.item_schedules_calendar_afternoon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (viewTemp != null && viewTemp != v)
                        onItemSelected(viewTemp, false);

                    onItemSelected(v, true);
                    onItemClick(item, week, 1);//中

                    viewTemp = v;
                }
            });
        }

        // Night follows the same rules with index 2.
        indexShift  = 2;
        //晚上
        if (item.shiftsAll.get(indexShift ).drShiftList == null || item.shiftsAll.get(indexShift  ).drShiftList.size() == 0) {

            holder.item_schedules_calendar_night.setBackgroundResource(R.drawable.appointment_btn_dayoff_d);
            holder.item_schedules_calendar_night.setEnabled(false);
        } else {
            holder.item_schedules_calendar_night.setEnabled(true);
            holder.item_schedules_calendar_night.setBackgroundResource(R.drawable.appointment_btn_night_n);
            holder.item_schedules_calendar_night.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (viewTemp != null && viewTemp != v)
                        onItemSelected(viewTemp, false);

                    onItemSelected(v, true);
                    onItemClick(item, week, 2);//晚


                    viewTemp = v;
                }
            });
        }

        // Row 0 picks a shift each time it is bound: morning unless its list is non-null and
        // empty, then afternoon on the same test, then night unless its list is also non-null and
        // empty, in which case nothing is clicked. For example an empty morning list and an
        // afternoon list with one entry clicks afternoon, whose listener marks it pressed and
        // calls onItemClick.
        if (position == 0) {
            if (item.shiftsAll.get(0).drShiftList != null && item.shiftsAll.get(0).drShiftList.size() == 0) {
                if (item.shiftsAll.get(1).drShiftList != null && item.shiftsAll.get(1).drShiftList.size() == 0) {
                    if (item.shiftsAll.get(2).drShiftList == null || item.shiftsAll.get(2).drShiftList.size() != 0) {
                        // 晚上
                        holder.item_schedules_calendar_night.performClick();
                    }
                } else {
                    // 中午
                    holder.item_schedules_calendar_afternoon.performClick();
                }
            } else {
                // 早上
                holder.item_schedules_calendar_morning.performClick();
            }
        }


        return convertView;
    }

    /**
     * Child views of one row, kept as the row's tag so findViewById runs only when the row is
     * first inflated.
     */
    public class ViewHolder {

        public TextView item_schedules_calendar_week            = null;
        public TextView item_schedules_calendar_month           = null;
        public TextView item_schedules_calendar_day             = null;

        public Button item_schedules_calendar_morning           = null;
        public Button item_schedules_calendar_afternoon         = null;
        public Button item_schedules_calendar_night             = null;
    }

    /**
     * UI更新
     * @param data_update 新資料
     */
    public void updateData(ArrayList<SchedulesModel> data_update) {
        // notifyDataSetChanged makes the list rebind its rows, which repeats row 0's automatic
        // click.
        this.data = data_update;
        this.notifyDataSetChanged();
    }

    /**
     * Builds display texts for the chosen shift and hands them to the static
     * ReservationSchedulesActivity.setItemSelected.
     */
    private   void onItemClick( SchedulesModel modelData, String week, int shift) {

        // Dashes in the date become slashes before it is passed on.
        String date = modelData.date.replace("-", "/");

        String timeText = "";
        // Shift 0, 1 or 2 maps to 早, 午 or 晚; any other value leaves the text empty.
        switch (shift) {
            case 0:
                timeText = "早";
                break;
            case 1:
                timeText = "午";
                break;
            case 2:
                timeText = "晚";
                break;
        }

        String timeCut  = "";
        // shift_time is wrapped in parentheses only when non-null and non-empty, so 9-12 becomes
        // (9-12) and a missing value passes an empty string.
        if ( modelData.shiftsAll.get(shift).shift_time != null && !modelData.shiftsAll.get(shift).shift_time.equals("")) {

            timeCut = "(" + modelData.shiftsAll.get(shift).shift_time + ")";
        }

        // 星期 goes back in front of the weekday stripped in getView; the shift's drShiftList is
        // passed on unchanged.
        ReservationSchedulesActivity.setItemSelected(date,  "星期" + week, timeText, timeCut, modelData.shiftsAll.get(shift).drShiftList);
    }

    /**
     * 更改UI
     * @param v 時段按鈕
     * @param done 選中或取消選中
     */
    public void onItemSelected (View v, boolean done) {

        // Picks drawables by the button's id; views whose id is not one of the three shift buttons
        // are left untouched.
        switch (v.getId()) {

            case R.id.item_schedules_calendar_morning: {
                if (done) {
                    // findViewById on a view whose own id matches returns that view, so this is v
                    // itself; done selects the _p background, otherwise _n.
                    Button item_schedules_calendar_morning  = (Button)v.findViewById(R.id.item_schedules_calendar_morning);
                    item_schedules_calendar_morning.setBackgroundResource(R.drawable.appointment_btn_morning_p);


                } else {
                    Button item_schedules_calendar_morning  = (Button)v.findViewById(R.id.item_schedules_calendar_morning);
                    item_schedules_calendar_morning.setBackgroundResource(R.drawable.appointment_btn_morning_n);
                }
            }
            break;

            case R.id.item_schedules_calendar_afternoon: {
                if (done) {
                    Button item_schedules_calendar_afternoon  = (Button)v.findViewById(R.id.item_schedules_calendar_afternoon);
                    item_schedules_calendar_afternoon.setBackgroundResource(R.drawable.appointment_btn_afternoon_p);


                } else {
                    Button item_schedules_calendar_afternoon  = (Button)v.findViewById(R.id.item_schedules_calendar_afternoon);
                    item_schedules_calendar_afternoon.setBackgroundResource(R.drawable.appointment_btn_afternoon_n);
                }
            }
            break;

            case R.id.item_schedules_calendar_night: {
                if (done) {
                    Button item_schedules_calendar_night  = (Button)v.findViewById(R.id.item_schedules_calendar_night);
                    item_schedules_calendar_night.setBackgroundResource(R.drawable.appointment_btn_night_p);


                } else {
                    Button item_schedules_calendar_night  = (Button)v.findViewById(R.id.item_schedules_calendar_night);
                    item_schedules_calendar_night.setBackgroundResource(R.drawable.appointment_btn_night_n);
                }
            }
            break;
        }
    }
}

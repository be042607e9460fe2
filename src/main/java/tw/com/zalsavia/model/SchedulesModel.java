/*
 * Parses one dated schedule into a tree of date, then shifts, then the doctors on each shift. The
 * "shifts" array becomes Shift entries, and each shift's "dr_shift" array becomes DoctorShift
 * entries. DivisionSchedulesModel creates one of these per element of its "schedules" array.
 */
package tw.com.zalsavia.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchedulesModel {
    public String date = "";
    public ArrayList<Shift> shiftsAll = new ArrayList<>();

    /**
     * A null obj leaves the date empty and shiftsAll empty. A "shifts" entry that is not an object
     * is passed on as null and yields a Shift with null fields and an empty doctor list.
     */
    public SchedulesModel(JSONObject obj) {
        if (obj == null) {
            return;
        }
        date = obj.optString("date");
        JSONArray doctorArray = obj.optJSONArray("shifts");
        for (int i=0;doctorArray != null && i< doctorArray.length();i++){
            Shift itemObj = new Shift(doctorArray.optJSONObject(i));
            shiftsAll.add(itemObj);
        }
    }
    /**
     * Shift and DoctorShift are inner classes, so each instance is bound to the SchedulesModel
     * that created it.
     */
    public class Shift{
        /**
         * These fields start null rather than empty, so a Shift built from null keeps nulls, while
         * a parsed Shift gets an empty string for a missing key.
         */
        public String shift = null;
        public String shift_time = null;
        public ArrayList<DoctorShift> drShiftList = new ArrayList<>();
        public Shift(JSONObject obj){
            if (obj == null) {
                return;
            }
            shift = obj.optString("shift");
            shift_time = obj.optString("shift_time");
            JSONArray doctorArray = obj.optJSONArray("dr_shift");
            for (int i=0;doctorArray != null && i< doctorArray.length();i++){
                DoctorShift itemObj = new DoctorShift(doctorArray.optJSONObject(i));
                drShiftList.add(itemObj);
            }
        }
    }
    public class DoctorShift{
        /**
         * As in Shift, the fields stay null only when the entry is not an object. The code is read
         * from "reservation_code".
         */
        public String dr_name = null;
        public String status = null;
        public String reservationCode = null;
        public String room = null;
        public String dr_id = null;
        public String room_id = null;
        public DoctorShift(JSONObject obj){
            if (obj == null) {
                return;
            }
            dr_name = obj.optString("dr_name");
            status = obj.optString("status");
            reservationCode = obj.optString("reservation_code");
            room = obj.optString("room");
            dr_id = obj.optString("dr_id");
            room_id = obj.optString("room_id");
        }
    }

}

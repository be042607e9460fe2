package tw.com.zalsavia.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DivisionSchedulesModel {
    public String id = "";
    public String name = "";
    public ArrayList<DoctorModel> doctorList = new ArrayList<>();
    public ArrayList<SchedulesModel> shiftList = new ArrayList<>();

    public DivisionSchedulesModel() {
    }

    /**
     * Reads the division's doctors from "dr_list" and its dated schedules from "schedules". Each
     * list is cleared before filling, so it holds only this payload's entries. A null obj, or a
     * missing array, leaves its list empty.
     */
    public DivisionSchedulesModel(JSONObject obj) {
        if (obj == null) {
            return;
        }
        id = obj.optString("id");
        name = obj.optString("name");
        JSONArray doctorArray = obj.optJSONArray("dr_list");
        if (doctorList != null) {
            doctorList.clear();
        }
        for (int i=0;doctorArray != null && i< doctorArray.length();i++){
            DoctorModel itemObj = new DoctorModel(doctorArray.optJSONObject(i));
            doctorList.add(itemObj);
        }
        JSONArray scheduleArray = obj.optJSONArray("schedules");
        if (shiftList != null) {
            shiftList.clear();
        }
        for (int i=0;scheduleArray != null && i< scheduleArray.length();i++){
            SchedulesModel itemObj = new SchedulesModel(scheduleArray.optJSONObject(i));
            shiftList.add(itemObj);
        }

    }
}

/*
 * Holds one doctor's profile and current queue number, copied from a JSON object whose keys equal
 * the field names. Every field starts empty, so a null object or a missing key leaves that field
 * as an empty string. DivisionSchedulesModel builds one of these for each entry of its "dr_list"
 * array.
 */
package tw.com.zalsavia.model;

import org.json.JSONObject;

public class DoctorModel {
    public String dr_name = "";
    public String dr_division = "";
    public String dr_info = "";
    public String dr_edu = "";
    public String dr_id = "";
    public String dr_position = "";
    public String dr_imagurl = "";
    public String dr_sectno = "";
    public String dr_se_name = "";
    public String dr_su_name = "";
    public String shift = "";
    public String currentNo = "";

    public DoctorModel(){
    }
    public DoctorModel(JSONObject obj){
        // A null arrives here when a "dr_list" entry is not an object, and the doctor then keeps
        // every field empty.
        if (obj == null) {
            return;
        }
        dr_name = obj.optString("dr_name");
        dr_division = obj.optString("dr_division");
        dr_info = obj.optString("dr_info");
        dr_edu = obj.optString("dr_edu");
        dr_id = obj.optString("dr_id");
        dr_position = obj.optString("dr_position");
        dr_imagurl = obj.optString("dr_imagurl");
        dr_sectno = obj.optString("dr_sectno");
        dr_se_name = obj.optString("dr_se_name");
        dr_su_name = obj.optString("dr_su_name");
        shift = obj.optString("shift");
        currentNo = obj.optString("currentNo");
    }
}

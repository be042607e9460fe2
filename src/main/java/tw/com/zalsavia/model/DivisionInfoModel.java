/*
 * Holds one reservation's division details, copied from a JSON object whose keys match the field
 * names. Every field starts as an empty string, so a null object leaves all of them empty, and a
 * missing key also yields an empty string through optString.
 */
package tw.com.zalsavia.model;

import org.json.JSONObject;

public class DivisionInfoModel {
    public String subjectName = "";
    public String division = "";
    public String sect_no = "";
    public String doctorName = "";
    public String reservationDate = "";
    public String reservationDurationType = "";
    public String reservationNo = "";
    public String currentNo = "";
    public String reservationCancelCode = "";
    public String room = "";
    public String recNo = "";

    /**
     * The no-argument form leaves every field empty for callers to fill in directly.
     */
    public DivisionInfoModel(){
    }
    public DivisionInfoModel(JSONObject obj){
        if (obj == null) {
            return;
        }
        subjectName = obj.optString("subjectName");
        division = obj.optString("division");
        sect_no = obj.optString("sect_no");
        doctorName = obj.optString("doctorName");
        reservationDate = obj.optString("reservationDate");
        reservationDurationType = obj.optString("reservationDurationType");
        reservationNo = obj.optString("reservationNo");
        currentNo = obj.optString("currentNo");
        reservationCancelCode = obj.optString("reservationCancelCode");
        room = obj.optString("room");
        recNo = obj.optString("recNo");
    }
}

/*
 * Parses a reservation-info response into its status text fields and three lists. Array "his"
 * becomes Division entries, "hisSubject" becomes Subject entries and "hisServices" becomes
 * Services entries, each appended in array order. A missing array leaves its list empty. The
 * nested types each hold one entry and are filled only from JSON.
 */
package tw.com.zalsavia.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReservationInfoModel {
    public String success = "";
    public String msg = "";
    public String errCode = "";
    public String httpStatus = "";
    public ArrayList<Division> divisionList = new ArrayList<>();
    public ArrayList<Subject> subjectList = new ArrayList<>();
    public ArrayList<Services> servicesList = new ArrayList<>();

    public ReservationInfoModel(){
    }
    public ReservationInfoModel(JSONObject obj){
        if (obj == null) {
            return;
        }
        // getJSONObject throws when an array entry is not an object. The catch then logs the stack
        // trace and ends parsing, so lists already filled keep their entries and any later arrays
        // stay empty.
        try{
            success = obj.optString("success");
            msg = obj.optString("msg");
            errCode = obj.optString("errCode");
            httpStatus = obj.optString("httpStatus");

            JSONArray arr = obj.optJSONArray("his");
            if (arr != null) {
                for (int i=0;i<arr.length();i++){
                    Division item = new Division(arr.getJSONObject(i));
                    divisionList.add(item);
                }
            }
            arr = obj.optJSONArray("hisSubject");
            if (arr != null) {
                for (int i=0;i<arr.length();i++){
                    Subject item = new Subject(arr.getJSONObject(i));
                    subjectList.add(item);
                }
            }
            arr = obj.optJSONArray("hisServices");
            if (arr != null) {
                for (int i=0;i<arr.length();i++){
                    Services item = new Services(arr.getJSONObject(i));
                    servicesList.add(item);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Static nested, so it needs no outer instance; it pairs a section number with a service name.
     */
    public static class Services{
        public String sect_no = "";
        public String service = "";

        public Services(){

        }

        public Services(JSONObject obj){
            if (obj == null) {
                return;
            }
            sect_no = obj.optString("sect_no");
            service = obj.optString("service");


        }
    }
    /**
     * Static nested holder for a single subject name from "hisSubject".
     */
    public static class Subject {
        public String su_name = "";

        public Subject() {

        }

        public Subject(JSONObject obj) {
            if (obj == null) {
                return;
            }
            su_name = obj.optString("su_name");


        }
    }
    /**
     * Division is an inner, non-static class, so each instance keeps a reference to its enclosing
     * ReservationInfoModel and can only be created through one, as the outer constructor does.
     */
    public class Division{
        public String address = "";
        public String area = "";
        public String contact = "";
        public String division = "";
        public String id = "";
        public String location_lat = "";
        public String location_lng = "";
        public String attending_subjects = "";
        public String name = "";
        public String service = "";
        public String subject = "";
        public String time = "";
        public String time_table = "";
        public String can_reserv = "";
        public String can_reserv_weekend = "";
        public String fb = "";
        public String line = "";

        /**
         * Several fields read keys with other names: address from "addr", location_lat and
         * location_lng from "lat" and "lng", and attending_subjects from "major". The coordinates
         * stay as text and are not parsed into numbers.
         */
        public Division(JSONObject obj){
            if (obj == null) {
                return;
            }
            address = obj.optString("addr");
            area = obj.optString("area");
            contact = obj.optString("contact");
            division = obj.optString("division");
            id = obj.optString("id");
            location_lat = obj.optString("lat");
            location_lng = obj.optString("lng");
            attending_subjects = obj.optString("major");
            name = obj.optString("name");
            service = obj.optString("service");
            subject = obj.optString("subject");
            time = obj.optString("time");
            time_table = obj.optString("time_table");
            can_reserv = obj.optString("can_reserv");
            can_reserv_weekend = obj.optString("can_reserv_weekend");
            fb = obj.optString("fb");
            line = obj.optString("line");

        }
    }
}

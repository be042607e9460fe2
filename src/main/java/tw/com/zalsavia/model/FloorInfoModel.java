/*
 * Holds a floor's number and its introduction text read from JSON; a null object or a missing key
 * leaves them empty.
 */
package tw.com.zalsavia.model;

import org.json.JSONObject;

public class FloorInfoModel {
    public String number = "";
    public String introduction = "";


    public FloorInfoModel() {

    }

    public FloorInfoModel(JSONObject obj) {
        if (obj == null) {
            return;
        }

        number = obj.optString("number");
        introduction = obj.optString("introduction");


    }

}

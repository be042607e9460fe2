/*
 * Holds one contact phone entry read from a JSON object. The phone number comes from key "number",
 * and a null object leaves every field null.
 */
package tw.com.zalsavia.model;

import org.json.JSONObject;

public class ContactPhoneModel {
    public  String extension = null;
    public  String name = null;
    public  String phoneNumber = null;
    public  ContactPhoneModel(){
    }
    public  ContactPhoneModel(JSONObject obj){
        if (obj == null) {
            return;
        }
        extension = obj.optString("extension");
        name = obj.optString("name");
        phoneNumber = obj.optString("number");
    }

}

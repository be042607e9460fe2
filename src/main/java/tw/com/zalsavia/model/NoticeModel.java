/*
 * Holds one push notice. The JSON constructor fills only type, alert and content, and leaves
 * index, time and readMsgFlag for the caller to set.
 */
package tw.com.zalsavia.model;

import org.json.JSONObject;

public class NoticeModel {
    public String type = "";
    public String alert = "";
    public String content = "";
    public int index = 0;
    public String time = "";
    public String readMsgFlag = "";

    public NoticeModel(){
    }
    public NoticeModel(JSONObject obj){
        if (obj == null) {
            return;
        }
        type = obj.optString("type");
        alert = obj.optString("alert");
        content = obj.optString("content");
    }
}

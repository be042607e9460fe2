/*
 * Holds one of the user's reservations, read from a JSON object whose keys match the field names.
 * Every text field starts empty, so a null object or a missing key leaves it empty. noticeEnabled
 * is never read from JSON and stays false until a caller sets it.
 */
package tw.com.zalsavia.model;

import org.json.JSONObject;

public class UserReservationInfoModel {
    public String hisName = "";// 訂單醫院
    public String division = "";// 就醫診別
    public String drName = "";//-醫生姓名
    public String userName = "";// 預約者姓名
    public String userNo = "";// 預約者身分證
    public String birthDay = "";// 預約者出生日期
    public String reservationDate = "";// 訂單日期yyyyMMdd
    public String reservationDuration = "";// 訂單日期-時段 (早,中,晚,夜)
    public String reservationDurationType = "";// 訂單日期-時間(早:AM 中:AD 晚:PM 夜:NI)
    public String reservationNo = "";// 預約號碼牌
    public String currentNo = "";// 目前號碼牌
    public String reservationCancelCode = "";// 取消預約代碼
    public String room = "";// 診間資訊
    public String arrivalTime = "";// 到達時間
    public String recNo = "";// 預約紀錄編號(取消預約使用)
    public boolean noticeEnabled = false;// 預約提醒開關

    public UserReservationInfoModel(){
    }
    public UserReservationInfoModel(JSONObject obj){
        if (obj == null) {
            return;
        }
        hisName = obj.optString("hisName");
        division = obj.optString("division");
        drName = obj.optString("drName");
        userName = obj.optString("userName");
        userNo = obj.optString("userNo");
        birthDay = obj.optString("birthDay");
        // The date is stored exactly as received, and nothing here checks that it is in yyyyMMdd
        // form.
        reservationDate = obj.optString("reservationDate");
        reservationDuration = obj.optString("reservationDuration");
        // The type code is taken as sent, and is not checked against the four codes noted on the
        // field.
        reservationDurationType = obj.optString("reservationDurationType");
        reservationNo = obj.optString("reservationNo");
        currentNo = obj.optString("currentNo");
        // Together with recNo, this keeps what the field notes say a cancellation uses, with no
        // check that either is present.
        reservationCancelCode = obj.optString("reservationCancelCode");
        room = obj.optString("room");
        arrivalTime = obj.optString("arrivalTime");
        recNo = obj.optString("recNo");
    }

}

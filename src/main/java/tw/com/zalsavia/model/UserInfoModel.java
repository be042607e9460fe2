/*
 * Plain holder for one stored user profile, filled directly by callers. The push service sends a
 * list of these when syncing.
 */
package tw.com.zalsavia.model;

public class UserInfoModel {
    public int order;
    public String uid = "";
    public String name = "";
    public String birthday = "";
    public String phone = "";
    public int relationship = 0; // 0:self
    public int main_account = 0;
    public int updateFlag = 0;

    public UserInfoModel(){
    }
}

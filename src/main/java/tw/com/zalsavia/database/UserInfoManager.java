/*
 * Gives callers one shared access point to USER_INFO. It creates a single instance when the class
 * loads, and every user operation is passed straight to one SQLManager.
 */
package tw.com.zalsavia.database;

import java.util.ArrayList;

import tw.com.zalsavia.model.UserInfoModel;

public class UserInfoManager {
	
	private static boolean DBG = true;
	private static String TAG = "RemotePairedPhoneManager";
	
	/**
	 * Created eagerly, so the SQLManager constructor runs at class load. That constructor creates
	 * files and tables on disk.
	 */
	private static UserInfoManager userInfoManager = new UserInfoManager();
	private SQLManager dbProfileManager = null;

	private UserInfoManager() {
		dbProfileManager = new SQLManager();
	}  

	/**
	 * Always returns the same instance, so all callers share one SQLManager.
	 */
	public static UserInfoManager defaultManager() { 
		return userInfoManager;
	}
	
	public void addUser(UserInfoModel user) {
		dbProfileManager.insertUserInfo(user);
	}
	
	public void removeUserInfo(String uid,String birthday) {
		dbProfileManager.removeUserInfoFromUserNo(uid,birthday);
	}
	
	public void updateUserInfo(UserInfoModel user) {
		dbProfileManager.updateUserInfo(user);
	}

	public void updateUserInfoOrder(ArrayList<UserInfoModel> users) {
		dbProfileManager.updateUserInfoOrder(users);
	}
	
	public boolean isUserExist(String uid,String name) {
		return dbProfileManager.isUserExist(uid,name);
	}

	public ArrayList<UserInfoModel> getUserList() {
		return dbProfileManager.getUserList();
	}
	
}

/*
 * Exposes notice storage through one shared instance, created when the class loads and reached
 * with defaultManager. Each call passes straight to a single SQLManager, so callers add, remove by
 * index, mark read, check for unread and list NoticeModel records without holding SQLManager
 * themselves.
 */
package tw.com.zalsavia.database;

import java.util.ArrayList;

import tw.com.zalsavia.model.NoticeModel;

public class NoticeManager {

	private static String TAG           = "RemotePairedPhoneManager";
	private static boolean DBG          = true;

	private static NoticeManager noticeManager = new NoticeManager();
	private SQLManager dbProfileManager = null;

	private NoticeManager() {
		dbProfileManager = new SQLManager();
	}

	public static NoticeManager defaultManager() {
		return noticeManager;
	}

	public void addNotice(NoticeModel notice){

		dbProfileManager.insertNoticeData(notice);
	}

	public void removeNotice(int index) {


		dbProfileManager.removeNotice(index);

	}

	public void updateNoticeReadFlag(ArrayList<NoticeModel> dataList) {

		dbProfileManager.updateNoticeReadFlag(dataList);
	}

	public boolean isHaveUnreadNotice() {
		return dbProfileManager.isHaveUnreadNotice();
	}


	public ArrayList<NoticeModel> getNoticeList(){

		return dbProfileManager.getNoticeList();
	}




}

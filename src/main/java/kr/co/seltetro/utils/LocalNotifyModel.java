/*
 * Serializable notification record with the same four fields and serialVersionUID as
 * LocalNotificationModel, plus a nested list of records that the setter replaces by reference.
 */
package kr.co.seltetro.utils;

import java.io.Serializable;
import java.util.ArrayList;

public class LocalNotifyModel implements Serializable{

	private static final long serialVersionUID = 6329206146101198923L;


		public int requestCode;

	    public long triggerAtMillis;

	    public String title = "";
	    public String message = "";
	    
	    private ArrayList<LocalNotifyModel> notifyList = new ArrayList<LocalNotifyModel>();



		public ArrayList<LocalNotifyModel> getNotifyList() {
			return notifyList;
		}



		public void setNotifyList(ArrayList<LocalNotifyModel> notifyList) {
			this.notifyList = notifyList;
		}
	}

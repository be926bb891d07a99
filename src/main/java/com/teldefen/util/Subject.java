package com.teldefen.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class Subject {
	private static  Subject 	      	instance = null;
	private List<Activity>  		   			mList = new ArrayList<Activity>();
	private Stack<Activity>   			mList1 = new Stack<Activity>();
	private	List<NotifyListener> 				notifyLis=new ArrayList<NotifyListener>();
	private	List<NetWorkStateListener> 			netWork=new ArrayList<NetWorkStateListener>();
	
	public static Subject getInstance(){
		if (instance == null) {
			instance = new Subject();
		}
		return instance;
	}
	public void add(Activity activity){
		if(!mList1.contains(activity)){
			mList1.add(activity);	
		}
	}
	
	public void remove(Activity activity){
		if(mList1.contains(activity)){
			mList1.remove(activity);
		}
	}
	
	
	public void exitAllActivity(Class className){
		Activity activity=null;
		while((activity=currentActivity())!=null){
			if(activity.getClass().equals(className)){
				return;
			}
			popActivity(activity);
			
		}
	}
	
	public Activity currentActivity(){
		 if(mList1.isEmpty()){
			 return null;
		 }
		 return mList1.lastElement();
	}
	
	public void popActivity(Activity activity){
		if(activity!=null){
			activity.finish();
			mList1.remove(activity);
		}
	}
	public void popActivity1(Activity activity){
		if(activity != null && mList1.contains(activity) ){
			activity.finish();
			mList1.remove(activity);
		}
	}
	public void addPushListener(NotifyListener pushListener){
		if(!notifyLis.contains(pushListener)){
			notifyLis.add(pushListener);
		}
	}
	public void removePushListener(NotifyListener pushListener){
		if(notifyLis.contains(pushListener)){
			notifyLis.remove(pushListener);
		}
	}

	public void notifyMain() {
		for(NotifyListener listener:notifyLis){
			listener.refushUi();
		}
	}
	public void addNetListener(NetWorkStateListener net){
		if(!netWork.contains(net)){
			netWork.add(net);
		}
	}
	public void removeNetListener(NetWorkStateListener net){
		if(netWork.contains(net)){
			netWork.remove(net);
		}
	}

	public void notifyNetChange(int flag) {
		for(NetWorkStateListener listener:netWork){
			listener.netState(flag);
		}
	}
	public void exitOneActivity(Activity activity){
		if(activity != null){
			popActivity1(activity);
		}
	}
	
}

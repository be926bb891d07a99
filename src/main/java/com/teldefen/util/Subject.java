/*
 * Lazily created singleton that tracks open activities on a stack and holds two listener lists.
 * Activities join with add and leave with remove. exitAllActivity finishes activities from the top
 * until it reaches one of a given class. notifyMain and notifyNetChange call every registered
 * listener synchronously, in the order they registered.
 */
package com.teldefen.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class Subject {
	private static  Subject 	      	instance = null;
	private List<Activity>  		   			mList = new ArrayList<Activity>();
	private Stack<Activity>   			mActivityStack = new Stack<Activity>();
	private	List<NotifyListener> 				notifyLis=new ArrayList<NotifyListener>();
	private	List<NetWorkStateListener> 			netListeners=new ArrayList<NetWorkStateListener>();
	
	public static Subject getInstance(){
		if (instance == null) {
			instance = new Subject();
		}
		return instance;
	}
	public void add(Activity activity){
		// An activity already on the stack is not added again, so each appears once.
		if(!mActivityStack.contains(activity)){
			mActivityStack.add(activity);	
		}
	}
	
	public void remove(Activity activity){
		if(mActivityStack.contains(activity)){
			mActivityStack.remove(activity);
		}
	}
	
	
	/**
	 * Example: with stack [Home, A, B] and Home's class, B and then A are finished and Home stays;
	 * if no class matches, the stack is emptied and every activity is finished.
	 */
	public void exitAllActivity(Class className){
		Activity activity=null;
		// currentActivity returns null on an empty stack, which ends the loop.
		while((activity=currentActivity())!=null){
			// Needs an exact class match; a subclass does not stop the unwinding.
			if(activity.getClass().equals(className)){
				return;
			}
			popActivity(activity);
			
		}
	}
	
	public Activity currentActivity(){
		 if(mActivityStack.isEmpty()){
			 return null;
		 }
		 return mActivityStack.lastElement();
	}
	
	/**
	 * Calls finish even on an untracked activity, unlike popActivity1, which acts only on stack
	 * members.
	 */
	public void popActivity(Activity activity){
		if(activity!=null){
			activity.finish();
			mActivityStack.remove(activity);
		}
	}
	public void popActivity1(Activity activity){
		if(activity != null && mActivityStack.contains(activity) ){
			activity.finish();
			mActivityStack.remove(activity);
		}
	}
	public void addPushListener(NotifyListener pushListener){
		// Registering the same listener twice has no effect, so it is called once per event.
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
		if(!netListeners.contains(net)){
			netListeners.add(net);
		}
	}
	public void removeNetListener(NetWorkStateListener net){
		if(netListeners.contains(net)){
			netListeners.remove(net);
		}
	}

	public void notifyNetChange(int flag) {
		for(NetWorkStateListener listener:netListeners){
			listener.netState(flag);
		}
	}
	public void exitOneActivity(Activity activity){
		if(activity != null){
			popActivity1(activity);
		}
	}
	
}

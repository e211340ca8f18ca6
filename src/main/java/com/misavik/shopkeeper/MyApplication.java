/*
 * Application object that holds process-wide state: a static activity list, the application
 * Context, and fields that other screens read and write, such as uri. Its onCreate initializes
 * push delivery in every process and stores instance and context for the static getters. It starts
 * the chat client only in the main process, found by matching this process id against the running
 * processes.
 */
package com.misavik.shopkeeper;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyApplication extends Application {
	private static MyApplication instance;
	private static final String TAG = "JPush";
	public static List<BaseActivity> mActList = new ArrayList<BaseActivity>();
	/**
	 * Set in onCreate; getContext returns null before that.
	 */
	private static Context context;
	
	private String sdcard_base_path;
	
	private String user_name;
	public final String PREF_USERNAME = "username";
	public static String currentUserNick = "";
	public String sheng = "";
	public String shi = "";
	public String qu = "";
	/**
	 * Holds the string form of the image Uri that MainActivity.setImage accepted.
	 */
	public static String uri;
	public static double getTotalFee;
	public int TeamFragState = 0;
	public boolean isCharge = false;
	public static List<BaseActivity> getmActList() {
		return mActList;
	}

	/**
	 * 获取实例
	 */
	public static MyApplication getInstance() {
		// After onCreate this returns the running application; a call before then gets a plain new
		// object that was never attached to a context.
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "[MyApplication] onCreate");
		super.onCreate();
		JPushInterface.init(getApplicationContext());
		// From here on getInstance and getContext return this object and its application context.
		instance = this;
		context = getApplicationContext();
		//获取当前进程id
		int pid = android.os.Process.myPid();
		//如果APP启用了远程的service，此application:onCreate会被调用2次
		//为了防止环信SDK被初始化2次，加此判断会保证SDK被初始化1次
		//默认的APP会在以包名为默认的process name下运行
		String processAppName = getAppName(pid);
		// A null name, meaning no running process matched, is handled like a service process, so
		// the chat client is not initialized.
		if(processAppName == null ||!processAppName.equalsIgnoreCase("com.misavik.shopkeeper")) {
			//此application::onCreate 是被service 调用的
			Log.e(TAG, "enter the service process!");
		} else {
			EMOptions options = new EMOptions();
			// 默认添加好友时，是不需要验证的，改成需要验证
			options.setAcceptInvitationAlways(false);
			EMClient.getInstance().init(getApplicationContext(), options);
		}
	}
	public static Context getContext() {
		return context;
	}
	
	/**
	 * 捕获异常，清理配置并关闭本应用进程
	 */
	private void catchExceptin() {
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			/**
			 * 当有未捕获的异常时，系统调用uncaught()函数，将异常传递过来，程序在此捕获并进行处理
			 */
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				//清理数据
				SharedPreferences config = context
						.getSharedPreferences("config", Context.MODE_PRIVATE);
				config.edit().clear().apply();
				System.exit(0);
			}
		});
	}
	/**
	 * Scans the running app processes for the given pid and returns its process name, or null when
	 * none matches.
	 */
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
		Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
		this.getPackageManager();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = i.next();
			try {
				if (info.pid == pID) {
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
			}
		}
		return processName;
	}
}

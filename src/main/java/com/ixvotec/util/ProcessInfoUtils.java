/*
 * Reads a process's oom_adj value from /proc, and logs it for each running process of this app
 * whose name starts with one prefix.
 */
package com.ixvotec.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class ProcessInfoUtils {
	/**
	 * Parses the first line of /proc/<pid>/oom_adj. Any failure, such as a missing file, an empty
	 * file or a non-number, returns 0, which looks the same as a real 0.
	 */
	public static int getProcessOOM(int pid) {  
        try {// 读取OOM文件   
             File oomfile = new File("/proc/" + (Integer.valueOf(pid)) + "/oom_adj");  
             FileInputStream fstream = new FileInputStream(oomfile);  
             DataInputStream oomin = new DataInputStream(fstream);  
             String oomAdj;
             try {
                 oomAdj = oomin.readLine().trim();//读取   
             } finally {
                 oomin.close();
             }
             return Integer.valueOf(oomAdj); 
         } catch (Exception e) {  
             return 0;  
         }  
           
    } 
	
	/**
	 * Only processes returned by getRunningAppProcesses are seen, and each matching one costs one
	 * file read.
	 */
	public static void dumpAllProcessOomInfo(Context context) {
		ActivityManager mActivityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> list = mActivityManager.getRunningAppProcesses();
		for (RunningAppProcessInfo info : list) {
			String processName = info.processName;
			if (processName.startsWith("com.ixvotec.tiles2")) {
				Log.d("mys", "process name = " + processName + ", oom_adj = " + getProcessOOM(info.pid));
			}
		}
	}
}

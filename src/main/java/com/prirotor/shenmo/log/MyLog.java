/*
 * Dumps the device log with the logcat command and returns it as text; getLog calls clearLog once
 * its read finishes, so each dump starts from an emptied buffer.
 */
package com.prirotor.shenmo.log;

import com.prirotor.shenmo.util.LogUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class MyLog {

	
	/**
	 * Returns every dumped line ended by CRLF, or the exception's text if starting or reading the
	 * process fails.
	 */
	public static String getLog(){
		LogUtil.LogDebug("--------getLog start--------");
		try{			
            // The -d flag makes logcat print the current buffer and exit, which is what lets the
            // read loop below reach end of stream.
            String[] cmds= {"logcat", "-d"};  //getting system log
                        
            java.lang.Process process = Runtime.getRuntime().exec(cmds);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024*100);
            StringBuffer sb = new StringBuffer();
            
            String line = null;
            while ((line = bufferedReader.readLine()) != null ) {
            	sb.append(line).append("\r\n");
    		}
            process.destroy();
            // The loop only exits when readLine returns null, so every read that completes without
            // an exception clears the log.
            if (line == null) {
            	clearLog();
    		}
            return sb.toString();
		}catch (Exception e) {
			e.printStackTrace();
			return e.toString();
		}
		
	}
	
	public static void clearLog(){
		LogUtil.LogDebug("--------clearLog start--------");
        ArrayList<String> commandLine = new ArrayList<String>();
        commandLine.add("logcat");
        // The -c flag empties the log buffer; waitFor makes the clear finish before the process is
        // destroyed.
        commandLine.add("-c"  );
        try {
			Process process = Runtime.getRuntime().exec(commandLine.toArray(new String[commandLine.size()]));
			process.waitFor();
			process.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
}

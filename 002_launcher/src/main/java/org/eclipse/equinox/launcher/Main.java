/*
 * Starts an application in the same JVM and turns its outcome into the process exit code. run
 * prints the arguments, resolves a native library path, wraps it in a JNIBridge, then reflectively
 * calls the application's run method. Afterwards the bridge is uninitialized, the exit code is
 * read back from the eclipse.exitcode system property, and any eclipse.exitdata is passed to the
 * bridge.
 */
package org.eclipse.equinox.launcher;

import java.io.File;
import java.lang.reflect.Method;

public class Main 
{
	JNIBridge bridge=null;
	static public void main(String[] args) 
	{
        int result = 0;
        try {
            result = new Main().run(args);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        finally
        {
        
        	// Exiting in finally means a Throwable from run still ends the process, with status 0.
        	System.exit(result);
        }    
	}
	public int run(String[] args)
	{
		
		if( args!=null)
			for(int i=0;i<args.length;i++)
				System.out.println("args**:" + args[i]);
		String lib_path="plugins/com.newline.launcher.win32.win32.x86/eclipse_1200.dll";
		File libFile=new File(lib_path);
		// A missing file or failed canonicalization leaves the relative path unchanged.
		if(libFile.exists())
		{
			try
			{
				lib_path=libFile.getCanonicalPath();
			}
			catch(Exception e)
			{
			}
		}
		System.out.println("jni_path:" + lib_path);
		bridge=new JNIBridge(lib_path);
		try
		{
			// Calls the static run(String[], Runnable) of the application's main class
			Class mainClass=Class.forName("com.newline.Main");
			Class parameterTypes[]=new Class[2];
			parameterTypes[0] =String[].class;
			parameterTypes[1] =Runnable.class;
			Method method=mainClass.getDeclaredMethod("run",parameterTypes);
			Object params[]=new Object[2];
			// params[1] stays null, so no Runnable is passed.
			params[0]=args;
			method.invoke(mainClass,params);
			
		}
		catch(Exception e)
		{
			System.out.println("ee:" + e);
			// The application did not start or failed: the process must not report success.
			System.getProperties().put("eclipse.exitcode", "1");
		}
		finally
		{
			if(bridge	!=null)
				bridge.uninitialize();
		}
		int result=0;
		try
		{
			// A missing or non-numeric property makes parseInt throw, leaving result at 0.
			result=Integer.parseInt(System.getProperty("eclipse.exitcode"));
		}
		catch(Exception e)
		{
		}
		// Writes the parsed value back so the property always holds a number.
		System.getProperties().put("eclipse.exitcode", Integer.toString(result));
		setExitData();
		return result;
		
	}
	private void setExitData()
	{
		String data = System.getProperty("eclipse.exitdata");
		if( null==data)return;
		if( null==bridge)return;
		bridge.setExitData("eclipse.exitdata",data);
	}
}

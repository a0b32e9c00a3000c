package org.eclipse.equinox.launcher;

import java.io.File;
import java.lang.reflect.Method;

public class Main 
{
	JNIBridge bridge=null;
	static Class classStringArray;
	static Class classRunnable;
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
        
        	// Runs even when run throws, so the process always exits; after a throw the code stays
        	// 0.
        	System.exit(result);
        }    
	}
	public int run(String[] args)
	{
		
		if( args!=null)
			for(int i=0;i<args.length;i++)
				System.out.println(new StringBuffer("args**:").append(args[i]).toString());
		String lib_path="plugins/com.newline.launcher.win32.win32.x86/eclipse_1200.dll";
		File ff=new File(lib_path);
		// The relative path resolves against the working directory and is made canonical only when
		// the file exists; otherwise it is passed on unchanged.
		if(ff.exists())
		{
			try
			{
				lib_path=ff.getCanonicalPath();
			}
			catch(Exception e)
			{
			}
		}
		System.out.println(new StringBuffer("jni_path:").append(lib_path).toString());
		bridge=new JNIBridge(lib_path);
		try
		{
			// Calls the static run(String[], Runnable) of the application's main class
			Class mainClass=Class.forName("com.newline.Main");
			Class param1[]=new Class[2];
			// The String[] class is looked up once and cached in a static field.
			Class tempClassArray=classStringArray;
			if(tempClassArray==null)
				try
				{
					tempClassArray=classStringArray=Class.forName("[Ljava.lang.String;");
				}
				catch(ClassNotFoundException cnfe)
				{
					throw new NoClassDefFoundError(cnfe.getMessage());
				}
			param1[0] =tempClassArray;
			 tempClassArray=classRunnable;
			if(tempClassArray==null)
				try{tempClassArray=classRunnable=Class.forName("java.lang.Runnable");}
				catch(ClassNotFoundException cnfe){throw new NoClassDefFoundError(cnfe.getMessage());}
			param1[1] =tempClassArray;
			Method method=mainClass.getDeclaredMethod("run",param1);
			Object params[]=new Object[2];
			params[0]=args;
			method.invoke(mainClass,params);
			
		}
		catch(Exception e)
		{
			System.out.println(new StringBuffer("ee:").append(e).toString());
			// The application did not start or failed: the process must not report success.
			System.getProperties().put("eclipse.exitcode", "1");
		}
		finally
		{
			// Runs even if the invocation throws.
			if(bridge	!=null)
				bridge.uninitialize();
		}
		int result=0;
		try
		{
			// A missing or non-numeric property gives 0.
			result=Integer.parseInt(System.getProperty("eclipse.exitcode"));
		}
		catch(Exception e)
		{
		}
		// Writes the parsed value back, so "abc" becomes "0".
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

/*
 * Stand-in for the application the launcher starts (com.newline.Main). It prints what it got and
 * sets the system property eclipse.exitcode from the argument after "-exitcode", and
 * eclipse.exitdata from the argument after "-exitdata", where they are given.
 */
package com.newline;

public class Main
{
	public static void run(String[] args, Runnable splashHandler)
	{
		System.out.println("app:run with " + args.length + " arguments, splash handler " + splashHandler);
		for (int i = 0; i < args.length; i++)
		{
			System.out.println("app:arg:" + args[i]);
			if ("-exitcode".equals(args[i]) && i + 1 < args.length)
				System.setProperty("eclipse.exitcode", args[i + 1]);
			if ("-exitdata".equals(args[i]) && i + 1 < args.length)
				System.setProperty("eclipse.exitdata", args[i + 1]);
		}
	}
}

/*
 * Stand-in for the bridge to the native launcher library (org.eclipse.equinox.launcher.JNIBridge).
 * The served jar of that package is signed and refuses the project's own Main in the same package,
 * so this small replacement holds only what the launcher calls. The library is loaded with
 * System.load from the path it was given, on first use; where it cannot be loaded, the calls
 * answer false.
 */
package org.eclipse.equinox.launcher;

public class JNIBridge
{
	private final String library;
	private boolean libraryLoaded = false;

	private native void _set_exit_data(String sharedId, String data);
	private native void _uninitialize();

	public JNIBridge(String library)
	{
		this.library = library;
	}

	private boolean loadLibrary()
	{
		if (!libraryLoaded)
		{
			try
			{
				System.load(library);
				libraryLoaded = true;
			}
			catch (Throwable t)
			{
			}
		}
		return libraryLoaded;
	}

	public boolean setExitData(String sharedId, String data)
	{
		if (!loadLibrary())
			return false;
		_set_exit_data(sharedId, data);
		return true;
	}

	public boolean uninitialize()
	{
		if (!loadLibrary())
			return false;
		_uninitialize();
		return true;
	}
}

/*
 * Tests the launcher's Main in three ways: a direct run with its printed output captured, a
 * separate JVM checked for its exit status and native-library output, and a run through a class
 * loader that refuses every com.newline. class. The direct tests swap System.out through capture,
 * so they must not run alongside other code that prints.
 */
package org.eclipse.equinox.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;

class MainTest
{
	/**
	 * Clears eclipse.exitcode so no earlier value is present during the call. Redirects System.out
	 * to a UTF-8 buffer, stores the call's result in result[0], and restores the stream in finally
	 * even when the call throws.
	 */
	private static String capture(Callable<Object> call, Object[] result) throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.clearProperty("eclipse.exitcode");
		System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
		try
		{
			result[0] = call.call();
		}
		finally
		{
			System.setOut(out);
		}
		return buffer.toString(StandardCharsets.UTF_8);
	}

	@Test
	void printsArgumentsAndLibraryPathAndRunsTheApplication() throws Exception
	{
		Object[] result = new Object[1];
		String out = capture(() -> new Main().run(new String[] {"hello", "world"}), result);
		assertTrue(out.startsWith("args**:hello\nargs**:world\njni_path:plugins/com.newline.launcher.win32.win32.x86/eclipse_1200.dll\n"), out);
		assertTrue(out.contains("app:arg:hello\napp:arg:world\n"), out);
		assertEquals(0, result[0]);
	}

	/**
	 * Runs java -cp with this JVM's class path and Main plus args in the parent directory. It
	 * merges stderr into stdout so the assertions see both.
	 */
	private static Process launch(String... args) throws Exception
	{
		String[] command = new String[4 + args.length];
		command[0] = System.getProperty("java.home") + "/bin/java";
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		command[3] = Main.class.getName();
		System.arraycopy(args, 0, command, 4, args.length);
		// The project root, where the build puts the native launcher library
		return new ProcessBuilder(command).directory(new File("..")).redirectErrorStream(true).start();
	}

	@Test
	void handsTheExitDataToTheNativeLibraryAndExitsWithTheCode() throws Exception
	{
		Process process = launch("-exitcode", "3", "-exitdata", "bye");
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(3, process.waitFor(), out);
		assertTrue(out.contains("native:uninitialize\nnative:setExitData:eclipse.exitdata=bye\n"), out);

		// A non-numeric exit code still gives exit status 0 and the uninitialize line, but no
		// setExitData.
		process = launch("-exitcode", "abc");
		out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, process.waitFor(), out);
		assertTrue(out.contains("native:uninitialize\n"), out);
		assertFalse(out.contains("native:setExitData"), out);
	}

	@Test
	void withoutTheApplicationPrintsTheExceptionAndReportsFailure() throws Exception
	{
		URL[] urls = {Main.class.getProtectionDomain().getCodeSource().getLocation(),
				JNIBridge.class.getProtectionDomain().getCodeSource().getLocation()};
		// With the platform loader as parent, Main and JNIBridge load again from their own
		// locations. Any com.newline. name is refused, so Main cannot find com.newline.Main.
		ClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader())
		{
			@Override
			protected Class<?> findClass(String name) throws ClassNotFoundException
			{
				if (name.startsWith("com.newline."))
					throw new ClassNotFoundException(name);
				return super.findClass(name);
			}
		};
		Class<?> main = loader.loadClass(Main.class.getName());
		Object[] result = new Object[1];
		// Reflection is needed because main is a different Class from Main. The cast to Object
		// passes the empty array as the single argument rather than as varargs.
		String out = capture(() -> main.getMethod("run", String[].class).invoke(main.getConstructor().newInstance(), (Object) new String[0]), result);
		assertTrue(out.contains("ee:java.lang.ClassNotFoundException: com.newline.Main\n"), out);
		assertEquals(1, result[0]);
	}
}

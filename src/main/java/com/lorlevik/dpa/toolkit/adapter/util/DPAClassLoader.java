/*
 * Makes jars found at run time visible to the application's classes. Installed as the system class
 * loader, DPAClassLoader starts from the JVM class path and sits directly above the platform
 * loader. loadAllJars then walks three folders under the adapter home and hands each entry to
 * loadJar. loadJar calls the protected URLClassLoader.addURL, by reflection, on whatever
 * ClassLoader.getSystemClassLoader returns. A URLClassLoader searches URLs in the order they were
 * added, so class-path entries are searched first, then codebase/WEB-INF/lib, srclib and lib.
 */
package com.lorlevik.dpa.toolkit.adapter.util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Named as the system class loader (-Djava.system.class.loader, with --add-opens
 * java.base/java.net=ALL-UNNAMED so that addURL can be reached), it holds the class path itself,
 * above the platform class loader, so that the classes it defines see the jars added later.
 */
public class DPAClassLoader extends URLClassLoader
{
	public DPAClassLoader(ClassLoader parent)
	{
		// The JVM passes the application loader as parent, and its parent is the platform loader.
		super(classPath(), parent.getParent());
	}

	private static URL[] classPath()
	{
		// Each path entry becomes a file URL; a malformed one stops construction with
		// IllegalArgumentException.
		String[] entries = System.getProperty("java.class.path").split(File.pathSeparator);
		URL[] urls = new URL[entries.length];
		try
		{
			for (int i = 0; i < entries.length; i++)
				urls[i] = new File(entries[i]).toURI().toURL();
		}
		catch (MalformedURLException e)
		{
			throw new IllegalArgumentException(e);
		}
		return urls;
	}

	private static final Class[] parameters = new Class[]
	{
		URL.class
	};

	private static final String WEBINF = "WEB-INF";
	private static final String LIB = "lib";
	private static final String SRCLIB = "srclib";

	private static final String CODEBASE = "codebase";

	public static final DPALogger logger = DPALogger.getLogger(DPAClassLoader.class);

	public static void loadAllJars(String adapterHome) throws IOException, DPAException
	{
		if(logger.isDebugEnabled()) { logger.debug("Loading all required jars ..."); }
		// With adapterHome /opt/a this scans /opt/a/codebase/WEB-INF/lib.
		loadAllJars(new File(adapterHome + File.separator + CODEBASE + File.separator + WEBINF + File.separator + LIB)) ;
		loadAllJars(new File(adapterHome + File.separator +  SRCLIB)) ;
		loadAllJars(new File(adapterHome + File.separator + LIB)) ;
	}

	public static void loadAllJars(File startDir) throws IOException
	{
		// A start path that is not a directory, including a missing one, adds nothing.
		if(startDir.isDirectory())
		{
		  File[] filesInside = startDir.listFiles();

		  // Subdirectories are walked first, then the subdirectory itself is also passed to
		  // loadJar; files are added whatever their extension.
		  for(int i = 0; i < filesInside.length; i++)
		  {
			  File file = filesInside[i];
			  if(file.isDirectory())
			  {
				  loadAllJars(file);
			  }

			  logger.info("Loading Jar : " + file.getAbsolutePath());
              loadJar(file);
		  }
		}
	}

	public static void loadJar(File jarFile) throws IOException
    {
        // adds the file to the system classloader through the protected addURL method
        URL u = jarFile.toURL();
        // This cast sits outside the try, so a system loader that is not a URLClassLoader gives
        // ClassCastException, not IOException.
        URLClassLoader urlClassLoader = (URLClassLoader)ClassLoader.getSystemClassLoader();
        Class urlClass = URLClassLoader.class;
        try
        {
            Method method = urlClass.getDeclaredMethod("addURL", parameters);
            method.setAccessible(true);

            method.invoke(urlClassLoader, new Object[]{u});
        }
        catch (Throwable t)
        {
        	// Any reflection failure, such as setAccessible being refused without the add-opens
        	// flag, is printed and then reported as IOException naming the URL.
        	t.printStackTrace();
            throw new IOException("Error: could not add URL to system classloader : " + u);
        }
    }
}

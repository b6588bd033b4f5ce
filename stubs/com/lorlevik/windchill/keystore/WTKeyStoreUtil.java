/*
 * Stand-in for the host server's keystore helper, written for this project from its callers.
 */
package com.lorlevik.windchill.keystore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class WTKeyStoreUtil {

	/**
	 * The names listed in the file, one a line.
	 */
	public static List<String> getPropertiesFromFile(File file) throws IOException {
		List<String> names = new ArrayList<String>();
		for (String line : Files.readAllLines(file.toPath()))
			if (!line.trim().isEmpty())
				names.add(line.trim());
		return names;
	}
}

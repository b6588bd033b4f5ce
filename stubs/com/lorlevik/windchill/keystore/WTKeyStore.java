/*
 * Stand-in for the host server's keystore, written for this project from its callers: key/value
 * pairs kept in a properties file below getBaseFilePath(home).
 */
package com.lorlevik.windchill.keystore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class WTKeyStore {

	private final File file;
	private final Properties values = new Properties();

	public WTKeyStore(String home) throws IOException {
		File base = new File(getBaseFilePath(home));
		if (!base.isDirectory() && !base.mkdirs())
			throw new IOException("Cannot create " + base);
		file = new File(base, "keystore.properties");
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				values.load(in);
			}
		}
	}

	public String getBaseFilePath(String home) {
		return home + File.separator + "keystore";
	}

	public String get(String key) {
		return values.getProperty(key);
	}

	public void put(String key, String value) throws IOException {
		values.setProperty(key, value);
		try (OutputStream out = new FileOutputStream(file)) {
			values.store(out, null);
		}
	}
}

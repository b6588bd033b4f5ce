/*
 * Supplies adapter settings from three property sources merged into one static map. The static
 * initializer seeds the map with adapter.home, the path separator and the three file paths, loads
 * /toolkit.properties from the class path and expands %t and ${name} in every value.
 * configuration.properties and adapter.properties are read lazily and merged on top, in whichever
 * order they are first requested. getConfiguration reads the merged map, while
 * getAdapterPreference reads adapter.properties alone; both expand the value again on each read
 * and resolve encrypted. values through a keystore. setAdapterParams must run before the first
 * lazy load for its paths to be read.
 */
package com.lorlevik.dpa.toolkit.adapter.util;

import com.lorlevik.windchill.keystore.WTKeyStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DPAConfiguration
{
	/**
	 * Created on the first encrypted. lookup and kept; stays null if opening failed, so the next
	 * lookup tries again.
	 */
	private static WTKeyStore keyStore;
	
	private static DPALogger logger;
	
	/**
	 * Null until adapter.properties has been read, and still null while the file is missing, so
	 * each access retries the load.
	 */
	private static Properties adapterPreferences = null;
	private static final String CUSTOM_ADAPTER_PREF_FILENAME = "adapter.properties";

	private static String RESOURCE = utilResource.class.getName();

	private static Properties toolkitConfiguration = null;
	private static final String ADAPTER_TOOLKIT_CONFIG_FILENAME = "configuration.properties";

	private static Properties toolkitProperties = null;
	private static final String DEFAULT_TOOLKIT_PROP_FILENAME = "/toolkit.properties";
	
	private static final String ADAPTER_HOME = "ADAPTER_HOME";

	/**
	 * Replaced by the expanded copy from convertValues at the end of static init; all later puts
	 * go into that copy.
	 */
	private static Map allToolkitPreferences;

	private static final String TIMESTAMP_REPLACE_STRING = "%t";
	private static final String REG_EXP_TIMESTAMP = "(" + TIMESTAMP_REPLACE_STRING + ")";
	
	private static final String REG_EXP_LOCAL_VAR_OPEN_BRACE = "(\\$\\{";
	private static final String REG_EXP_LOCAL_VAR_CLOSE_BRACE = "\\})";
	private static final String OPEN_BRACE_OF_LOCAL_VAR = "${";
	private static final String CLOSE_BRACE_OF_LOCAL_VAR = "}";
	
	private static final String NULL_STRING_VALUE = "";
	public static final String LOGTAG = "DPAConfiguration - ";

	static
	{
		logger = DPALogger.getLogger(DPAConfiguration.class);
		try
		{
			allToolkitPreferences = new HashMap();
			
			String adapterHome = System.getProperty(ADAPTER_HOME);
			allToolkitPreferences.put("adapter.home", adapterHome);
			allToolkitPreferences.put("dir.sep", File.separator);
			allToolkitPreferences.put("toolkit.properties.filepath", adapterHome + File.separator + DEFAULT_TOOLKIT_PROP_FILENAME);
			allToolkitPreferences.put("toolkit.configuration.filepath", adapterHome + File.separator + ADAPTER_TOOLKIT_CONFIG_FILENAME);
			allToolkitPreferences.put("adapter.preferences.filepath",  adapterHome + File.separator + CUSTOM_ADAPTER_PREF_FILENAME);

			// Read from the class path, not from the toolkit.properties.filepath entry set above.
			InputStream iStream = DPAConfiguration.class.getResourceAsStream(DEFAULT_TOOLKIT_PROP_FILENAME);
			
			toolkitProperties = new Properties();
			if(iStream == null)
			{
				System.out.println("iStream is null for class could not read toolkit.ini");
			}
			toolkitProperties.load(iStream);
			iStream.close();
			allToolkitPreferences.putAll(toolkitProperties);
			// Only these initial values are expanded in the map; entries merged later from the
			// files stay raw there and are expanded on each read.
			allToolkitPreferences = convertValues(allToolkitPreferences);
		}
		catch (IOException ioe)
		{
			// An I/O failure here leaves the class unusable: later uses throw
			// NoClassDefFoundError.
			throw new ExceptionInInitializerError(ioe);
		}
	}

	/**
	 *
	 * @param file
	 * @param props, optional pass existing variable so that this gets updated.
	 * @return the loaded properties, or null if the file does not exist
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static Properties loadFromFile(File file, Properties props)
	    throws FileNotFoundException, IOException
	{
		if(logger.isDebugEnabled()) { logger.debug(LOGTAG + "loadFromFile : START"); }
		// A missing file returns null instead of throwing, so FileNotFoundException comes only
		// when an existing file cannot be opened.
		if(!file.exists())
		{
			if(logger.isDebugEnabled()) { logger.debug("Warning: " + file.getAbsolutePath() + " does not exists"); }
			return null;
		}

		// A reused object is cleared first, so keys removed from the file disappear on reload.
		if(props != null)
		{
			props.clear();
		}
		else
		{
			props = new Properties();
		}
		FileInputStream fIpStream = null;
		try
		{
			fIpStream = new FileInputStream (file);
			props.load(fIpStream);
		}
		finally
		{
			if (null != fIpStream)
			{
				fIpStream.close();
				fIpStream = null;
			}
		}
		if(logger.isDebugEnabled()) { logger.debug(LOGTAG + "loadFromFile : END");}
		return(props);
	}

	/**
	 * Returns the shared map itself; values merged from the two files are not expanded.
	 */
	public Map getAllConfiguration() throws DPAException
	{
		check();
		return allToolkitPreferences;
	}

	public static String getConfiguration(String key) throws DPAException
	{
		return getConfiguration(key, null);
	}

	public static String getConfiguration(String key, String defaultValue) throws DPAException
	{
		if(logger.isDebugEnabled()) { logger.debug(LOGTAG + "getConfiguration : START"); }
		Object valueObj = null;
		String value;
		
		// Only configuration.properties is loaded here, so adapter.properties keys appear in the
		// merged map only after some other call has loaded that file.
		if (null == toolkitConfiguration)
		{
			loadConfiguration();
		}
	
		// The stored value, not the key, is checked for the encrypted. prefix. A missing key gives
		// null and falls back to defaultValue, which is then expanded like a stored value.
		value = getPropertyValue((String) allToolkitPreferences.get(key));
		if(value == null)
		{
			value = defaultValue;
		}
		
		if (value == null || NULL_STRING_VALUE.equals(value))
		{
			value = value;
		}
		else
		{
			value = replaceWithTimeStamp(value);
			value = replaceLocalVar(value);
		}
		if(logger.isDebugEnabled() )
		{
			logger.debug(" Key : " + key);
			logger.debug(" Value : " + value);
			logger.debug(LOGTAG + "getConfiguration : END.");
		}
		
		return value ;
	}


	private static void loadConfiguration() throws DPAException
	{
		String configFilename = null;
		String adapterHome = null;
		try
		{
			configFilename = (String) allToolkitPreferences.get("toolkit.configuration.filepath");
			
			adapterHome = System.getProperty(ADAPTER_HOME);
			// Passing the current object lets loadFromFile refill it. A missing file leaves the
			// field null and the merged map unchanged.
			toolkitConfiguration = loadFromFile(new File(configFilename), toolkitConfiguration);

			if(toolkitConfiguration != null)
			{
				allToolkitPreferences.putAll(toolkitConfiguration);
			}
		 }
		catch (FileNotFoundException e)
		{
			// The message gets the file path and the ADAPTER_HOME system property.
			throw new DPAException(e, RESOURCE, utilResource.ERR_FILE_NOT_FOUND, new Object[] { configFilename, adapterHome});
		}
		catch (IOException e)
		{
			throw new DPAException(e, RESOURCE, utilResource.ERR_READING_FILE, new Object[] { configFilename});
		}
	 }


	/**
	 *
	 *@throws   DPAException
	 */
	private static void loadAdapterPreference() throws DPAException
	{
		String fileName = null;
		String adapterHome = null;
		try
		{
			fileName = (String) allToolkitPreferences.get("adapter.preferences.filepath");
			adapterHome = System.getProperty(ADAPTER_HOME);
			adapterPreferences = loadFromFile(new File (fileName), adapterPreferences);
			
			if(adapterPreferences != null)
			{
				allToolkitPreferences.putAll(adapterPreferences);
			}
		} catch (FileNotFoundException e)
		{
			throw new DPAException(e, RESOURCE, utilResource.ERR_FILE_NOT_FOUND, new Object[] { fileName, adapterHome});
		} catch (IOException e)
		{
			throw new DPAException(e, RESOURCE, utilResource.ERR_READING_FILE, new Object[] { fileName});
		}
	}


	/**
	 *
	 *@param key  Key whose value is to be retrieved from Adapter Preferences file
	 *@return     String  value of key
	 *@throws   DPAException
	 */
	public static String getAdapterPreference(String key)
		 throws DPAException
	{
		return getAdapterPreference(key, null);
	}

	/**
	 *
	 *@param key  Key whose value is to be retrieved from Adapter Preferences file
	 *@param defaultValue The default value, if the key not found in file.
	 *@return     String  value of key
	 *@throws   DPAException
	 */
	public static String getAdapterPreference(String key, String defaultValue)
		 throws DPAException
	{
		if(logger.isDebugEnabled()) { logger.debug("DPAConfiguration - getAdapterPreference : START"); }
		String value = null;
		// Reads adapter.properties directly, so a key defined only in configuration.properties or
		// toolkit.properties returns defaultValue here.
		if (adapterPreferences != null)
		{
			value = adapterPreferences.getProperty(key);
		}
		else
		{
			loadAdapterPreference();
			if (adapterPreferences != null)
			{
				value = adapterPreferences.getProperty(key);
			}
		}
		
		value = getPropertyValue(value);

		if(value == null)
		{
			value = defaultValue;
		}
		
		if (value == null || NULL_STRING_VALUE.equals(value))
		{
		}
		else
		{
			value = replaceWithTimeStamp(value);
			value = replaceLocalVar(value);
		}
		if(logger.isDebugEnabled() )
		{
			logger.debug(" Key : " + key);
			logger.debug(" Value : " + value);
			logger.debug(LOGTAG + "getAdapterPreference : END.");
		}
		return value;
	}

	public static String getDefaultPreferenceFilename()
	{
		// Built from adapter.home in the map, so it follows setAdapterParams but not the
		// properties directory given there.
		return allToolkitPreferences.get("adapter.home") + File.separator + ADAPTER_TOOLKIT_CONFIG_FILENAME;
	}

	public static void updateProperty(String key, String value) throws DPAException
	{
		check();
		FileOutputStream toolkitPreferenceFileos = null;
		try
		{
			// Only keys already present are written, and only to the file holding them;
			// adapter.properties is checked first, and an unknown key or a missing file is ignored.
			// Properties.store rewrites the whole file, and the merged map takes the new value.
			if(null != adapterPreferences && null != adapterPreferences.get(key))
			{
				adapterPreferences.put(key, value);
				allToolkitPreferences.put(key, value);
				toolkitPreferenceFileos = new FileOutputStream(new File((String) allToolkitPreferences.get("adapter.preferences.filepath")));
				adapterPreferences.store(toolkitPreferenceFileos, null);
			}
			else if(null != toolkitConfiguration && null != toolkitConfiguration.get(key))
			{
				toolkitConfiguration.put(key, value);
				allToolkitPreferences.put(key, value);
				toolkitPreferenceFileos = new FileOutputStream(new File((String) allToolkitPreferences.get("toolkit.configuration.filepath")));
				toolkitConfiguration.store(toolkitPreferenceFileos, null);
			}
		}
		catch (IOException ioexe)
		{
			throw new DPAException(ioexe);
		}
		finally
		{
			// A failed close is only printed, so it never replaces the outcome of the write.
			if(null != toolkitPreferenceFileos)
			{
				try
				{
					toolkitPreferenceFileos.close();
				}
				catch(IOException ioexe)
				{
					ioexe.printStackTrace();
				}
			}
		}
	}

	/**
	 * Loads whichever file is not yet in memory, configuration.properties first. On a first call,
	 * adapter.properties keys therefore override it in the merged map.
	 */
	private static void check() throws DPAException
	{
		if (null == toolkitConfiguration)
		{
			loadConfiguration();
		}
		if (null == adapterPreferences)
		{
			loadAdapterPreference();
		}
	}

	
	private static String replaceWithTimeStamp(String text)
	{
		String returnText = text;

		if(text == null)
		{
			return text;
		}

		try
		{
		 // At millis 1234, "log_%t.txt" becomes "log_1234.txt"; every %t in the text gets the same
		 // value.
		 String timestamp = "" + System.currentTimeMillis();
		 if(text.indexOf(TIMESTAMP_REPLACE_STRING) != -1)
		 {
			 Pattern pattern = Pattern.compile(REG_EXP_TIMESTAMP);
			 Matcher matcher = pattern.matcher(text);
			 returnText = matcher.replaceAll(timestamp);
		 }
		}
		catch (Exception e)
		{
			// A failure makes the whole value null.
			returnText = null;
		}
		return returnText;
	}
	
	/**
	 * Expands ${name} from the merged map, e.g. "${adapter.home}${dir.sep}logs" with
	 * adapter.home=/opt/a and dir.sep=/ gives "/opt/a/logs". The first "${" and the first "}" after
	 * it pick the name; all its occurrences are replaced, then recursion handles the rest, including
	 * references brought in by the inserted value.
	 */
	private static String replaceLocalVar(String text)
	{
		if(text == null)
		{
			return text;
		}
		int startIndex = text.indexOf(OPEN_BRACE_OF_LOCAL_VAR);
		// When startIndex is -1, indexOf searches from 0, but the check below then rejects the
		// case.
		int endIndex = text.indexOf(CLOSE_BRACE_OF_LOCAL_VAR, startIndex);
		String varName = null;
		String varValue = null;
		String regExp = null;
		
		if((startIndex != -1) && (endIndex != -1))
		{
			varName = text.substring(startIndex + OPEN_BRACE_OF_LOCAL_VAR.length(), endIndex);
			// The name goes into the pattern unescaped, so regex characters in it keep their
			// meaning; the dot in adapter.home matches any single character.
			regExp = REG_EXP_LOCAL_VAR_OPEN_BRACE + varName + REG_EXP_LOCAL_VAR_CLOSE_BRACE;
			varValue = getCommonSystemPreferences(varName);
			try
			{
			 Pattern pattern = Pattern.compile(regExp);
			 Matcher matcher = pattern.matcher(text);
			 // An unknown name gives a null replacement, which replaceAll rejects with
			 // NullPointerException; the catch then makes the whole result null.
			 text = matcher.replaceAll(varValue);
			 text = replaceLocalVar(text);
			}
			catch (Exception e)
			{
				text = null;
			}
		}		
		return text;
	}
 
	/**
	 * Returns the value with each backslash doubled and each $ escaped, for use as a regex
	 * replacement; e.g. C:\a becomes C:\\a, which replaceAll writes back as C:\a, and a ${name}
	 * inside the value is written back as it is, for the next round to expand.
	 */
	private static String getCommonSystemPreferences(String key)
	{
		String returnText = (String) allToolkitPreferences.get(key);
		// This Java literal holds four backslashes; as a replacement string it writes two.
		String value = "\\\\\\\\";
		// Pattern matching one backslash.
		String regExpTemp = "(\\\\)";
		if(returnText == null)
		{
			return returnText;
		}
		// double every backslash so the value can be used as a regex replacement
		try
		{
			Pattern pattern = Pattern.compile(regExpTemp);
			Matcher matcher = pattern.matcher(returnText);
			returnText = matcher.replaceAll(value);
		}
		catch (Exception e)
		{
			return null;
		}
		String colonValue = "\\\\:";
		String regExpColon = "(\\:)";
		// Done after the backslash pass so the added escape is not itself doubled; the value $x
		// becomes \$x, which replaceAll writes back as $x.
		returnText = returnText.replace("$", "\\$");
		return returnText;
	}

	
	/**
	 * Builds a new map rather than changing the one being iterated. Lookups during expansion still
	 * read the old raw map, and recursion expands what they return. A value whose expansion fails
	 * is stored as null.
	 */
	private static Map convertValues(Map allPreferences)
	{
		Map valueReplacedPreferences = new HashMap();
		Iterator keys = allPreferences.keySet().iterator();
		String key;
		String value;
		while(keys.hasNext())
		{
			key = (String) keys.next();
			value = (String)allPreferences.get(key);
			value = replaceWithTimeStamp(value);
			value = replaceLocalVar(value);
			valueReplacedPreferences.put(key, value);
		}
		
		return valueReplacedPreferences;
	}
	
	
	private static String getPropertyValue(String key) throws DPAException
	{
		// The argument is a stored value. One beginning with encrypted., for example
		// encrypted.db.password, is itself the keystore key and is swapped for the entry found
		// there; with no entry or no keystore it is returned unchanged.
		if (key != null && key.indexOf("encrypted.") == 0)
		{
			logger.trace("Checking the KeyStore for the property value");
			if (keyStore== null)
			{
				try
				{
					// The keystore is opened under the expanded adapter.home value.
					keyStore= new WTKeyStore(getConfiguration("adapter.home"));
				}
				catch(IOException ioex)
				{
					logger.error("Could not load keystore", ioex);
				}
			}
			if (keyStore != null)
			{
				String value = keyStore.get(key);
				if (value != null)
				{
					key = value;
				}
			}
		}
		return key;
	}

	public static void setAdapterParams(String adapterHome, String adapterHomePropertiesDir)
	{
		if(logger.isDebugEnabled()) { logger.debug(LOGTAG + "setAdapterParams : START"); }
		// Values expanded during static init keep the old home; only later reads and lazy loads
		// see the new one.
		System.setProperty(ADAPTER_HOME, adapterHome);
		allToolkitPreferences.put("adapter.home", adapterHome);
		// The three file paths use adapterHomePropertiesDir, which may differ from adapterHome.
		allToolkitPreferences.put("toolkit.properties.filepath", adapterHomePropertiesDir + File.separator + DEFAULT_TOOLKIT_PROP_FILENAME);
		allToolkitPreferences.put("toolkit.configuration.filepath", adapterHomePropertiesDir + File.separator + ADAPTER_TOOLKIT_CONFIG_FILENAME);
		allToolkitPreferences.put("adapter.preferences.filepath",  adapterHomePropertiesDir + File.separator + CUSTOM_ADAPTER_PREF_FILENAME);
		if(logger.isDebugEnabled())
		{
			logger.debug("adapterHome - " + adapterHome);
			logger.debug("propertiesDir - " + adapterHomePropertiesDir);
			logger.debug(LOGTAG + "setAdapterParams : END.");
		}
	}
}

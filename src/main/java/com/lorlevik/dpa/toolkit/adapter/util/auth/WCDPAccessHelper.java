package com.lorlevik.dpa.toolkit.adapter.util.auth;

import com.lorlevik.dpa.toolkit.adapter.util.DPAConfiguration;
import com.lorlevik.dpa.toolkit.adapter.util.DPAException;
import com.lorlevik.dpa.toolkit.adapter.util.DPALogger;

import java.lang.reflect.InvocationTargetException;

/**
 * Settings are read once, when the class loads. Later configuration changes are not seen until the
 * class is loaded again.
 */
public class WCDPAccessHelper{

	private static String authPrefix = null;
	private static boolean addTrustedAuthParam = false;
	private static boolean enableAuthPrefix = false;
	
	private static String windchillURL;
	private static String username;
	private static String password;
	private static Class customSecurityDelegateClazz;
	
	private static final DPALogger logger = DPALogger.getLogger(WCDPAccessHelper.class);
	
	static{
		initialize();
	}
	
	/**
	 * If reading a setting throws, the fields not yet assigned keep their defaults: false flags
	 * and null values.
	 */
	private static void initialize(){
		try {
			if("true".equalsIgnoreCase(DPAConfiguration.getConfiguration("com.lorlevik.windchill.auth.enableAuthPrefix", "false"))){
				enableAuthPrefix = true;
			}
			
			authPrefix = DPAConfiguration.getConfiguration("com.lorlevik.windchill.auth.authPrefix", "protocolAuth");
			

			if("true".equalsIgnoreCase(DPAConfiguration.getConfiguration("com.lorlevik.windchill.auth.addTrustedAuthParam", "false"))){
				addTrustedAuthParam = true;				
			}

			windchillURL = DPAConfiguration.getConfiguration("com.lorlevik.dpa.toolkit.windchill.url");
			username = DPAConfiguration.getConfiguration("com.lorlevik.windchill.username");
			password = DPAConfiguration.getConfiguration("com.lorlevik.windchill.password");
	
			String customSecurityDelegateClass = DPAConfiguration.getConfiguration("com.lorlevik.windchill.auth.authDelegateClass");
			// When no delegate class is set, the choice is left to the auth prefix settings.
			if(customSecurityDelegateClass != null){
				customSecurityDelegateClazz = Class.forName(customSecurityDelegateClass);	
			}else{
				customSecurityDelegateClazz = null;
			}
		} catch (DPAException e) {
			logger.error(e);;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A custom delegate class takes precedence over every other setting. It must implement
	 * SecurityDelegate and have a public constructor that takes the URL.
	 */
	public static SecurityDelegate newSecurityDelegate(String url) throws IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException, SecurityException, NoSuchMethodException{
		SecurityDelegate delegate = null;
		if(customSecurityDelegateClazz != null){
			logger.debug("Found custom security delegate class");
			delegate = (SecurityDelegate)customSecurityDelegateClazz.getConstructor(String.class).newInstance(url);
		}else{
			// With the prefix enabled, only protocolAuth and trustedAuth are recognized, ignoring
			// case. Any other prefix makes this method return null.
			if(enableAuthPrefix){
				if(authPrefix.equalsIgnoreCase("protocolAuth")){
					logger.debug("found protocol auth configuration");
					delegate = new ProtocolAuthDelegate(url, username, password);
				}else if(authPrefix.equalsIgnoreCase("trustedAuth")){
					logger.debug("found trusted auth configuration");
					delegate = new TrustedAuthSecurityDelegate(url);
				}				
			}else{
				logger.debug("found default configuration");
				delegate = new ProtocolAuthDelegate(url, username, password);
			}
		}
		return delegate;
	}
	
	/**
	 * This will create an URL path that includes the referenced taskXML
	 * with the configured Windchill server url (com.lorlevik.dpa.toolkit.windchill.url)
	 * and the default task package 'com/lorlevik/dpimpl'.
	 * The result has the form
	 * {windchillURL}[/{authPrefix}]/servlet/IE/tasks/com/lorlevik/dpimpl/{taskXML}[?wt.effectiveUid=username]
	 * 
	 * The ProtocolAuthDelegate sets the BASIC Authorization on the connection.
	 * The wt.effectiveUid is a parameter that can also be passed with the
	 * path to tell Windchill to handle the task message as that user.
	 * 
	 * *Note: Windchill configuration properties will determine which path gets used
	 * com.lorlevik.windchill.auth.enableAuthPrefix  and com.lorlevik.windchill.auth.authPrefix 
	 * @param taskXML
	 */
	public static String getURL(String taskXML) throws DPAException{
		return getURL(taskXML, "com/lorlevik/dpimpl");
	}
	
	/**
	 * Example: with base B and prefix P enabled, taskXML t.xml gives
	 * B/P/servlet/IE/tasks/com/lorlevik/dpimpl/t.xml. If the trusted flag is also set,
	 * ?wt.effectiveUid={username} follows.
	 */
	public static String getURL(String taskXML, String taskPackage){
		if(logger.isDebugEnabled()){
			logger.debug("START getURL");
			logger.debug("windchillURL --> " + windchillURL);
			logger.debug("taskXML --> " + taskXML);
		}
		
		StringBuilder builder = new StringBuilder(30);
		builder.append(windchillURL); 
		if(enableAuthPrefix){
			builder.append("/");
			builder.append(authPrefix);
		}
		
		builder.append("/servlet/IE/tasks/");
		builder.append(taskPackage);
		builder.append("/");
		builder.append(taskXML);
		// The full path is passed so that a query string already inside taskXML gets "&" instead
		// of "?".
		builder.append(getTrustedAuthUrlParams(builder.toString()));
		
		if(logger.isDebugEnabled()){
			logger.debug("return URL --> " + builder.toString());
			logger.debug("getURL END");
		}
		return builder.toString();
	}
	
	/**
	 * Builds the wt.effectiveUid query parameter for the given url when
	 * the auth prefix and the trusted auth parameter are enabled.
	 * @param url
	 * @return the parameter string, or an empty string
	 */
	private static String getTrustedAuthUrlParams(String url){
		StringBuilder builder = new StringBuilder();
		// Both flags are required. With either one off, the result is empty and the URL is left as
		// it is.
		if(enableAuthPrefix && addTrustedAuthParam){
			if(url.contains("?")){
				builder.append("&");
			}else{
				builder.append("?");
			}
			builder.append("wt.effectiveUid");
			builder.append("=");				
			builder.append(username);
		}
		return builder.toString();
	}
	
	/**
	 * So check if the {@param url} contains the http specification and the
	 * authPrefix ({@see com.lorlevik.windchill.auth.authPrefix} property). If the url 
	 * has the http spec but the provided prefix is different, then it will
	 * construct a url with the configured authPrefix.
	 * This only applies when com.lorlevik.windchill.auth.enableAuthPrefix is set.
	 * @param url
	 */
	public static String getUpdatedURL(String url){
		if(logger.isDebugEnabled()){
			logger.debug("START getUpdatedURL");
			logger.debug("url --> " + url);
		}
		// Only http and https URLs are rewritten. Null and other strings are returned unchanged,
		// as is every URL when the prefix is disabled.
		if(url != null && url.matches("(^(https?):\\/\\/.*$)")){
			if(enableAuthPrefix){
				int index = url.indexOf("/");
				for(int i=1; i < 4; i++){
					index = url.indexOf("/", index+1);
					if(index == -1){
						//this is not a valid url, will just return it
						return url;
					}
				}
								
				// The segment after that slash ends at the next slash, otherwise at "?", otherwise
				// at the end of the string.
				int endIndex = url.indexOf("/", index+1);
				if(endIndex == -1){
					endIndex = url.indexOf("?", index+1);
				}

				String pathSegment = null;
				if(endIndex == -1){
					pathSegment = url.substring(index+1);
				}else{
					pathSegment = url.substring(index+1, endIndex);
				}
				
				if(!pathSegment.equals(authPrefix)){
					StringBuilder builder = new StringBuilder();
					builder.append(url.substring(0, index));
					builder.append("/");
					builder.append(authPrefix);
					builder.append("/");
					builder.append(url.substring(index+1));
					builder.append(getTrustedAuthUrlParams(builder.toString()));
					if(logger.isDebugEnabled()){
						logger.debug("updated utl --> " + builder.toString());
						logger.debug("getUpdatedURL END");
					}
					return builder.toString();
				}
			}
		}
		if(logger.isDebugEnabled()){
			logger.debug("updated utl --> " + url);
			logger.debug("getUpdatedURL END");
		}
		return url;
	}

}

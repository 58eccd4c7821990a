/*
 * Reads one key from config.properties on the classpath, merging every file of that name, and
 * reloads them on each call. A missing key gives null.
 */
package com.raldazo.kernal.utils;

import java.util.Properties;

import org.springframework.core.io.support.PropertiesLoaderUtils;

public class ResourceUtil
{
	public static String getConfigValue(String key) throws Exception
	{
		Properties config = PropertiesLoaderUtils.loadAllProperties("config.properties");
		return config.getProperty(key);
	}
}

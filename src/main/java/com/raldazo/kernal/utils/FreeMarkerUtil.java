/*
 * Builds a FreeMarker configuration that loads templates from a folder on disk and reads them as
 * UTF-8.
 */
package com.raldazo.kernal.utils;

import freemarker.template.Configuration;

import java.io.File;

public class FreeMarkerUtil
{
	public static Configuration getConfiguration(String templateFolder) throws Exception
	{
		Configuration cfg = new Configuration(Configuration.VERSION_2_3_32);
		// Throws an IOException when the folder is missing.
		cfg.setDirectoryForTemplateLoading(new File(templateFolder));
		cfg.setDefaultEncoding("UTF-8");
		return cfg;
	}
}

/*
 * Spring calls setServletContext once at startup and stores the web root in a static field, so
 * static code can read it. Before that call the getter returns null.
 */
package com.raldazo.kernal.utils;

import java.io.File;

import javax.servlet.ServletContext;

import org.springframework.stereotype.Component;
import org.springframework.web.context.ServletContextAware;

@Component
public class WebUtil implements ServletContextAware
{
	private static String webContextRealPath;

	/**
	 * The web application's root folder, ending in a separator.
	 */
	public static String getWebContextRealPath()
	{
		return webContextRealPath;
	}

	@Override
	public void setServletContext(ServletContext servletContext)
	{
		String path = servletContext.getRealPath("/");
		// Adds the separator only when it is missing; on Unix, /srv/app becomes /srv/app/.
		webContextRealPath = path.endsWith(File.separator) ? path : path + File.separator;
	}
}

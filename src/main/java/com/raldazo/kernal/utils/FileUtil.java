/*
 * Lists the classes under a package by running Spring's classpath component scanner with its
 * filters opened to every class.
 */
package com.raldazo.kernal.utils;

import java.util.LinkedHashSet;
import java.util.Set;

import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.util.ClassUtils;

public class FileUtil
{
	/**
	 * The classes of a package and its subpackages on the classpath; none for an absent package.
	 */
	public static Set<Class<?>> getClasses(String packageName) throws Exception
	{
		// By default the scanner keeps only concrete top-level or static classes. Returning true
		// also admits interfaces, abstract classes and inner classes.
		ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false)
		{
			@Override
			protected boolean isCandidateComponent(AnnotatedBeanDefinition beanDefinition)
			{
				return true;
			}
		};
		// With the default filters off, this filter that accepts everything is what lets
		// unannotated classes through.
		scanner.addIncludeFilter((reader, factory) -> true);
		// A LinkedHashSet keeps scan order and drops repeats.
		Set<Class<?>> classes = new LinkedHashSet<Class<?>>();
		for (BeanDefinition definition : scanner.findCandidateComponents(packageName))
			classes.add(ClassUtils.forName(definition.getBeanClassName(), FileUtil.class.getClassLoader()));
		return classes;
	}
}

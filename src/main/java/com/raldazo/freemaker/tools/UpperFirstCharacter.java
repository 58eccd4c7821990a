package com.raldazo.freemaker.tools;

import freemarker.template.TemplateMethodModelEx;

import java.util.List;

/**
 * The template method upperFC(name): the name with its first letter upper-case.
 */
public class UpperFirstCharacter implements TemplateMethodModelEx
{
	@Override
	@SuppressWarnings("rawtypes")
	public Object exec(List arguments)
	{
		String name = arguments.get(0).toString();
		return name.substring(0, 1).toUpperCase() + name.substring(1);
	}
}

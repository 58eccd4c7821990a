package com.raldazo.kernal.utils;

import com.raldazo.business.entity.User;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

public class SecurityUtil
{
	/**
	 * The user that the application's sign-in put on the web session, null where nobody is signed
	 * in. This module has no sign-in of its own.
	 */
	public static User getPrincipal()
	{
		RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
		return attributes == null ? null : (User) attributes.getAttribute("user", RequestAttributes.SCOPE_SESSION);
	}
}

/*
 * Dispatches web requests to FreemakerService by reflection and turns any failure into a
 * plain-text error response with a matching status.
 */
package com.raldazo.freemaker.controller;

import com.raldazo.freemaker.service.FreemakerService;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Serves each call of FreemakerService at /freemaker/<method name>, the request's parameters being
 * its paramMap and its string the body.
 */
@Controller
@RequestMapping("/freemaker")
public class FreemakerController
{
	@Resource(name = "freemakerService")
	private FreemakerService freemakerService;

	@RequestMapping(value = "/{method}", produces = "application/json;charset=UTF-8")
	@ResponseBody
	public String call(@PathVariable String method, @RequestParam Map<String, String> paramMap) throws Throwable
	{
		try
		{
			// getMethod finds only a public method with exactly one Map parameter. An unknown name
			// throws NoSuchMethodException, which fail turns into a 404, and
			// getFreemakerEntityTreeAsJson, which takes a FreeMakerEntity, is never matched.
			return (String) FreemakerService.class.getMethod(method, Map.class).invoke(freemakerService, paramMap);
		}
		catch (InvocationTargetException e)
		{
			// Rethrowing the cause hands fail the service's own exception and message instead of
			// the reflective wrapper.
			throw e.getCause();
		}
	}

	@ExceptionHandler
	public ResponseEntity<String> fail(Throwable e)
	{
		// Every other throwable becomes a 500, and the body is its toString, the class name
		// followed by the message.
		HttpStatus status = e instanceof NoSuchMethodException ? HttpStatus.NOT_FOUND : HttpStatus.INTERNAL_SERVER_ERROR;
		return ResponseEntity.status(status).body(String.valueOf(e));
	}
}

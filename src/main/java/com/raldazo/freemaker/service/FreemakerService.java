/*
 * Operations behind the /freemaker web calls. All but the tree-to-JSON method take the request
 * parameters as a string map and return a string, which is the shape the controller looks up by
 * name.
 */
package com.raldazo.freemaker.service;

import com.raldazo.freemaker.entity.FreeMakerEntity;

import java.util.Map;

import org.json.JSONObject;

public interface FreemakerService
{
	public String saveOrQueryFreemakerEntities(Map<String, String> paramMap) throws Exception;

	/**
	 * Takes a node instead of a map, so the controller cannot reach it.
	 */
	public JSONObject getFreemakerEntityTreeAsJson(FreeMakerEntity rootEntity) throws Exception;

	public String updateFreemakerEntityPosition(Map<String, String> paramMap) throws Exception;

	public String saveEntityColumn(Map<String, String> paramMap) throws Exception;

	public String createEntity(Map<String, String> paramMap) throws Exception;

	public String createDataFromEntity(Map<String, String> paramMap) throws Exception;

	public String createDataByAllEntity(Map<String, String> paramMap) throws Exception;
}

/*
 * Generic contract for listing every row of an entity class and for saving a new entity.
 */
package com.raldazo.business.service;

import java.util.List;

public interface BaseService
{
	public <T> List<T> findEntities(Class<T> clazz) throws Exception;

	public void saveEntity(Object entity) throws Exception;
}

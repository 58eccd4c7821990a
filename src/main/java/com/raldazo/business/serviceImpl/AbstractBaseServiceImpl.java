package com.raldazo.business.serviceImpl;

import com.raldazo.business.dao.BaseDao;
import com.raldazo.business.service.BaseService;
import com.raldazo.kernal.utils.StringUtil;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.hibernate.query.Query;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;

public abstract class AbstractBaseServiceImpl implements BaseService
{
	public abstract BaseDao getBussinessDao() throws Exception;

	public <T> T findEntityByID(Class<T> clazz, String id) throws Exception
	{
		return getBussinessDao().getSession().get(clazz, id);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> List<T> findEntities(Class<T> clazz) throws Exception
	{
		return getBussinessDao().getSession().createQuery("from " + clazz.getName()).list();
	}

	@SuppressWarnings("rawtypes")
	public List findResultsByHSQL(String hql, Object... params) throws Exception
	{
		return fillParameters(getBussinessDao().getSession().createQuery(hql), params).list();
	}

	@Override
	public void saveEntity(Object entity) throws Exception
	{
		getBussinessDao().getSession().save(entity);
	}

	public void saveOrUpdateEntity(Object entity) throws Exception
	{
		getBussinessDao().getSession().saveOrUpdate(entity);
	}

	public int updateByHSQL(String hql, Object[] params) throws Exception
	{
		return fillParameters(getBussinessDao().getSession().createQuery(hql), params).executeUpdate();
	}

	public void updateFlush() throws Exception
	{
		getBussinessDao().getSession().flush();
	}

	public void removeAllEntites(Collection<?> entities) throws Exception
	{
		getBussinessDao().removeAllEntites(entities);
	}

	/**
	 * Copies each value of the map onto the target's property of the same name, converted to its
	 * type. A property whose class's simple name is a key of classFieldMapping gets the row of that
	 * class whose mapped field equals the value. Keys that name no property are passed over.
	 */
	public void copyAndOverrideExistedValueFromStringMap(Map<String, String> map, Object target,
			Map<String, String> classFieldMapping, boolean ignoreEmpty) throws Exception
	{
		BeanWrapper wrapper = new BeanWrapperImpl(target);
		for (Map.Entry<String, String> entry : map.entrySet())
		{
			String name = entry.getKey();
			if (!wrapper.isWritableProperty(name) || ignoreEmpty && StringUtil.nullToString(entry.getValue()).isEmpty())
				continue;
			Object value = entry.getValue();
			Class<?> type = wrapper.getPropertyType(name);
			String field = classFieldMapping.get(type.getSimpleName());
			if (field != null)
			{
				List<?> rows = findResultsByHSQL("from " + type.getName() + " where " + field + " = ?", value);
				value = rows.isEmpty() ? null : rows.get(0);
			}
			wrapper.setPropertyValue(name, value);
		}
	}

	/**
	 * Moves the rows of the same owner at or after position, other than id, one place down.
	 */
	public void updateOrderPosition(String table, String id, String parentId, String position) throws Exception
	{
		getBussinessDao().getJdbcTemplate().update(
				"UPDATE " + table + " SET POSITION_ = POSITION_ + 1 WHERE PARENT_ID = ? AND POSITION_ >= ? AND ID <> ?",
				parentId, Integer.valueOf(position), id);
	}

	@SuppressWarnings("rawtypes")
	private Query fillParameters(Query query, Object[] params)
	{
		for (int i = 0; i < params.length; i++)
			query.setParameter(i, params[i]);
		return query;
	}
}

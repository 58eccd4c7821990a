/*
 * Gives services the current Hibernate session and a Spring JDBC template, both injected by
 * Spring, and deletes a collection of entities through that session.
 */
package com.raldazo.business.dao;

import java.util.Collection;

import javax.annotation.Resource;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("baseDao")
public class BaseDao
{
	@Resource
	private SessionFactory sessionFactory;

	@Resource
	private JdbcTemplate jdbcTemplate;

	public Session getSession()
	{
		return sessionFactory.getCurrentSession();
	}

	public JdbcTemplate getJdbcTemplate()
	{
		return jdbcTemplate;
	}

	public void removeAllEntites(Collection<?> entities)
	{
		// Each entity gets its own delete call in the same session, and an empty collection
		// deletes nothing.
		for (Object entity : entities)
			getSession().delete(entity);
	}
}

/*
 * Hibernate mapping of a user row in T_USER, keyed by a string id of up to 36 characters that the
 * caller sets before saving.
 */
package com.raldazo.business.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "T_USER")
public class User
{
	@Id
	@Column(name = "ID", length = 36)
	private String id;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}
}

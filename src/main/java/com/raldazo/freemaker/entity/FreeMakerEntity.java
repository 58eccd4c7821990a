/*
 * Hibernate mapping of one node of a tree kept in T_FREEMAKER_ENTITY. Each node points to its
 * parent through PARENT_ID and lists its child nodes and its column rows, both ordered by their
 * position property. The enum type tells package nodes from entity nodes as the tests use them.
 * The name, table name and description of an entity node describe one class and its table, and a
 * creation date and creator are recorded.
 */
package com.raldazo.freemaker.entity;

import com.raldazo.business.entity.User;
import com.raldazo.freemaker.enums.EntityTypeEnum;

import java.util.Date;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "T_FREEMAKER_ENTITY")
public class FreeMakerEntity
{
	/**
	 * Hibernate's uuid2 strategy fills the id on save, so new nodes leave it unset; 36 characters
	 * fit the textual UUID.
	 */
	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 36)
	private String id;

	@Column(name = "ENTITY_NAME")
	private String entityName;

	/**
	 * Zero-based order among siblings. POSITION_ is the column that updateOrderPosition shifts
	 * with plain SQL.
	 */
	@Column(name = "POSITION_")
	private int position;

	/**
	 * Stored as the constant's name, so renaming a constant of EntityTypeEnum leaves the rows that
	 * hold the old name unreadable.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "ENTITY_TYPE")
	private EntityTypeEnum entityType;

	@Column(name = "SOURCEFOLDER_NAME")
	private String sourcefolderName;

	@Column(name = "TABLE_NAME")
	private String tableName;

	@Column(name = "TABLE_DESC")
	private String tableDesc;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "PARENT_ID")
	private FreeMakerEntity parent;

	/**
	 * Removing a node through the session also removes its child nodes, level by level. The column
	 * rows have no such cascade.
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "parent", cascade = CascadeType.REMOVE)
	@OrderBy("position")
	private Set<FreeMakerEntity> children;

	/**
	 * Mapped by the entity property of FreeMakerEntityColumn, whose join column is also named
	 * PARENT_ID, but in its own table.
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "entity")
	@OrderBy("position")
	private Set<FreeMakerEntityColumn> fields;

	@Column(name = "CREATE_DATE")
	private Date createDate;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CREATOR_ID")
	private User creator;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getEntityName()
	{
		return entityName;
	}

	public void setEntityName(String entityName)
	{
		this.entityName = entityName;
	}

	public int getPosition()
	{
		return position;
	}

	public void setPosition(int position)
	{
		this.position = position;
	}

	public EntityTypeEnum getEntityType()
	{
		return entityType;
	}

	public void setEntityType(EntityTypeEnum entityType)
	{
		this.entityType = entityType;
	}

	public String getSourcefolderName()
	{
		return sourcefolderName;
	}

	public void setSourcefolderName(String sourcefolderName)
	{
		this.sourcefolderName = sourcefolderName;
	}

	public String getTableName()
	{
		return tableName;
	}

	public void setTableName(String tableName)
	{
		this.tableName = tableName;
	}

	public String getTableDesc()
	{
		return tableDesc;
	}

	public void setTableDesc(String tableDesc)
	{
		this.tableDesc = tableDesc;
	}

	public FreeMakerEntity getParent()
	{
		return parent;
	}

	public void setParent(FreeMakerEntity parent)
	{
		this.parent = parent;
	}

	/**
	 * Neither collection has a setter; Hibernate fills them on load, so a child is added by
	 * setting its parent.
	 */
	public Set<FreeMakerEntity> getChildren()
	{
		return children;
	}

	public Set<FreeMakerEntityColumn> getFields()
	{
		return fields;
	}

	public void setCreateDate(Date createDate)
	{
		this.createDate = createDate;
	}

	public void setCreator(User creator)
	{
		this.creator = creator;
	}
}

/*
 * Hibernate mapping of one column description in T_FREEMAKER_ENTITY_COLUMN, owned by a
 * FreeMakerEntity through PARENT_ID. It pairs the Java side of a field (name, simple and full
 * type) with the table side (column name, kind, null, unique and index flags, sizes, definition).
 * It also holds the fetch mode, order-by text, position among the owner's columns, creation date
 * and creator. The tests fill these rows by reflecting a class and expect createEntity to render
 * them back into Java source.
 */
package com.raldazo.freemaker.entity;

import com.raldazo.business.entity.User;
import com.raldazo.freemaker.enums.ColumnFetchEnum;
import com.raldazo.freemaker.enums.EntityColumTypeEnum;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "T_FREEMAKER_ENTITY_COLUMN")
public class FreeMakerEntityColumn
{
	/**
	 * uuid2 generates the id on save, so a new row leaves it unset.
	 */
	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	@Column(name = "ID", length = 36)
	private String id;

	/**
	 * Lazy proxy of the owner. This class offers only a setter for it, and the owner's getFields
	 * reaches the rows from the other side.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "PARENT_ID")
	private FreeMakerEntity entity;

	/**
	 * Simple type name, such as BigDecimal when the full name is java.math.BigDecimal. The tests
	 * expect String in both fields for a String field, and [B as the full name of a byte array.
	 */
	@Column(name = "FIELD_TYPE")
	private String fieldType;

	@Column(name = "FIELD_TYPE_FULL_NAME")
	private String fieldTypeFullName;

	@Column(name = "FIELD_NAME")
	private String fieldName;

	@Column(name = "TABLE_COLUMN_DESC")
	private String tableColumnDesc;

	/**
	 * Kept by constant name. The tests use PRIMARY, COMMON, FOREIGNKEY, ONETOMANY, ONETOONE, ENUM,
	 * CLOB, BLOB and TRANSIENT.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "TABLE_COLUMN_TYPE")
	private EntityColumTypeEnum tableColumnType;

	/**
	 * For one-to-many and one-to-one fields the tests expect the mappedBy name here, such as
	 * sample, and null for blob and transient fields.
	 */
	@Column(name = "TABLE_COLUMN_NAME")
	private String tableColumnName;

	/**
	 * Wrappers let a flag stay null, which the tests expect for relations and transient fields.
	 * The request keys tableisnotnull, tableisunique and tableisindex carry 1 or 0 and are
	 * expected stored as true or false.
	 */
	@Column(name = "TABLE_IS_NOTNULL")
	private Boolean tableIsNotnull;

	@Column(name = "TABLE_IS_UNIQUE")
	private Boolean tableIsUnique;

	@Column(name = "TABLE_IS_INDEX")
	private Boolean tableIsIndex;

	@Column(name = "TABLE_INDEX_NAME")
	private String tableIndexName;

	/**
	 * Wrappers keep an unset size null. The tests expect title to read length 40 with precision
	 * and scale 0, and amount to read length 255, precision 12 and scale 2.
	 */
	@Column(name = "TABLE_COLUMN_LENGTH")
	private Integer tableColumnLength;

	@Column(name = "TABLE_COLUMN_PRECISION")
	private Integer tableColumnPrecision;

	@Column(name = "TABLE_COLUMN_SCALE")
	private Integer tableColumnScale;

	@Column(name = "TABLE_COLUMN_DEFINITION")
	private String tableColumnDefinition;

	/**
	 * Kept by constant name. The tests expect LAZY or EAGER for relations, clobs and blobs, and
	 * null for plain columns.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "FETCH_TYPE")
	private ColumnFetchEnum fetchType;

	@Column(name = "COLUMN_ORDER_BY")
	private String columnOrderBy;

	/**
	 * Zero-based order among the owner's columns. The tests expect that saving a column at a
	 * position pushes the owner's other columns at or after it one place down.
	 */
	@Column(name = "POSITION_")
	private int position;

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

	public void setEntity(FreeMakerEntity entity)
	{
		this.entity = entity;
	}

	public String getFieldType()
	{
		return fieldType;
	}

	public void setFieldType(String fieldType)
	{
		this.fieldType = fieldType;
	}

	public String getFieldTypeFullName()
	{
		return fieldTypeFullName;
	}

	public void setFieldTypeFullName(String fieldTypeFullName)
	{
		this.fieldTypeFullName = fieldTypeFullName;
	}

	public String getFieldName()
	{
		return fieldName;
	}

	public void setFieldName(String fieldName)
	{
		this.fieldName = fieldName;
	}

	public String getTableColumnDesc()
	{
		return tableColumnDesc;
	}

	public void setTableColumnDesc(String tableColumnDesc)
	{
		this.tableColumnDesc = tableColumnDesc;
	}

	public EntityColumTypeEnum getTableColumnType()
	{
		return tableColumnType;
	}

	public void setTableColumnType(EntityColumTypeEnum tableColumnType)
	{
		this.tableColumnType = tableColumnType;
	}

	public String getTableColumnName()
	{
		return tableColumnName;
	}

	public void setTableColumnName(String tableColumnName)
	{
		this.tableColumnName = tableColumnName;
	}

	public Boolean getTableIsNotnull()
	{
		return tableIsNotnull;
	}

	public void setTableIsNotnull(Boolean tableIsNotnull)
	{
		this.tableIsNotnull = tableIsNotnull;
	}

	public Boolean getTableIsUnique()
	{
		return tableIsUnique;
	}

	public void setTableIsUnique(Boolean tableIsUnique)
	{
		this.tableIsUnique = tableIsUnique;
	}

	public Boolean getTableIsIndex()
	{
		return tableIsIndex;
	}

	public void setTableIsIndex(Boolean tableIsIndex)
	{
		this.tableIsIndex = tableIsIndex;
	}

	public String getTableIndexName()
	{
		return tableIndexName;
	}

	public void setTableIndexName(String tableIndexName)
	{
		this.tableIndexName = tableIndexName;
	}

	public Integer getTableColumnLength()
	{
		return tableColumnLength;
	}

	public void setTableColumnLength(Integer tableColumnLength)
	{
		this.tableColumnLength = tableColumnLength;
	}

	public Integer getTableColumnPrecision()
	{
		return tableColumnPrecision;
	}

	public void setTableColumnPrecision(Integer tableColumnPrecision)
	{
		this.tableColumnPrecision = tableColumnPrecision;
	}

	public Integer getTableColumnScale()
	{
		return tableColumnScale;
	}

	public void setTableColumnScale(Integer tableColumnScale)
	{
		this.tableColumnScale = tableColumnScale;
	}

	public void setTableColumnDefinition(String tableColumnDefinition)
	{
		this.tableColumnDefinition = tableColumnDefinition;
	}

	public ColumnFetchEnum getFetchType()
	{
		return fetchType;
	}

	public void setFetchType(ColumnFetchEnum fetchType)
	{
		this.fetchType = fetchType;
	}

	public String getColumnOrderBy()
	{
		return columnOrderBy;
	}

	public void setColumnOrderBy(String columnOrderBy)
	{
		this.columnOrderBy = columnOrderBy;
	}

	public void setPosition(int position)
	{
		this.position = position;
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

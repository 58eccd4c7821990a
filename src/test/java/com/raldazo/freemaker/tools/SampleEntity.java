/*
 * Maps a JPA entity to table T_SAMPLE, with each field using a different mapping: plain, indexed
 * and numeric columns, relations, an enum, large objects and a non-persisted field.
 */
package com.raldazo.freemaker.tools;

import com.raldazo.business.entity.User;
import com.raldazo.freemaker.entity.FreeMakerEntity;
import com.raldazo.freemaker.entity.FreeMakerEntityColumn;
import com.raldazo.freemaker.enums.EntityTypeEnum;
import com.raldazo.kernal.annotation.FieldName;

import java.math.BigDecimal;
import java.util.Set;

import javax.persistence.*;

import org.hibernate.annotations.Index;
import org.hibernate.annotations.Type;

/**
 * A class with a field of each column type that FreemakerTool reads.
 */
@FieldName(name = "Sample")
@Entity
@Table(name = "T_SAMPLE")
public class SampleEntity
{
	private static final long serialVersionUID = 1L;

	@Id
	@Column(name = "ID")
	private String id;

	@FieldName(name = "Title")
	@Column(name = "TITLE", length = 40, nullable = false, unique = true)
	@Index(name = "IND_TITLE")
	private String title;

	/**
	 * Up to 12 digits with 2 after the point, leaving 10 before it.
	 */
	@Column(name = "AMOUNT", precision = 12, scale = 2)
	private BigDecimal amount;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "OWNER_ID", nullable = false)
	private User owner;

	/**
	 * Inverse side; FreeMakerEntityColumn's sample property owns the key, and rows load ordered by
	 * position.
	 */
	@OneToMany(mappedBy = "sample")
	@OrderBy("position")
	private Set<FreeMakerEntityColumn> columns;

	@OneToOne(mappedBy = "sample")
	private FreeMakerEntity node;

	/**
	 * Stored as the constant's name, so renaming a constant leaves stored rows unmatched.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "TYPE_")
	private EntityTypeEnum type;

	@Lob
	@Type(type = "org.hibernate.type.StringClobType")
	@Column(name = "BODY")
	private String body;

	@Lob
	@Type(type = "org.hibernate.type.MaterializedBlobType")
	private byte[] data;

	@Transient
	private String note;
}

package ${package};

<#list importclasses as importclass>
import ${importclass};
</#list>
import javax.persistence.*;

import com.raldazo.kernal.annotation.FieldName;

<#if entityDesc?has_content>
@FieldName(name = "${entityDesc}")
</#if>
@Entity
@Table(name = "${entityName!className}")
public class ${className}
{
<#list properties as p>
	<#assign column = []>
	<#if p.columnName?has_content><#assign column = column + ['name = "${p.columnName}"']></#if>
	<#if p.columnLength??><#assign column = column + ["length = ${p.columnLength}"]></#if>
	<#if p.precision??><#assign column = column + ["precision = ${p.precision}"]></#if>
	<#if p.scale??><#assign column = column + ["scale = ${p.scale}"]></#if>
	<#if p.notnull == "true"><#assign column = column + ["nullable = false"]></#if>
	<#if p.unique == "true"><#assign column = column + ["unique = true"]></#if>
	<#assign relation = []>
	<#if p.fetchType?has_content><#assign relation = relation + ["fetch = FetchType.${p.fetchType}"]></#if>
	<#if p.columnName?has_content><#assign relation = relation + ['mappedBy = "${p.columnName}"']></#if>
	<#if p.proDesc?has_content>
	@FieldName(name = "${p.proDesc}")
	</#if>
	<#switch p.columnType>
	<#case "PRIMARY">
	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	<#if p.columnName?has_content>
	@Column(${column?join(", ")})
	</#if>
	<#break>
	<#case "FOREIGNKEY">
	@ManyToOne<#if p.fetchType?has_content>(fetch = FetchType.${p.fetchType})</#if>
	<#if p.columnName?has_content>
	@JoinColumn(${column?join(", ")})
	</#if>
	<#break>
	<#case "ONETOMANY">
	@OneToMany(${relation?join(", ")})
	<#break>
	<#case "ONETOONE">
	@OneToOne(${relation?join(", ")})
	<#break>
	<#case "TRANSIENT">
	@Transient
	<#break>
	<#case "BLOB">
	<#case "CLOB">
	@Lob
	@Type(type = "org.hibernate.type.<#if p.columnType == "CLOB">StringClobType<#else>MaterializedBlobType</#if>")
	@Column(${column?join(", ")})
	<#break>
	<#case "ENUM">
	@Enumerated(EnumType.STRING)
	@Column(${column?join(", ")})
	<#break>
	<#default>
	@Column(${column?join(", ")})
	</#switch>
	<#if p.orderBy?has_content>
	@OrderBy("${p.orderBy}")
	</#if>
	<#if p.isindex == "true">
	@Index(name = "${p.indexname}")
	</#if>
	private ${p.proType} ${p.proName};

</#list>
<#list properties as p>
	public ${p.proType} get${upperFC(p.proName)}()
	{
		return ${p.proName};
	}

	public void set${upperFC(p.proName)}(${p.proType} ${p.proName})
	{
		this.${p.proName} = ${p.proName};
	}

</#list>
}

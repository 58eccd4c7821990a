/*
 * Scans entity classes by reflection and saves a description of them through BaseService: a
 * PACKAGE row for each level of the package path, an ENTITY row for each class annotated with
 * @Entity, and a FreeMakerEntityColumn row for each of its declared fields. createAllDbData builds
 * a map of saved entries keyed by name and passes it to check and createEntityColumns. Both read
 * the map to skip names already present and to find parents, and both add the rows they save. For
 * each class, check runs before createEntityColumns, so the package entry the class hangs under is
 * already in the map. createDbDataByEntity builds columns for one entry that is already saved.
 */
package com.raldazo.freemaker.tools;

import com.raldazo.business.entity.User;
import com.raldazo.business.service.BaseService;
import com.raldazo.freemaker.entity.FreeMakerEntity;
import com.raldazo.freemaker.entity.FreeMakerEntityColumn;
import com.raldazo.freemaker.enums.ColumnFetchEnum;
import com.raldazo.freemaker.enums.EntityColumTypeEnum;
import com.raldazo.freemaker.enums.EntityTypeEnum;
import com.raldazo.kernal.annotation.FieldName;
import com.raldazo.kernal.utils.DateUtil;
import com.raldazo.kernal.utils.FileUtil;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.Table;

public class FreemakerTool {
	public static void createAllDbData(User user,BaseService baseservice)throws Exception
	{
		// Classes are scanned in each package com.raldazo.<folder>.entity. Entities already stored
		// are put in the map first, so a rerun skips any name already present.
		String[] sourceFolders=new String[]{"jbpm","business","report","leasing","freemaker"};
		List<FreeMakerEntity> entitys=baseservice.findEntities(FreeMakerEntity.class);
		Map<String,FreeMakerEntity> entityMap=new HashMap<String,FreeMakerEntity>();
		for(FreeMakerEntity entity:entitys)
		{
			entityMap.put(entity.getEntityName(), entity);
		}
		// One counter serves all folders and classes, so package entries across the whole run get
		// increasing positions. Entity rows get no position here.
		int position=0;
		for(String sourceFold:sourceFolders)
		{
			String entityParentPackage="com.raldazo."+sourceFold+".entity";
			Set<Class<?>> clazzes=FileUtil.getClasses(entityParentPackage);
			for(Class<?> clazz:clazzes)
			{
				String clazzFullName=clazz.getName();
				// The package is taken from the class name itself, so a class in a subpackage
				// below the scanned one gives a deeper path. check saves every missing level of
				// that path.
				String packageName=clazzFullName.substring(0, clazzFullName.lastIndexOf("."));
				// check returns the advanced counter, which is stored back so the next class
				// continues the numbering.
				position=check(packageName,entityMap,sourceFold,user,baseservice,position);
				createEntityColumns(clazz,entityMap,sourceFold,packageName,user,baseservice);
			}
		}
	}
	/**
	 * Looks up the class by the stored entity name and saves one new column row per field. For a
	 * PACKAGE entry the name is a package, not a class, so Class.forName throws
	 * ClassNotFoundException.
	 */
	public static void createDbDataByEntity(FreeMakerEntity entity,User user,BaseService baseservice)throws Exception
	{
		Class<?> clazz=Class.forName(entity.getEntityName());
		createColumns(clazz,entity,user,baseservice);
	}
	// Saves a PACKAGE entry for every level of the package path that is not yet in the map, and
	// returns the position that the next new entry takes
	private static int check(String packageName,Map<String,FreeMakerEntity> entityMap,String sourceFold,User user,BaseService baseservice,int position)throws Exception
	{
		// String.split takes a regular expression, so the dot must be escaped. An unescaped dot
		// would match every character and leave no segments.
		String[] packages=packageName.split("\\.");
		for(int i=0;i<packages.length;i++)
		{
			String packagePath="";
			boolean flag=true;
			String parentPackagePath="";
			// For segment index i, packagePath is made of segments 0..i and parentPackagePath of
			// segments 0..i-1. For example, for "com.raldazo.jbpm.entity" with i=2, packagePath is
			// "com.raldazo.jbpm" and parentPackagePath is "com.raldazo". At i=0 both are just the
			// first segment.
			for(int j=0;j<=i;j++)
			{
				if(flag)
				{
					packagePath+=packages[j];
					flag=false;
					parentPackagePath+=packages[j];
				}else
				{
					packagePath+="."+packages[j];
					if(j<i)
					{
						parentPackagePath+="."+packages[j];
					}
				}
			}
			// Levels seen before are skipped, whether loaded at the start or saved for an earlier
			// class. A second class in the same package therefore saves nothing and leaves
			// position unchanged.
			if(!entityMap.containsKey(packagePath))
			{
				FreeMakerEntity newEntity=new FreeMakerEntity();
				newEntity.setEntityName(packagePath);
				newEntity.setSourcefolderName(sourceFold);
				newEntity.setEntityType(EntityTypeEnum.PACKAGE);
				// The entries are numbered in the order they are created, across all calls.
				newEntity.setPosition(position++);
				newEntity.setCreateDate(DateUtil.getSystemDateTime());
				newEntity.setCreator(user);
				// The top-level segment has packagePath equal to parentPackagePath, so it is saved
				// without a parent.
				if(!packagePath.equals(parentPackagePath))
				{
					// Levels are visited from the shortest path to the longest, so the parent path
					// was put in the map either in an earlier iteration or before this call.
					newEntity.setParent(entityMap.get(parentPackagePath));
				}
				baseservice.saveEntity(newEntity);
				// The new entry is registered right after saving, so the next, deeper level and
				// later classes find it as a parent.
				entityMap.put(packagePath, newEntity);
			}
		}
		return position;
	}
	private static void createEntityColumns(Class<?> clazz,Map<String,FreeMakerEntity> entityMap,String sourceFold,String packageName,User user,BaseService baseservice)throws Exception
	{
		if(!entityMap.containsKey(clazz.getName()))
		{
			FreeMakerEntity entity=new FreeMakerEntity();
			if(clazz.isAnnotationPresent(Entity.class))
			{
				// The table name defaults to the simple class name and is replaced by the @Table
				// name when that annotation is present.
				String tableName=clazz.getSimpleName();
				if(clazz.isAnnotationPresent(Table.class))
				{
					Table table=clazz.getAnnotation(Table.class);
					tableName=table.name();
				}
				// This is the package entry that check saved for the same packageName just before
				// this call.
				entity.setParent(entityMap.get(packageName));
				entity.setEntityName(clazz.getName());
				entity.setTableName(tableName);
				entity.setEntityType(EntityTypeEnum.ENTITY);
				entity.setSourcefolderName(sourceFold);
				
				if(clazz.isAnnotationPresent(FieldName.class)){
					FieldName fieldName=clazz.getAnnotation(FieldName.class);
					String desc=fieldName.name();
					entity.setTableDesc(desc);
				}
				entity.setCreateDate(DateUtil.getSystemDateTime());
				entity.setCreator(user);
				baseservice.saveEntity(entity);
				entityMap.put(clazz.getName(), entity);
				
				// Columns are built only after the entity is saved, because each column row
				// references it.
				createColumns(clazz,entity,user,baseservice);
			}
		}
		
	}
	
	/**
	 * Uses getDeclaredFields, so only fields declared in this class count, not inherited ones.
	 * Every field except serialVersionUID is saved, and k numbers the saved columns from 0 in the
	 * order reflection returns the fields.
	 */
	private static void createColumns(Class<?> clazz,FreeMakerEntity entity,User user,BaseService baseservice)throws Exception
	{
		if(clazz.isAnnotationPresent(javax.persistence.Entity.class))
		{
			Field[] fields=clazz.getDeclaredFields();
			int k=0;
			for(Field field:fields)
			{
				if(!field.getName().equals("serialVersionUID"))
				{
					FreeMakerEntityColumn column=new FreeMakerEntityColumn();
					column.setEntity(entity);
					Class fieldClass=field.getType();
					String fieldType=fieldClass.getSimpleName();
					column.setFieldType(fieldType);
					// Simple types are stored under their short name, others under the full class
					// name. For example, an Integer field gets "Integer", while a java.util.Date
					// field gets "java.util.Date".
					if(checkIsBaseClass(fieldType))
					{
						column.setFieldTypeFullName(fieldType);
					}else
					{
						column.setFieldTypeFullName(fieldClass.getName());
					}
					
					column.setFieldName(field.getName());
					if(field.isAnnotationPresent(FieldName.class))
					{
						FieldName fieldName=field.getAnnotation(FieldName.class);
						String desc=fieldName.name();
						column.setTableColumnDesc(desc);
					}
					// The branches are tested in a fixed order, and the first annotation found
					// decides the column type. A field with both @Id and @Enumerated becomes
					// PRIMARY.
					if(field.isAnnotationPresent(javax.persistence.Id.class)){
						column.setTableColumnType(EntityColumTypeEnum.PRIMARY);
						if(field.isAnnotationPresent(javax.persistence.Column.class))
						{
							column.setTableColumnName(field.getAnnotation(javax.persistence.Column.class).name());
							// An @Id column is always marked not-null and unique, whatever
							// nullable and unique say on its @Column.
							column.setTableIsNotnull(true);
							column.setTableIsUnique(true);
						}
					}else if(field.isAnnotationPresent(javax.persistence.ManyToOne.class))
					{
						column.setTableColumnType(EntityColumTypeEnum.FOREIGNKEY);
						// The JPA fetch type is mapped by constant name, so ColumnFetchEnum needs
						// a constant with the same name. Otherwise valueOf throws
						// IllegalArgumentException.
						column.setFetchType(ColumnFetchEnum.valueOf(field.getAnnotation(javax.persistence.ManyToOne.class).fetch().name()));
						if(field.isAnnotationPresent(javax.persistence.JoinColumn.class))
						{
							column.setTableColumnName(field.getAnnotation(javax.persistence.JoinColumn.class).name());
							column.setTableIsNotnull(!field.getAnnotation(javax.persistence.JoinColumn.class).nullable());
							column.setTableIsUnique(field.getAnnotation(javax.persistence.JoinColumn.class).unique());
						}
					}else if(field.isAnnotationPresent(javax.persistence.OneToMany.class))
					{
						column.setFetchType(ColumnFetchEnum.valueOf(field.getAnnotation(javax.persistence.OneToMany.class).fetch().name()));
						column.setTableColumnType(EntityColumTypeEnum.ONETOMANY);
						// For one-to-many, mappedBy is stored as the column name, and the field
						// type is replaced by the collection's element type. When
						// getParameterizedType finds no type argument, the map is empty and both
						// values become null.
						column.setTableColumnName(field.getAnnotation(javax.persistence.OneToMany.class).mappedBy());
						Map<String,String> parameterClass=getParameterizedType(field);
						column.setFieldType(parameterClass.get("name"));
						column.setFieldTypeFullName(parameterClass.get("fullname"));
					}else if(field.isAnnotationPresent(javax.persistence.Enumerated.class))
					{
						column.setTableColumnType(EntityColumTypeEnum.ENUM);
						if(field.isAnnotationPresent(javax.persistence.Column.class))
						{
							column.setTableColumnName(field.getAnnotation(javax.persistence.Column.class).name());
							column.setTableIsNotnull(!field.getAnnotation(javax.persistence.Column.class).nullable());
							column.setTableIsUnique(field.getAnnotation(javax.persistence.Column.class).unique());
							column.setTableColumnLength(field.getAnnotation(javax.persistence.Column.class).length());
							column.setTableColumnPrecision(field.getAnnotation(javax.persistence.Column.class).precision());
							column.setTableColumnScale(field.getAnnotation(javax.persistence.Column.class).scale());
							column.setTableColumnDefinition(field.getAnnotation(javax.persistence.Column.class).columnDefinition());
						}
					}else if(field.isAnnotationPresent(javax.persistence.OneToOne.class))
					{
						column.setTableColumnType(EntityColumTypeEnum.ONETOONE);
						column.setFetchType(ColumnFetchEnum.valueOf(field.getAnnotation(javax.persistence.OneToOne.class).fetch().name()));
						column.setTableColumnName(field.getAnnotation(javax.persistence.OneToOne.class).mappedBy());
					}else if(field.isAnnotationPresent(javax.persistence.Transient.class))
					{
						column.setTableColumnType(EntityColumTypeEnum.TRANSIENT);
					}else if(field.isAnnotationPresent(javax.persistence.Lob.class))
					{
						// A Hibernate @Type of StringClobType (case ignored) gives CLOB and any
						// other @Type gives BLOB. A @Lob field without @Type also counts as CLOB.
						if(field.isAnnotationPresent(org.hibernate.annotations.Type.class))
						{
							org.hibernate.annotations.Type type=field.getAnnotation(org.hibernate.annotations.Type.class);
							if(type.type().equalsIgnoreCase("org.hibernate.type.StringClobType"))
							{
								column.setTableColumnType(EntityColumTypeEnum.CLOB);
							}else
							{
								column.setTableColumnType(EntityColumTypeEnum.BLOB);
							}
						}else
						{
							column.setTableColumnType(EntityColumTypeEnum.CLOB);
						}
						if(field.isAnnotationPresent(javax.persistence.Column.class))
						{
							column.setTableColumnName(field.getAnnotation(javax.persistence.Column.class).name());
							column.setTableIsNotnull(!field.getAnnotation(javax.persistence.Column.class).nullable());
							column.setTableIsUnique(field.getAnnotation(javax.persistence.Column.class).unique());
						}
						column.setFetchType(ColumnFetchEnum.LAZY);
					}else
					{
						column.setTableColumnType(EntityColumTypeEnum.COMMON);
						if(field.isAnnotationPresent(javax.persistence.Column.class))
						{
							column.setTableColumnName(field.getAnnotation(javax.persistence.Column.class).name());
							column.setTableIsNotnull(!field.getAnnotation(javax.persistence.Column.class).nullable());
							column.setTableIsUnique(field.getAnnotation(javax.persistence.Column.class).unique());
							column.setTableColumnLength(field.getAnnotation(javax.persistence.Column.class).length());
							column.setTableColumnPrecision(field.getAnnotation(javax.persistence.Column.class).precision());
							column.setTableColumnScale(field.getAnnotation(javax.persistence.Column.class).scale());
							column.setTableColumnDefinition(field.getAnnotation(javax.persistence.Column.class).columnDefinition());
						}
					}
					
					// Index and ordering are checked for every field after the chain, whichever
					// branch above was taken.
					if(field.isAnnotationPresent(org.hibernate.annotations.Index.class))
					{
						column.setTableIsIndex(true);
						column.setTableIndexName(field.getAnnotation(org.hibernate.annotations.Index.class).name());
					}
					if(field.isAnnotationPresent(javax.persistence.OrderBy.class))
					{
						column.setColumnOrderBy(field.getAnnotation(javax.persistence.OrderBy.class).value());
					}
					column.setCreateDate(DateUtil.getSystemDateTime());
					column.setCreator(user);
					column.setPosition(k++);
					baseservice.saveEntity(column);
				}
			}
		}
	}
	
	/**
	 * These are matched case-insensitively against simple class names, so "Integer" and "int" both
	 * count, but "Long" does not.
	 */
	private static String[] baseJavaType=new String[]{"Boolean","String","Float","Double","Integer",
		"int","float","double","boolean"};
	
	/**
	 * Returns true on the first case-insensitive match in baseJavaType. For example, "BOOLEAN"
	 * matches "Boolean", and "Date" finds no match and returns false.
	 */
	public static boolean checkIsBaseClass(String classSimpleName)
	{
		boolean flag=false;
		for(String javaType:baseJavaType)
		{
			if(javaType.equalsIgnoreCase(classSimpleName))
			{
				flag=true;
				break;
			}
		}
		return flag;
	}
	private static Map<String,String> getParameterizedType(Field field)
	{
		Map<String,String> map=new HashMap<String,String>();
		Class<?> clazz=field.getType();
		// clazz.isAssignableFrom(List.class) holds when the field's type is List or one of its
		// supertypes, such as Collection or Iterable, and likewise for Set. A field typed
		// ArrayList fails both checks and yields an empty map.
		if(clazz.isAssignableFrom(List.class)||clazz.isAssignableFrom(java.util.Set.class))
		{
			java.lang.reflect.Type fc = field.getGenericType();
			if (fc != null&& fc instanceof ParameterizedType) { 
				ParameterizedType pt = (ParameterizedType) fc;
				// Only the first type argument is read. It is cast to Class, so a wildcard or
				// type-variable argument throws ClassCastException.
				Class genericClazz = (Class) pt.getActualTypeArguments()[0]; 
				map.put("name", genericClazz.getSimpleName());
				map.put("fullname", genericClazz.getName());
			}	
		}
		
		return map;
	}
	
}

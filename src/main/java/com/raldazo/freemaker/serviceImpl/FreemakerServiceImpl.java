/*
 * Spring service that keeps a tree of package and entity nodes with their columns, serves it as
 * nested JSON, reorders sibling positions, saves column rows and writes Java source from a node's
 * columns through a FreeMarker template. Tree output starts in saveOrQueryFreemakerEntities, which
 * creates root "0" if absent; getFreemakerEntityTreeAsJson then recurses and
 * getFreemakerEntityTreeNodeAsJson builds each node. The two rebuild methods delete stored rows,
 * flush, then hand this service to FreemakerTool to repopulate. Persistence goes through inherited
 * helpers and the injected baseDao.
 */
package com.raldazo.freemaker.serviceImpl;

import com.raldazo.business.dao.BaseDao;
import com.raldazo.business.serviceImpl.AbstractBaseServiceImpl;
import com.raldazo.freemaker.entity.FreeMakerEntity;
import com.raldazo.freemaker.entity.FreeMakerEntityColumn;
import com.raldazo.freemaker.enums.EntityColumTypeEnum;
import com.raldazo.freemaker.service.FreemakerService;
import com.raldazo.freemaker.tools.FreemakerTool;
import com.raldazo.freemaker.tools.UpperFirstCharacter;
import com.raldazo.kernal.utils.FreeMarkerUtil;
import com.raldazo.kernal.utils.ResourceUtil;
import com.raldazo.kernal.utils.SecurityUtil;
import com.raldazo.kernal.utils.StringUtil;
import com.raldazo.kernal.utils.WebUtil;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.stereotype.Service;

@Service("freemakerService")
public class FreemakerServiceImpl extends AbstractBaseServiceImpl implements FreemakerService
{
	@Resource(name = "baseDao")
	private BaseDao baseDao;

	/**
	 * The "parent" key must be present, since a null value reaches parent.equals; an unknown id
	 * other than "0" gives a null entity, which the tree builder rejects with an exception.
	 */
	@Override
	public String saveOrQueryFreemakerEntities(Map<String, String> paramMap) throws Exception
	{
		String parent = paramMap.get("parent");
		FreeMakerEntity entity = findEntityByID(FreeMakerEntity.class, parent);
		// Only the root id "0" is created on demand; it is re-read after the raw SQL insert so a
		// mapped entity is returned.
		if (parent.equals("0") && entity == null)
		{
			// 根节点不存在时先插入
			getBussinessDao()
					.getJdbcTemplate()
					.execute(
							"INSERT INTO T_FREEMAKER_ENTITY(ID, ENTITY_NAME, POSITION_, ENTITY_TYPE,SOURCEFOLDER_NAME) VALUES ('0', 'com' ,'0', 'PACKAGE','business')");
			entity = findEntityByID(FreeMakerEntity.class, "0");
		}
		// The array always holds exactly one element, the requested node with its whole subtree.
		JSONObject rootJson = getFreemakerEntityTreeAsJson(entity);
		JSONArray treeJson = new JSONArray();
		treeJson.put(rootJson);
		return treeJson.toString();
	}

	/**
	 * Depth-first recursion: children appear in the iteration order of the node's child set, and a
	 * leaf gets no "children" key at all.
	 */
	@Override
	public JSONObject getFreemakerEntityTreeAsJson(FreeMakerEntity rootEntity) throws Exception
	{
		if (rootEntity == null)
			throw new Exception("Not Found Report Entity is NULL");
		JSONObject nodeJson = getFreemakerEntityTreeNodeAsJson(rootEntity);
		// 判断有没有子节点
		if (rootEntity.getChildren() != null && rootEntity.getChildren().size() > 0)
		{
			JSONArray childJsons = new JSONArray();
			for (FreeMakerEntity child : rootEntity.getChildren())
			{
				// 递归调用， 遍历子节点下一级
				JSONObject childNodeJson = getFreemakerEntityTreeAsJson(child);
				childJsons.put(childNodeJson);
			}// for end
			nodeJson.put("children", childJsons);
			return nodeJson;
		}// if end
		else
		{
			return nodeJson;
		}
	}

	/**
	 * State is "open" when the node has no children or at least one PACKAGE child, and "close"
	 * only when every child is an ENTITY; a package holding two entities is therefore closed.
	 */
	private JSONObject getFreemakerEntityTreeNodeAsJson(FreeMakerEntity entity) throws Exception
	{
		String currentState = "close";
		JSONObject nodeJson = new JSONObject();
		nodeJson.put("id", entity.getId());
		nodeJson.put("text", entity.getEntityName());
		// 循環子對象，判斷是否有包
		Set<FreeMakerEntity> entitys = entity.getChildren();
		if (entitys != null && entitys.size() > 0)
		{
			for (FreeMakerEntity child : entitys)
			{
				// Compares by enum name, so each child needs a non-null type.
				if (child.getEntityType().toString().equals("PACKAGE"))
				{
					currentState = "open";
					break;
				}
			}
		}
		else
		{
			currentState = "open";
		}
		String icon;
		switch (entity.getEntityType())
		{
			case PACKAGE:
				icon = "icon-package";
				break;
			case ENTITY:
				icon = "icon-bean";
				break;
			default:
				icon = "icon-bean";
				break;
		}
		nodeJson.put("iconCls", icon);
		nodeJson.put("state", currentState);
		JSONObject attributesJson = new JSONObject();
		attributesJson.put("id", entity.getId());
		attributesJson.put("position", entity.getPosition());
		attributesJson.put("entityName", entity.getEntityName());
		attributesJson.put("tableName", entity.getTableName());
		attributesJson.put("entityType", entity.getEntityType());
		attributesJson.put("tableDesc", entity.getTableDesc());
		attributesJson.put("sourcefoldername", entity.getSourcefolderName());
		// Replaces the entityType value put above, under the same key, with its string form.
		attributesJson.put("entityType", StringUtil.nullToString(entity.getEntityType()));
		// "-1" marks a node without a parent, such as the root.
		attributesJson.put("parent", entity.getParent() == null ? "-1" : entity.getParent().getId());
		nodeJson.put("attributes", attributesJson);
		return nodeJson;
	}

	/**
	 * Returns the injected baseDao, used here for raw JDBC and bulk removal.
	 */
	public BaseDao getBussinessDao() throws Exception
	{
		return baseDao;
	}

	/**
	 * The action key must be present; every shift uses the parent held before the copy, and the
	 * method returns null.
	 */
	@Override
	public String updateFreemakerEntityPosition(Map<String, String> paramMap) throws Exception
	{
		String id = paramMap.get("id");
		FreeMakerEntity entity = findEntityByID(FreeMakerEntity.class, id);
		// Old position and parent are read before the parameter copy, which may overwrite them.
		int oldPosion = entity.getPosition();// 查到要移動的
		int nowPosion = Integer.parseInt(paramMap.get("position"));
		FreeMakerEntity oldParent = entity.getParent();
		Map<String, String> classFieldMapping = new HashMap<String, String>();
		classFieldMapping.put("FreeMakerEntity", "id");
		copyAndOverrideExistedValueFromStringMap(paramMap, entity, classFieldMapping, true);
		// 更新实体
		saveOrUpdateEntity(entity);
		String action = paramMap.get("action");
		if (action.equals("add"))
		{
			String hql = "update  FreeMakerEntity entity set position = entity.position - 1 "
					+ "where entity.parent = ? and entity.position > ?";
			// Closes the gap left behind: with old position 2, siblings at 3 and 4 become 2 and 3.
			updateByHSQL(hql, new Object[] { oldParent, oldPosion });
		}
		else if (action.equals("after"))
		{
			String hql = "update  FreeMakerEntity entity set position = entity.position - 1 "
					+ "where entity.parent = ? and entity.position > ? and entity.position < ?";
			// Moving from 1 to 4: siblings at 2 and 3 become 1 and 2, then those at 4 or above,
			// except the moved node, go up by one.
			updateByHSQL(hql, new Object[] { oldParent, oldPosion, nowPosion });
			// 不包含自己
			String hql2 = "update  FreeMakerEntity entity set position = entity.position +1  "
					+ "where entity.parent = ? and entity.position >= ? and entity.id <> ?";
			updateByHSQL(hql2, new Object[] { oldParent, nowPosion, entity.getId() });
		}
		else
		{
			// 不包含自己
			String hql2 = "update  FreeMakerEntity entity set position = entity.position +1  "
					+ "where entity.parent = ? and entity.position >= ? and entity.id <> ?";
			// Opens a slot at the new position without closing the old gap.
			updateByHSQL(hql2, new Object[] { oldParent, nowPosion, entity.getId() });
		}
		return null;
	}

	/**
	 * A missing or empty id creates a new column; otherwise the stored one is loaded and
	 * overwritten.
	 */
	@Override
	public String saveEntityColumn(Map<String, String> paramMap) throws Exception
	{
		String id = paramMap.get("id");
		FreeMakerEntityColumn entityColumn = new FreeMakerEntityColumn();
		if (id != null && id.length() > 0)
			entityColumn = findEntityByID(FreeMakerEntityColumn.class, id);
		Map<String, String> classFieldMapping = new HashMap<String, String>();
		classFieldMapping.put("FreeMakerEntity", "id");
		copyAndOverrideExistedValueFromStringMap(paramMap, entityColumn, classFieldMapping, true);
		// setBoolean
		entityColumn.setTableIsNotnull(paramMap.get("tableisnotnull").equals("1"));
		entityColumn.setTableIsUnique(paramMap.get("tableisunique").equals("1"));
		entityColumn.setTableIsIndex(paramMap.get("tableisindex").equals("1"));
		saveOrUpdateEntity(entityColumn);
		// Flushes so the saved row is in the table before updateOrderPosition works on it by table
		// name with the entity and position parameters.
		updateFlush();
		updateOrderPosition("t_freemaker_entity_column", entityColumn.getId(), paramMap.get("entity"),
				paramMap.get("position"));
		return entityColumn.getId();
	}

	/**
	 * Loads node "pid" and writes its class file under the configured base path plus the node's
	 * source folder, overwriting any earlier file.
	 */
	@Override
	public String createEntity(Map<String, String> paramMap) throws Exception
	{
		String pid = paramMap.get("pid");
		FreeMakerEntity entity = findEntityByID(FreeMakerEntity.class, pid);
		// 初始化模板
		Set<FreeMakerEntityColumn> columns = entity.getFields();
		String freemakerBasePath = ResourceUtil.getConfigValue("freemaker.entitybasepath")
				+ entity.getSourcefolderName() + File.separator;
		Configuration cfg = FreeMarkerUtil.getConfiguration(WebUtil.getWebContextRealPath() + "FreemakerTemplate");
		cfg.setSharedVariable("upperFC", new UpperFirstCharacter());
		Template template = cfg.getTemplate("/JavaBeanTemplate.ftl");
		String entityName = entity.getEntityName();
		// Regex removal of every ".java" occurrence.
		entityName = entityName.replaceAll("\\.java", "");
		String entityPath = freemakerBasePath + File.separator + entityName;
		// Every dot in the combined path, base included, becomes a separator: name "com.a.User"
		// under base "/out/business/" yields "/out/business//com/a/User.java".
		entityPath = entityPath.replace('.', File.separatorChar);
		entityPath += ".java";

		// The node needs a parent; its dotted name gives the package folder and the package line.
		String parentPackage = freemakerBasePath + File.separator + entity.getParent().getEntityName();

		parentPackage = parentPackage.replace('.', File.separatorChar);
		File parentPackageFile = new File(parentPackage);
		if (!parentPackageFile.exists() && !parentPackageFile.isDirectory())
		{
			parentPackageFile.mkdirs();
		}
		File entityFile = new File(entityPath);
		if (!entityFile.exists())
			entityFile.createNewFile();
		// WRITE INTO
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("package", entity.getParent().getEntityName());
		// Text after the last dot, so "com.a.User" gives "User"; with no dot, lastIndexOf returns
		// -1 and the whole name is kept.
		String simpleClassName = entityName.substring(entityName.lastIndexOf(".") + 1);
		data.put("className", simpleClassName);
		data.put("entityDesc", entity.getTableDesc());
		data.put("entityName", entity.getTableName());
		List<Map<String, String>> properties = new ArrayList<Map<String, String>>();
		Set<String> importClasses = new HashSet<String>();
		// Each column becomes a string map for the template, and importClasses collects imports
		// once each because it is a set.
		for (FreeMakerEntityColumn column : columns)
		{
			/**
			 * 封装属性 *
			 */
			Map<String, String> property = new HashMap<String, String>();
			property.put("proType", column.getFieldType());
			property.put("proName", column.getFieldName());
			property.put("columnType", column.getTableColumnType().toString());
			property.put("proDesc", column.getTableColumnDesc());
			property.put("columnName", column.getTableColumnName());
			// Null or non-positive length, precision and scale become null, so 0 and -1 are
			// treated as unset.
			property.put("columnLength", column.getTableColumnLength() == null || column.getTableColumnLength() <= 0 ? null
					: column.getTableColumnLength() + "");
			property.put("precision", column.getTableColumnPrecision() == null || column.getTableColumnPrecision() <= 0 ? null
					: column.getTableColumnPrecision() + "");
			property.put("scale", column.getTableColumnScale() == null || column.getTableColumnScale() <= 0 ? null
					: column.getTableColumnScale() + "");
			property.put("notnull", column.getTableIsNotnull() + "");
			property.put("unique", column.getTableIsUnique() + "");
			property.put("isindex", column.getTableIsIndex() + "");
			property.put("fetchType", column.getFetchType() == null ? "" : column.getFetchType().toString());
			// 排序字段
			property.put("orderBy", column.getColumnOrderBy());
			if (column.getTableIsIndex() != null && column.getTableIsIndex())
			{
				// Without a given name, the index becomes "IND_" plus current millis plus the
				// count of columns already processed, e.g. suffix "_2" on the third column.
				property.put("indexname", column.getTableIndexName() != null && column.getTableIndexName().length() > 0 ? column.getTableIndexName()
						: "IND_" + new Date().getTime() + "_" + properties.size());
				importClasses.add("org.hibernate.annotations.Index");
			}
			if (column.getTableColumnType().equals(EntityColumTypeEnum.FOREIGNKEY))
			{
				importClasses.add(column.getFieldTypeFullName());
			}
			else if (column.getTableColumnType().equals(EntityColumTypeEnum.ONETOMANY))
			{
				importClasses.add("java.util.Set");
				// A one-to-many field of type "Order" is declared as "Set<Order>" and imports both
				// java.util.Set and the element's full name.
				property.put("proType", "Set<" + column.getFieldType() + ">");
				importClasses.add(column.getFieldTypeFullName());
			}
			else
			{
				if (column.getTableColumnType().equals(EntityColumTypeEnum.COMMON))
				{
					// Common columns add an import only for BigDecimal or Date, matched
					// case-insensitively; String and similar need none.
					if (column.getFieldType().equalsIgnoreCase("Bigdecimal") || column.getFieldType().equalsIgnoreCase("Date"))
						importClasses.add(column.getFieldTypeFullName());
				}
				else if (column.getTableColumnType().equals(EntityColumTypeEnum.PRIMARY))
				{
					importClasses.add("org.hibernate.annotations.GenericGenerator");
				}
				else if (column.getTableColumnType().equals(EntityColumTypeEnum.BLOB) || column.getTableColumnType().equals(EntityColumTypeEnum.CLOB))
				{
					importClasses.add("org.hibernate.annotations.Type");
				}
				else if (column.getTableColumnType().equals(EntityColumTypeEnum.ENUM))
				{
					importClasses.add(column.getFieldTypeFullName());
				}
			}
			properties.add(property);
		}
		data.put("importclasses", importClasses);
		data.put("properties", properties);
		FileOutputStream fos = new FileOutputStream(entityFile);
		try
		{
			// The output stream writer uses the platform default charset; the stream is closed in
			// finally even if processing fails.
			template.process(data, new BufferedWriter(new OutputStreamWriter(fos)));
			fos.flush();
		}
		finally
		{
			fos.close();
		}
		return "success";
	}

	/**
	 * Deletes the node's column rows and flushes before FreemakerTool rebuilds them for the
	 * current principal; returns null.
	 */
	@Override
	public String createDataFromEntity(Map<String, String> paramMap) throws Exception
	{

		String pid = paramMap.get("pid");
		FreeMakerEntity entity = findEntityByID(FreeMakerEntity.class, pid);
		removeAllEntites(entity.getFields());
		updateFlush();
		FreemakerTool.createDbDataByEntity(entity, SecurityUtil.getPrincipal(), this);
		return null;
	}

	/**
	 * Column rows are removed first, then every node except root "0", and a flush precedes the
	 * full rebuild.
	 */
	@Override
	public String createDataByAllEntity(Map<String, String> paramMap) throws Exception
	{
		// 摧毀先前的數據
		getBussinessDao().removeAllEntites(findEntities(FreeMakerEntityColumn.class));
		String hql = "from FreeMakerEntity where id <> '0'";
		getBussinessDao().removeAllEntites(findResultsByHSQL(hql));
		updateFlush();
		FreemakerTool.createAllDbData(SecurityUtil.getPrincipal(), this);
		return null;
	}
}

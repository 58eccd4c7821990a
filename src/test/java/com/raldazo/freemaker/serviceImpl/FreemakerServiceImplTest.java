/*
 * Drives FreemakerService through its map-based calls and checks the results by parsing JSON and
 * by direct SQL in the same transaction. Nodes are built with saveEntity. Between writing and
 * asserting, each test calls clear, which flushes pending changes and empties the session, so
 * later reads come from the database and not from cached objects. params builds request maps, and
 * row, children and texts reduce results to strings that can be compared.
 */
package com.raldazo.freemaker.serviceImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.raldazo.business.service.BaseService;
import com.raldazo.freemaker.entity.FreeMakerEntity;
import com.raldazo.freemaker.enums.EntityTypeEnum;
import com.raldazo.freemaker.service.FreemakerService;
import com.raldazo.freemaker.tools.SampleEntity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Resource;

import org.hibernate.SessionFactory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.transaction.annotation.Transactional;

/**
 * The jobs of FreemakerService as the Spring context joins it; each test runs in a transaction
 * that is rolled back.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
@WebAppConfiguration
@Transactional
public class FreemakerServiceImplTest
{
	@Resource
	private FreemakerService freemakerService;

	@Resource
	private SessionFactory sessionFactory;

	@Resource
	private JdbcTemplate jdbcTemplate;

	@Test
	public void treeRootIsMadeOnFirstQueryAndUnknownParentFails() throws Exception
	{
		// Parent 0 names the root itself, which comes back as a one-element array whose node has
		// id 0 and text com.
		JSONArray tree = new JSONArray(freemakerService.saveOrQueryFreemakerEntities(params("parent", "0")));
		assertEquals(1, tree.length());
		assertEquals("0", tree.getJSONObject(0).getString("id"));
		assertEquals("com", tree.getJSONObject(0).getString("text"));
		assertEquals("icon-package", tree.getJSONObject(0).getString("iconCls"));
		try
		{
			// A parent id with no row is expected to throw an exception with a fixed message.
			freemakerService.saveOrQueryFreemakerEntities(params("parent", "nope"));
			fail();
		}
		catch (Exception e)
		{
			assertEquals("Not Found Report Entity is NULL", e.getMessage());
		}
	}

	@Test
	public void movingANodeShiftsItsSiblings() throws Exception
	{
		// p is at 0 and q at 1 among top-level nodes. Under p, a, b and c start at 0, 1 and 2.
		FreeMakerEntity p = node("p", EntityTypeEnum.PACKAGE, null, 0);
		FreeMakerEntity q = node("q", EntityTypeEnum.PACKAGE, null, 1);
		FreeMakerEntity a = node("a", EntityTypeEnum.ENTITY, p, 0);
		node("b", EntityTypeEnum.ENTITY, p, 1);
		FreeMakerEntity c = node("c", EntityTypeEnum.ENTITY, p, 2);
		// The flush makes the rows visible to the SQL position shift. The clear keeps stale cached
		// positions from answering the next query.
		clear();
		// Putting c before position 0 gives c:0, a:1, b:2. Adding a into q at 0 then leaves p as
		// c:0, b:1, so the old parent's gap is closed as well.
		freemakerService.updateFreemakerEntityPosition(params("id", c.getId(), "parent", p.getId(), "position", "0", "action", "before"));
		clear();
		assertEquals("[c:0, a:1, b:2]", children(p).toString());
		freemakerService.updateFreemakerEntityPosition(params("id", a.getId(), "parent", q.getId(), "position", "0", "action", "add"));
		clear();
		assertEquals("[c:0, b:1]", children(p).toString());
		assertEquals("[a:0]", children(q).toString());
	}

	@Test
	public void savingAColumnStoresItsValuesAndShiftsTheOwnersOtherColumns() throws Exception
	{
		FreeMakerEntity entity = node("x.Sample", EntityTypeEnum.ENTITY, null, 0);
		FreeMakerEntity other = node("x.Other", EntityTypeEnum.ENTITY, null, 1);
		clear();
		// An empty id asks for a new row. The flag keys are lower case with values 1 or 0, and the
		// stored row expects true or false.
		Map<String, String> column = params("id", "", "entity", entity.getId(), "fieldName", "title", "fieldType", "String",
				"fieldTypeFullName", "String", "tableColumnType", "COMMON", "tableColumnName", "TITLE", "tableColumnLength", "40",
				"tableisnotnull", "1", "tableisunique", "0", "tableisindex", "0", "position", "0", "action", "save");
		String first = freemakerService.saveEntityColumn(column);
		clear();
		// row drops null columns and CREATE_DATE, so only the values set here appear, sorted by
		// column name.
		assertEquals("{FIELD_NAME=title, FIELD_TYPE=String, FIELD_TYPE_FULL_NAME=String, ID=" + first + ", PARENT_ID=" + entity.getId()
				+ ", POSITION_=0, TABLE_COLUMN_LENGTH=40, TABLE_COLUMN_NAME=TITLE, TABLE_COLUMN_TYPE=COMMON, TABLE_IS_INDEX=false, "
				+ "TABLE_IS_NOTNULL=true, TABLE_IS_UNIQUE=false}", row(first).toString());
		// params(column, ...) copies the map and overrides one key. elsewhere goes to another
		// owner, and second takes position 0 under the same owner.
		String elsewhere = freemakerService.saveEntityColumn(params(column, "entity", other.getId()));
		String second = freemakerService.saveEntityColumn(params(column, "fieldName", "name"));
		clear();
		// Inserting second at 0 pushes first from 0 to 1. The column under the other owner stays
		// at 0, because the shift is limited to one PARENT_ID.
		assertEquals(0, row(second).get("POSITION_"));
		assertEquals(1, row(first).get("POSITION_"));
		assertEquals(0, row(elsewhere).get("POSITION_"));
		// an existing column is changed, and an empty value leaves its property as it is
		freemakerService.saveEntityColumn(params(column, "id", first, "tableColumnName", "CAPTION", "tableColumnLength", "", "position", "1"));
		clear();
		assertEquals("CAPTION", row(first).get("TABLE_COLUMN_NAME"));
		// Length keeps 40 despite the empty value. A count of two shows that the save carrying
		// first's id updated a row and added none.
		assertEquals(40, row(first).get("TABLE_COLUMN_LENGTH"));
		assertEquals(2, (int) jdbcTemplate.queryForObject("SELECT COUNT(*) FROM T_FREEMAKER_ENTITY_COLUMN WHERE PARENT_ID = ?",
				Integer.class, entity.getId()));
	}

	@Test
	public void scanningAllEntitiesBuildsTheTreeOnceAndReadingAClassReplacesItsColumns() throws Exception
	{
		// Queried first so that the root node exists before the scan.
		freemakerService.saveOrQueryFreemakerEntities(params("parent", "0"));
		freemakerService.createDataByAllEntity(params());
		clear();
		// texts flattens the tree to text[child, child] with the children sorted, so sibling order
		// cannot change the comparison.
		String tree = texts(new JSONArray(freemakerService.saveOrQueryFreemakerEntities(params("parent", "0"))).getJSONObject(0));
		// Each package level becomes its own node, named by the full package up to that level.
		// Three entity classes are found: User, FreeMakerEntity and FreeMakerEntityColumn.
		assertEquals("com[com.raldazo[com.raldazo.business[com.raldazo.business.entity[com.raldazo.business.entity.User]], "
				+ "com.raldazo.freemaker[com.raldazo.freemaker.entity[com.raldazo.freemaker.entity.FreeMakerEntity, "
				+ "com.raldazo.freemaker.entity.FreeMakerEntityColumn]]]]", tree);
		Map<String, Object> user = jdbcTemplate.queryForMap("SELECT ID, TABLE_NAME FROM T_FREEMAKER_ENTITY WHERE ENTITY_NAME = ?",
				"com.raldazo.business.entity.User");
		assertEquals("T_USER", user.get("TABLE_NAME"));
		// User's single id field is expected as one PRIMARY, not-null column named ID.
		assertEquals("[{FIELD_NAME=id, TABLE_COLUMN_TYPE=PRIMARY, TABLE_COLUMN_NAME=ID, TABLE_IS_NOTNULL=true}]",
				jdbcTemplate.queryForList("SELECT FIELD_NAME, TABLE_COLUMN_TYPE, TABLE_COLUMN_NAME, TABLE_IS_NOTNULL "
						+ "FROM T_FREEMAKER_ENTITY_COLUMN WHERE PARENT_ID = ?", user.get("ID")).toString());
		// A second scan must add nothing: the tree text stays the same and there are still three
		// ENTITY rows.
		freemakerService.createDataByAllEntity(params());
		clear();
		assertEquals(tree, texts(new JSONArray(freemakerService.saveOrQueryFreemakerEntities(params("parent", "0"))).getJSONObject(0)));
		assertEquals(3, (int) jdbcTemplate.queryForObject("SELECT COUNT(*) FROM T_FREEMAKER_ENTITY WHERE ENTITY_TYPE = 'ENTITY'", Integer.class));
	}

	@Test
	public void readingAClassGivesAColumnPerFieldWithTheRulesOfItsAnnotations() throws Exception
	{
		FreeMakerEntity sample = sample();
		// The column old is saved first. Its absence from the rows expected below shows that
		// reading the class replaces the owner's columns rather than adding to them.
		freemakerService.saveEntityColumn(params("id", "", "entity", sample.getId(), "fieldName", "old", "tableisnotnull", "0",
				"tableisunique", "0", "tableisindex", "0", "position", "0"));
		// pid names the node whose entityName, the SampleEntity class, is loaded and reflected.
		freemakerService.createDataFromEntity(params("pid", sample.getId()));
		clear();
		List<String> rows = new ArrayList<String>();
		// The three sizes are joined with '/' into one value, and rows are ordered by position.
		for (Map<String, Object> row : jdbcTemplate.queryForList("SELECT POSITION_, FIELD_NAME, FIELD_TYPE, FIELD_TYPE_FULL_NAME, "
				+ "TABLE_COLUMN_TYPE, TABLE_COLUMN_NAME, TABLE_IS_NOTNULL, TABLE_IS_UNIQUE, TABLE_COLUMN_LENGTH || '/' || "
				+ "TABLE_COLUMN_PRECISION || '/' || TABLE_COLUMN_SCALE, FETCH_TYPE, TABLE_IS_INDEX, TABLE_INDEX_NAME, COLUMN_ORDER_BY, "
				+ "TABLE_COLUMN_DESC FROM T_FREEMAKER_ENTITY_COLUMN WHERE PARENT_ID = ? ORDER BY POSITION_", sample.getId()))
			rows.add(row.values().toString());
		// Positions follow field order. Relations carry their mappedBy name and a fetch type, the
		// enum field gets ENUM with column TYPE_, and a byte array's full type name is [B.
		assertEquals(String.join("\n",
				"[0, id, String, String, PRIMARY, ID, true, true, null, null, null, null, null, null]",
				"[1, title, String, String, COMMON, TITLE, true, true, 40/0/0, null, true, IND_TITLE, null, Title]",
				"[2, amount, BigDecimal, java.math.BigDecimal, COMMON, AMOUNT, false, false, 255/12/2, null, null, null, null, null]",
				"[3, owner, User, com.raldazo.business.entity.User, FOREIGNKEY, OWNER_ID, true, false, null, LAZY, null, null, null, null]",
				"[4, columns, FreeMakerEntityColumn, com.raldazo.freemaker.entity.FreeMakerEntityColumn, ONETOMANY, sample, null, null, null, LAZY, null, null, position, null]",
				"[5, node, FreeMakerEntity, com.raldazo.freemaker.entity.FreeMakerEntity, ONETOONE, sample, null, null, null, EAGER, null, null, null, null]",
				"[6, type, EntityTypeEnum, com.raldazo.freemaker.enums.EntityTypeEnum, ENUM, TYPE_, false, false, 255/0/0, null, null, null, null, null]",
				"[7, body, String, String, CLOB, BODY, false, false, null, LAZY, null, null, null, null]",
				"[8, data, byte[], [B, BLOB, null, null, null, null, LAZY, null, null, null, null]",
				"[9, note, String, String, TRANSIENT, null, null, null, null, null, null, null, null, null]"), String.join("\n", rows));
		// A node whose name is no loadable class must make the read fail with
		// ClassNotFoundException.
		FreeMakerEntity unknown = node("com.raldazo.NoSuchClass", EntityTypeEnum.ENTITY, null, 0);
		clear();
		try
		{
			freemakerService.createDataFromEntity(params("pid", unknown.getId()));
			fail();
		}
		catch (ClassNotFoundException e)
		{
		}
	}

	@Test
	public void writingAnEntityFillsTheTemplateWithItsColumns() throws Exception
	{
		FreeMakerEntity sample = sample();
		freemakerService.createDataFromEntity(params("pid", sample.getId()));
		clear();
		// The path is target/generated-entities, then the node's source folder test, then the
		// package path. Deleting the file first makes the read below see only this run's output.
		File file = new File("target/generated-entities/test/com/raldazo/freemaker/tools/SampleEntity.java");
		file.delete();
		// success is the reply expected once the file is written.
		assertEquals("success", freemakerService.createEntity(params("pid", sample.getId())));
		String source = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		// Each fragment must appear verbatim, tabs and newlines included, so any change to the
		// template's layout fails this loop.
		for (String line : new String[] { "package com.raldazo.freemaker.tools;", "import java.math.BigDecimal;", "import java.util.Set;",
				"import org.hibernate.annotations.Index;", "@FieldName(name = \"Sample\")\n@Entity\n@Table(name = \"T_SAMPLE\")\npublic class SampleEntity",
				"\t@Id\n\t@GeneratedValue(generator = \"uuid\")\n\t@GenericGenerator(name = \"uuid\", strategy = \"uuid2\")\n"
						+ "\t@Column(name = \"ID\", nullable = false, unique = true)\n\tprivate String id;",
				"\t@FieldName(name = \"Title\")\n\t@Column(name = \"TITLE\", length = 40, nullable = false, unique = true)\n"
						+ "\t@Index(name = \"IND_TITLE\")\n\tprivate String title;",
				"\t@Column(name = \"AMOUNT\", length = 255, precision = 12, scale = 2)\n\tprivate BigDecimal amount;",
				"\t@ManyToOne(fetch = FetchType.LAZY)\n\t@JoinColumn(name = \"OWNER_ID\", nullable = false)\n\tprivate User owner;",
				"\t@OneToMany(fetch = FetchType.LAZY, mappedBy = \"sample\")\n\t@OrderBy(\"position\")\n\tprivate Set<FreeMakerEntityColumn> columns;",
				"\t@OneToOne(fetch = FetchType.EAGER, mappedBy = \"sample\")\n\tprivate FreeMakerEntity node;",
				"\t@Enumerated(EnumType.STRING)\n\t@Column(name = \"TYPE_\", length = 255)\n\tprivate EntityTypeEnum type;",
				"\t@Lob\n\t@Type(type = \"org.hibernate.type.StringClobType\")\n\t@Column(name = \"BODY\")\n\tprivate String body;",
				"\t@Lob\n\t@Type(type = \"org.hibernate.type.MaterializedBlobType\")\n\t@Column()\n\tprivate byte[] data;",
				"\t@Transient\n\tprivate String note;",
				"\tpublic Set<FreeMakerEntityColumn> getColumns()\n\t{\n\t\treturn columns;\n\t}",
				"\tpublic void setTitle(String title)\n\t{\n\t\tthis.title = title;\n\t}" })
			assertTrue(line, source.contains(line));
	}

	/**
	 * A package node with a SampleEntity node under it. The table name and description are set
	 * after the save, and clear flushes them as an update.
	 */
	private FreeMakerEntity sample() throws Exception
	{
		FreeMakerEntity tools = node("com.raldazo.freemaker.tools", EntityTypeEnum.PACKAGE, null, 0);
		FreeMakerEntity sample = node(SampleEntity.class.getName(), EntityTypeEnum.ENTITY, tools, 0);
		sample.setTableName("T_SAMPLE");
		sample.setTableDesc("Sample");
		clear();
		return sample;
	}

	/**
	 * Saves through the BaseService side of the service bean and leaves the id to the uuid
	 * generator. Every node gets source folder test, which createEntity puts into the output path.
	 */
	private FreeMakerEntity node(String name, EntityTypeEnum type, FreeMakerEntity parent, int position) throws Exception
	{
		FreeMakerEntity node = new FreeMakerEntity();
		node.setEntityName(name);
		node.setEntityType(type);
		node.setParent(parent);
		node.setPosition(position);
		node.setSourcefolderName("test");
		((BaseService) freemakerService).saveEntity(node);
		return node;
	}

	private void clear()
	{
		// Flushing must come before clearing, or unwritten changes would be dropped along with the
		// cached objects.
		sessionFactory.getCurrentSession().flush();
		sessionFactory.getCurrentSession().clear();
	}

	private Map<String, Object> row(String id)
	{
		// TreeMap sorts columns by name, so toString is stable. Removing null values leaves only
		// the columns that were set.
		Map<String, Object> row = new TreeMap<String, Object>(jdbcTemplate.queryForMap("SELECT * FROM T_FREEMAKER_ENTITY_COLUMN WHERE ID = ?", id));
		row.values().removeAll(Collections.singleton(null));
		row.remove("CREATE_DATE");
		return row;
	}

	private List<String> children(FreeMakerEntity parent) throws Exception
	{
		// The reply wraps the queried node, so its children sit under index 0. optJSONArray gives
		// null when there are none, which leaves the list empty.
		JSONArray children = new JSONArray(freemakerService.saveOrQueryFreemakerEntities(params("parent", parent.getId())))
				.getJSONObject(0).optJSONArray("children");
		List<String> texts = new ArrayList<String>();
		for (int i = 0; children != null && i < children.length(); i++)
			texts.add(children.getJSONObject(i).getString("text") + ":" + children.getJSONObject(i).getJSONObject("attributes").getInt("position"));
		return texts;
	}

	private String texts(JSONObject node)
	{
		JSONArray children = node.optJSONArray("children");
		// A leaf prints its text alone; a package holding classes A and B prints as pkg[pkg.A,
		// pkg.B].
		if (children == null)
			return node.getString("text");
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < children.length(); i++)
			texts.add(texts(children.getJSONObject(i)));
		Collections.sort(texts);
		return node.getString("text") + texts;
	}

	private static Map<String, String> params(String... keysAndValues)
	{
		return params(new HashMap<String, String>(), keysAndValues);
	}

	private static Map<String, String> params(Map<String, String> base, String... keysAndValues)
	{
		Map<String, String> params = new HashMap<String, String>(base);
		// Keys and values are read in pairs, so an odd count throws
		// ArrayIndexOutOfBoundsException. Later keys override earlier ones, and base is copied,
		// never changed.
		for (int i = 0; i < keysAndValues.length; i += 2)
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		return params;
	}
}

/*
 * Exercises JSONSerializer and the DAO classes without a server. A layout reply wrapped in "d"
 * becomes a DAOADTLayout, and a "d" array becomes a DAOInstanceData[]. A DAOInstanceData is
 * rebuilt from its own JSON through toJSONString and fromJSON, and a body that is not JSON yields
 * null.
 */
package renvolia.mobile.framework.serialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.json.me.JSONObject;
import org.junit.Test;

public class JSONSerializerTest
{
	/**
	 * Uses the short keys the server sends. The first static cell has CK explicitly null, the
	 * composite action has neither a composite id nor a condition key, and the second field
	 * carries a parent path in PA.
	 */
	private static final String LAYOUT = "{\"d\":{"
			+ "\"L\":{\"I\":12002367,\"N\":\"Home\",\"LT\":1,\"SL\":0,\"F\":0,\"IP\":0,\"MA\":\"20240101\","
			+ "\"SC\":[{\"O\":0,\"V\":1,\"CT\":2,\"CK\":null},{\"O\":1,\"V\":0,\"CT\":18}]},"
			+ "\"C\":[{\"C\":{\"I\":500,\"CT\":2,\"D\":0,\"LF\":0,\"PA\":0,\"S\":0,\"T\":0,\"N\":\"Profile\",\"W\":null,"
			+ "\"CA\":[{\"A\":12000751,\"N\":\"Save\",\"P\":2,\"S\":3}]},"
			+ "\"A\":[{\"I\":12000751,\"N\":\"Save\",\"T\":1,\"PD\":true,\"MO\":6,\"SU\":\"\",\"S\":\"\",\"M\":\"save\","
			+ "\"P\":\"\",\"IC\":null,\"ICT\":\"ic_check.png\",\"D\":null,\"E\":0,\"C\":0,\"O\":0,\"DA\":0}],"
			+ "\"M\":{\"OT\":23001,\"F\":[{\"I\":2300101,\"T\":10,\"OT\":23001},"
			+ "{\"I\":2300102,\"PA\":\"2300105\",\"T\":1,\"E\":true,\"V\":\"x\"}]}}]}}";

	@Test
	public void layoutResponseBecomesObjects() throws Exception
	{
		DAOADTLayout l = (DAOADTLayout) JSONSerializer.constructObjectFromWebResponse(LAYOUT, "DAOADTLayout");
		assertNotNull(l);
		assertEquals(12002367, l.Layout.Id);
		assertEquals("Home", l.Layout.Name);
		assertEquals("20240101", l.Layout.modifiedAt);
		assertEquals(2, l.Layout.StaticCells.length);
		assertEquals(1, l.Layout.StaticCells[0].Visible);
		assertNull(l.Layout.StaticCells[0].ConditionKey);
		assertEquals(18, l.Layout.StaticCells[1].CompositeType);
		assertEquals(1, l.Composites.length);

		DAOADTComposite c = l.Composites[0];
		assertEquals(500, c.Composite.Id);
		assertEquals(1, c.Composite.CompositeActions.length);
		assertEquals(12000751, c.Composite.CompositeActions[0].ActionId);
		// CompositeId is absent from the JSON and is taken from the enclosing composite, 500. The
		// missing condition key becomes "", while the static cell's explicit null stays null.
		assertEquals(500, c.Composite.CompositeActions[0].CompositeId);
		assertEquals("", c.Composite.CompositeActions[0].ConditionKey);
		assertEquals("Save", c.Actions[0].Name);

		DAOADTGroup g = (DAOADTGroup) c.Meta;
		assertEquals(23001, g.ObjectType);
		assertEquals(2, g.Fields.length);
		// UId is the field id alone, or PA and the id joined by a dot when PA is set:
		// 2300105.2300102.
		assertEquals("2300101", g.Fields[0].getUId());
		assertEquals("2300105.2300102", g.Fields[1].getUId());
		assertTrue(g.Fields[1].Editable);
		// webResponse keeps the inner object rather than the "d" wrapper, since L is read from it
		// directly.
		assertEquals(new JSONObject(l.webResponse).getJSONObject("L").getInt("I"), 12002367);
	}

	@Test
	public void instanceDataArrayBecomesDAOInstanceDataArray() throws Exception
	{
		String body = "{\"d\":[{\"RecordList\":[{\"DataList\":[{\"Id\":-1,\"Path\":\"ts\",\"Value\":\"42\"},"
				+ "{\"Id\":-1,\"Path\":\"type\",\"Value\":\"23001\"}]}]},"
				+ "{\"ObjectType\":23001,\"RecordList\":[]}]}";
		Object d = new JSONObject(body).opt("d");
		// The type name DAOIDM selects DAOInstanceData for every element, and the returned array
		// is itself typed DAOInstanceData[].
		Object[] a = JSONSerializer.constructArray((org.json.me.JSONArray) d, "DAOIDM");
		assertTrue(a instanceof DAOInstanceData[]);
		assertEquals(2, a.length);
		DAOInstanceData first = (DAOInstanceData) ((DAOInstanceData) a[0]).RecordList.elementAt(0);
		assertEquals("42", ((DAOPropertyData) first.DataList.elementAt(0)).Value);
		assertEquals("type", ((DAOPropertyData) first.DataList.elementAt(1)).Path);
		assertEquals(23001, ((DAOInstanceData) a[1]).ObjectType);
		assertEquals(0, ((DAOInstanceData) a[1]).RecordList.size());
	}

	@Test
	public void instanceDataRoundTrip() throws Exception
	{
		DAOInstanceData row = new DAOInstanceData();
		row.InstanceId = 7;
		row.DataList = new Vector();
		row.DataList.addElement(new DAOPropertyData(2300306, null, "imei"));
		// A null Path on the first property and a null Value on the second check that nulls come
		// back as null, not as empty text.
		row.DataList.addElement(new DAOPropertyData(2300304, "12", null));
		DAOInstanceData data = new DAOInstanceData();
		data.ObjectType = 23001;
		data.UseCtxTZ = true;
		data.RecordList = new Vector();
		data.RecordList.addElement(row);

		DAOInstanceData back = new DAOInstanceData();
		back.fromJSON(new JSONObject(data.toJSONString()));
		assertEquals(23001, back.ObjectType);
		assertTrue(back.UseCtxTZ);
		// The outer object was built without a DataList, and it stays null after the round trip.
		assertNull(back.DataList);
		DAOInstanceData r = (DAOInstanceData) back.RecordList.elementAt(0);
		assertEquals(7, r.InstanceId);
		DAOPropertyData p0 = (DAOPropertyData) r.DataList.elementAt(0);
		DAOPropertyData p1 = (DAOPropertyData) r.DataList.elementAt(1);
		assertEquals(2300306, p0.Id);
		assertNull(p0.Path);
		assertEquals("imei", p0.Value);
		assertEquals("12", p1.Path);
		assertNull(p1.Value);
	}

	@Test
	public void bodyThatIsNotJsonGivesNull()
	{
		// A body that is not JSON gives null rather than an exception.
		assertNull(JSONSerializer.constructObjectFromWebResponse("<html>Server Error</html>", "DAOADTLayout"));
	}
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import org.junit.Test;

/** The lazy XML reader the server replies go through. */
public class XmlParserTest {

  private static final String REPLY = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
      + "<!DOCTYPE isab-mc2>\n"
      + "<isab-mc2><top_region_reply transaction_id=\"ID7\">"
      + "<top_region top_region_type=\"country\" top_region_id=\"4\">"
      + "<name>Deutschland &amp; M&#252;nchen</name>"
      + "<boundingbox north_lat=\"1\" south_lat=\"-2\"/>"
      + "<unknown a=\"b\"><name>skipped</name></unknown>"
      + "</top_region></top_region_reply></isab-mc2>";

  private static final String ROOT = "isab-mc2";
  private static final String REPLY_TAG = "top_region_reply";
  private static final String REGION = "top_region";
  private static final String NAME = "name";
  private static final String BOX = "boundingbox";
  private static final String ID = "top_region_id";
  private static final String TYPE = "top_region_type";
  private static final String NORTH = "north_lat";

  private XmlParser open(String xml) throws Exception {
    XmlParser p = new XmlParser(new String[] {ROOT, REPLY_TAG, REGION, NAME, BOX},
        new String[] {ID, TYPE, NORTH});
    p.open(new StringReader(xml));
    return p;
  }

  @Test
  public void walksNestedElementsWithAttributesAndEntities() throws Exception {
    XmlParser p = open(REPLY);
    assertTrue(p.nextElement());
    assertEquals(ROOT, p.getName());
    assertTrue(p.nextElement());
    assertEquals(REPLY_TAG, p.getName());
    assertTrue(p.nextElement());
    assertEquals(REGION, p.getName());
    assertEquals("4", p.getValue(ID));
    assertEquals("country", p.getValue(TYPE));
    assertEquals(4, p.findValue(ID).parseDecimal());

    assertTrue(p.nextElement());
    assertEquals(NAME, p.getName());
    assertEquals("Deutschland & M\u00fcnchen", p.getText());

    // a self-closing element has no children and keeps its attributes
    assertTrue(p.next());
    assertEquals(BOX, p.getName());
    assertEquals("1", p.getValue(NORTH));
    assertFalse(p.nextElement());

    // an element whose name is not listed is reported with no name and can be skipped whole
    assertTrue(p.next());
    assertNull(p.getName());
    assertEquals(-1, p.getDepth());
    // leaving it ends the region's children; the parser climbs back out to the end
    assertFalse(p.next());
    assertFalse(p.next());
    assertFalse(p.next());
    assertFalse(p.next());
  }

  @Test
  public void attributeLookupIsByTheListedInstance() throws Exception {
    XmlParser p = open(REPLY);
    p.nextElement();
    p.nextElement();
    p.nextElement();
    // an equal string that is not the listed instance finds nothing
    assertNull(p.getValue(new String(ID)));
    assertEquals("4", p.getValue(ID));
  }

  @Test
  public void defaultElementReportsTextBetweenElements() throws Exception {
    XmlParser p = new XmlParser(new String[] {"p", "b"}, new String[0], "#text");
    p.open(new ByteArrayInputStream("<p>one <b>two</b></p>".getBytes("UTF-8")), "UTF-8");
    assertTrue(p.nextElement());
    assertTrue(p.nextElement());
    assertEquals("#text", p.getName());
    assertEquals(2, p.getDepth());
    assertEquals("one ", p.getText());
    assertTrue(p.next());
    assertEquals("b", p.getName());
    assertEquals("two", p.getText());
  }

  @Test
  public void deepNestingAndCdataEndingInABracketParse() throws Exception {
    StringBuffer xml = new StringBuffer("<r>");
    for (int i = 0; i < 20; i++) xml.append("<c>");
    for (int i = 0; i < 20; i++) xml.append("</c>");
    XmlParser p = new XmlParser(new String[] {"r", "c"}, new String[0]);
    p.open(new StringReader(xml.append("</r>").toString()));
    for (int i = 0; i <= 20; i++) assertTrue(p.nextElement());

    p = new XmlParser(new String[] {"x", "r", "c"}, new String[0]);
    p.open(new StringReader("<x><r><![CDATA[v]]]></r><c/></x>"));
    assertTrue(p.nextElement());
    assertTrue(p.nextElement());
    assertTrue(p.next());
    assertEquals("c", p.getName());
  }

  @Test(expected = IllegalStateException.class)
  public void readingOutsideAnElementFails() throws Exception {
    open(REPLY).getName();
  }
}

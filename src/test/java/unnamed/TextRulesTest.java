package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** Number parsing of reply values, URL encoding of request values and page links. */
public class TextRulesTest {

  private static TextBuffer buffer(String s) {
    TextBuffer tb = new TextBuffer(4);
    for (int i = 0; i < s.length(); i++) {
      tb.append(s.charAt(i));
    }
    return tb;
  }

  @Test
  public void replyNumbersParseSignedDecimalAndHex() {
    assertEquals(-1234, buffer("-1234").parseDecimal());
    assertEquals(0, buffer("0").parseDecimal());
    assertEquals(0x1f, buffer("1F").parseHex());
    assertTrue(buffer("true").isTrue());
    assertFalse(buffer("truer").isTrue());
    try {
      buffer("12a").parseDecimal();
      fail();
    } catch (NumberFormatException expected) {
      // a non-digit is refused
    }
    try {
      new TextBuffer(4).parseDecimal();
      fail();
    } catch (NumberFormatException expected) {
      // so is an empty value
    }
  }

  @Test
  public void trimAndCaseInsensitiveCompare() {
    assertEquals("a b", buffer("  a b \t").trim().toString());
    assertEquals(0, TextBuffer.compareIgnoreCase("M\u00fcnchen", "m\u00fcNCHEN"));
    assertTrue(TextBuffer.compareIgnoreCase("abc", "abd") < 0);
  }

  @Test
  public void urlEncodingIsPercentUtf8() {
    StringBuffer sb = new StringBuffer();
    UrlEncoder.encode("a b&\u00e9~\u20ac", sb);
    assertEquals("a%20b%26%C3%A9~%E2%82%AC", sb.toString());
  }

  @Test
  public void pageLinksResolveAgainstThePagesHost() {
    assertEquals("http://host/x", HttpUtil.resolveUrl("../x", "http://host/p.html"));
    assertEquals("https://s/x", HttpUtil.resolveUrl("https://s/x", "http://host/p.html"));
  }

  @Test
  public void onlyNonEmptyStringsAreWritten() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    assertFalse(UrlEncoder.writeNonEmpty("", out));
    assertFalse(UrlEncoder.writeNonEmpty(null, out));
    assertTrue(UrlEncoder.writeNonEmpty("x", out));
    assertEquals(3, bytes.size());
  }
}

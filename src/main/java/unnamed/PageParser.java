/*
 * Turns the tag stream of an XmlParser into a tree of display nodes under a given ListPanel.
 * Opening a container tag pushes the current node and makes a new node current; the matching close
 * pops the parent back and only then adds the finished node to it, so each container is filled
 * before it is attached. Leaf tags and text go straight to the current node through addNode, which
 * also lists visible prompts in NavigationHistory2. An open form is tracked so inputs and selects
 * register as its parameters.
 */
package unnamed;

import java.io.IOException;
import java.util.Stack;

import javax.microedition.lcdui.Font;

public final class PageParser
{
  private XmlParser tokenizer;

  /**
   * Receives the page title as its heading.
   */
  private ListPanel rootNode = null;

  /**
   * Set by finish and checked before each step of parseLoop.
   */
  private boolean finished;

  private boolean inTitle = false;

  /**
   * Parents of open containers; the constructor pushes the root first.
   */
  private Stack nodeStack = new Stack();

  private Group currentNode = null;

  /**
   * Open form, if any; closing a form clears it.
   */
  private UrlQuery currentForm;

  public PageParser()
  {
  }

  public PageParser(CountingReader reader, ListPanel context) throws IOException
  {
    this.tokenizer = new XmlParser(HtmlTags.TAG_NAMES,
            HtmlTags.ATTRIBUTE_NAMES, "PCDATA");
    this.tokenizer.open(reader);
    this.rootNode = context;
    // The root is both the current node and the bottom of the stack.
    this.currentNode = this.rootNode;
    this.nodeStack.push(this.currentNode);
  }

  private void parseLoop() throws IOException
  {
    // Alternates two phases: start tags are handled until getDepth reports -1, then end tags are
    // handled, and each next() call decides whether to go back to the start phase. Returns when
    // the tokenizer depth reaches 0 or finish has been called.
    boolean startPhase = true;
    while (!finished)
    {
      if (startPhase)
      {
        int tokenType;
        if ((tokenType = this.tokenizer.getDepth()) == -1)
        {
          startPhase = false;
          continue;
        }
        else
        {
          handleStartTag();
          startPhase = this.tokenizer.nextElement();
          continue;
        }
      } // end if

      // end tag phase
      int tokenType;
      if ((tokenType = this.tokenizer.getDepth()) != -1)
      {
        handleEndTag();
      }
      startPhase = this.tokenizer.next();

      if (this.tokenizer.depth == 0)
      {
        return; // EOF
      }
    }
  }

  private void handleEndTag()
  {
    int tokenType;
    if ((tokenType = this.tokenizer.getDepth()) == -1)
    {
      return;
    }
    // Each container close pops its parent, makes it current again and adds the finished node to
    // it.
    switch (tokenType)
    {
      // Only adds a rule to the current node; nothing was pushed for this tag.
      case 0:
        addNode(new NoDrawRule(this.currentNode));
        return;
      case 3:
        Group node = this.currentNode;
        this.currentNode = (Group) this.nodeStack.pop();
        addNode(node);
        if (tokenType != 3)
        {
          addNode(new NoDrawRule(this.currentNode));
        }
        return;
      case 4:
      case 5:
      // After these close, a rule follows the group in its parent.
      case 6:
      case 10:
        node = this.currentNode;
        this.currentNode = (Group) this.nodeStack.pop();
        addNode(node);
        if (tokenType != 3)
        {
          addNode(new NoDrawRule(this.currentNode));
        }
        return;
      case 7:
      case 8:
        node = this.currentNode;
        this.currentNode = (Group) this.nodeStack.pop();
        addNode(node);
        return;
      case 9:
        node = this.currentNode;
        this.currentNode = (Group) this.nodeStack.pop();
        addNode(node);
        addNode(new NoDrawRule(this.currentNode));
        return;
      case 11:
        node = this.currentNode;
        this.currentNode = (Group) this.nodeStack.pop();
        addNode(node);
        // The rule goes inside the form node, after the form is attached, and clearing currentForm
        // keeps later inputs from joining it.
        node.addChild(new NoDrawRule(node));
        this.currentForm = null;
        return;
      case 12:
        node = this.currentNode;
        this.currentNode = (Group) this.nodeStack.pop();
        addNode(node);
        return;
      case 13:
        node = this.currentNode;
        this.currentNode = (Group) this.nodeStack.pop();
        addNode(node);
        return;
      case 14:
      case 15:
        node = this.currentNode;
        this.currentNode = (Group) this.nodeStack.pop();
        addNode(node);
        return;
      case 16:
        // Text stops going to the root heading.
        this.inTitle = false;
        return;
      case 21:
      case 22:
        node = this.currentNode;
        this.currentNode = (Group) this.nodeStack.pop();
        addNode(node);
        return;
      case 23:
        node = this.currentNode;
        this.currentNode = (Group) this.nodeStack.pop();
        addNode(node);
        return;
      case 25:
        // Adds a separator; no container was pushed for it.
        addNode(new SeparatorItem(this.currentNode));
        return;
    }
  }

  private void handleStartTag() throws IllegalStateException, IOException
  {
    int tokenType;
    switch ((tokenType = this.tokenizer.getDepth()))
    {
      // A missing width or height attribute gives 0.
      case 1:
        String alt = this.tokenizer.getValue("alt");
        String src = this.tokenizer.getValue("src");
        int width = 0;
        TextBuffer widthValue = this.tokenizer.findValue("width");
        if (widthValue != null)
        {
          width = widthValue.parseDecimal();
        }
        int height = 0;
        TextBuffer heightValue = this.tokenizer.findValue("height");
        if (heightValue != null)
        {
          height = heightValue.parseDecimal();
        }
        addNode(new ImageLabel2(this.currentNode, alt, src, width, height));
        break;
      case 2:
        String name = this.tokenizer.getValue("name");
        String value = this.tokenizer.getValue("value");
        TextBuffer typeValue;
        // No type attribute means 0. The index picks the input built below: 0 a text label, 1 a
        // text label with mode 2, 2 a button tied to the current form, 3 a checkbox checked
        // whenever a checked attribute is present, 4 a text label built with false as last
        // argument.
        int type = (typeValue = this.tokenizer.findValue("type")) == null ? 0
                : typeValue.lastIndexOfAny(HtmlTags.INPUT_TYPES);
        Prompt input = null;
        switch (type)
        {
          case 0:
            input = new TextLabel(this.currentNode, name, value, 0);
            break;
          case 1:
            input = new TextLabel(this.currentNode, name, value, 2);
            break;
          case 2:
            input = new LabelButton(this.currentNode, this.currentForm, name,
                    value);
            break;
          case 3:
            boolean checked = tokenizer.getValue("checked") != null;
            input = new CheckBox(this.currentNode, name, checked);
            break;
          case 4:
            input = new TextLabel(this.currentNode, name, value, 0, false);
            break;
        }
        addNode(input);
        // Inside a form the input also becomes one of its parameters.
        if (this.currentForm != null)
        {
          this.currentForm.addParam(input);
        }
        break;
      case 3:
        String href = this.tokenizer.getValue("href");
        // Only a rel of _blank sets the new-window flag; without href a plain group opens instead.
        boolean newWindow = "_blank".equals(this.tokenizer.getValue("rel"));
        Group link;
        if (href != null)
        {
          link = new HighlightBoxes(this.currentNode, href, newWindow);
        }
        else
        {
          link = new Group(this.currentNode);
        }
        this.nodeStack.push(this.currentNode);
        this.currentNode = link;
        break;
      case 4:
      case 5:
      case 6:
      case 10:
        // These add a rule before the group, then fall through to the group code shared with cases
        // 21 and 22.
        addNode(new NoDrawRule(this.currentNode));
      case 21:
      case 22:
        Group group = new Group(this.currentNode);
        this.nodeStack.push(this.currentNode);
        this.currentNode = group;
        // 4 to 6 set bold fonts from large to small, with 5 and 6 also starting the group with a
        // rule; 21 and 22 add font styles 2 and 1; 10 sets no font.
        switch (tokenType)
        {
          case 4:
            this.currentNode.font =
                    HtmlTags.fontBoldLarge;
            break;
          case 5:
            this.currentNode.font =
                    HtmlTags.fontBoldMedium;
            addNode(new NoDrawRule(this.currentNode));
            break;
          case 6:
            this.currentNode.font =
                    HtmlTags.fontBoldSmall;
            addNode(new NoDrawRule(this.currentNode));
            break;
          case 21:
            this.currentNode.addFontStyle(2);
            break;
          case 22:
            this.currentNode.addFontStyle(1);
            break;
        }
        break;
      case 7:
      case 8:
        OffsetMapLayer layer = new OffsetMapLayer(this.currentNode);
        this.nodeStack.push(this.currentNode);
        this.currentNode = layer;
        break;
      case 9:
        MarkerItem marker = new MarkerItem(this.currentNode);
        this.nodeStack.push(this.currentNode);
        this.currentNode = marker;
        break;
      case 11:
        String action = this.tokenizer.getValue("action");
        String method = this.tokenizer.getValue("method");
        UrlQuery form = new UrlQuery(this.currentNode, action, method);
        this.currentForm = form;
        this.nodeStack.push(this.currentNode);
        this.currentNode = form;
        break;
      case 12:
        GridLayout grid = new GridLayout(this.currentNode);
        this.nodeStack.push(this.currentNode);
        this.currentNode = grid;
        break;
      case 13:
        ClippedLayer clipped = new ClippedLayer(this.currentNode);
        this.nodeStack.push(this.currentNode);
        this.currentNode = clipped;
        break;
      case 14:
        FontLabel fontLabel = new FontLabel(this.currentNode);
        this.nodeStack.push(this.currentNode);
        this.currentNode = fontLabel;
        break;
      case 15:
        LayoutItem layoutItem = new LayoutItem(this.currentNode);
        this.nodeStack.push(this.currentNode);
        this.currentNode = layoutItem;
        break;
      case 16:
        this.inTitle = true;
        break;
      case 20:
        // font attributes apply to the current node
        int face = HtmlTags.lookupValue(this.tokenizer.findValue("face"),
                HtmlTags.FONT_FACE_NAMES, HtmlTags.FONT_FACE_VALUES);
        int size = HtmlTags.lookupValue(this.tokenizer.findValue("size"),
                HtmlTags.FONT_SIZE_NAMES, HtmlTags.FONT_SIZE_VALUES);
        int fontStyle = HtmlTags.lookupValue(this.tokenizer.findValue("style"),
                HtmlTags.FONT_STYLE_NAMES, HtmlTags.FONT_STYLE_VALUES);
        // The font goes on the current node rather than a new node, so this tag has no close case.
        this.currentNode.font = Font.getFont(face, size, fontStyle);
        TextBuffer colorValue = this.tokenizer.findValue("color");
        int fontColor;
        // A color that does not parse (-1) leaves the node's color unchanged.
        if ((fontColor = HtmlTags.parseColor(colorValue)) != -1)
        {
          this.currentNode.color = fontColor;
        }
        break;
      case 23:
        name = this.tokenizer.getValue("name");
        // The select joins the form as soon as it opens; its option values and text arrive later
        // through addNode while it is current.
        SelectElement select = new SelectElement(this.currentNode, name);
        if (this.currentForm != null)
        {
          this.currentForm.addParam(select);
        }
        this.nodeStack.push(this.currentNode);
        this.currentNode = select;
        break;
      case 24:
        // An option adds its value string; SelectElement keeps strings as values and text blocks
        // as labels.
        addNode(this.tokenizer.getValue("value"));
        break;
      case 27:
        String text = this.tokenizer.getBuffer().trim().toString();
        if (text != null)
        {
          // Text inside the title replaces the root's heading and adds no node.
          if (this.inTitle)
          {
            this.rootNode.heading = text;
          }
          else
          {
            // Whitespace-only text still adds a node, as a single space.
            if (text.length() == 0)
            {
              text = " ";
            }
            addNode(new TextBlock(this.currentNode, text));
          }
        }
        break;
    } // end switch

    // inline style attribute of elements (not of text)
    if (tokenType != 27)
    {
      TextBuffer styleValue;
      // For a container tag this styles the node just opened; for a leaf tag such as an image or
      // input it styles the enclosing node.
      if ((styleValue = this.tokenizer.findValue("style")) != null)
      {
        applyStyle(styleValue);
      }
    }
  }

  private void applyStyle(TextBuffer style)
  {
    // The original range is restored at the end so the caller sees the whole buffer again.
    int start = style.start;
    int end = style.end;

    // walk the "property: value;" declarations
    int pos = style.start;
    // colon and semi are offsets from the start of the range searched, and pos tracks where the
    // current declaration starts: for a declaration like x:y; colon is 1, the value starts at pos
    // + 2, semi is 1 and the next declaration starts at pos + 4.
    int colon = style.indexOfChar(':');
    int semi;
    while (colon != -1)
    {
      int prop = style.skipAndSetEnd(0, colon).trim().lastIndexOfAny(
              HtmlTags.STYLE_PROPERTIES);
      // Parsing stops at the first property whose lookup gives -1.
      if (prop == -1) break;

      style.setRange(pos + colon + 1, end);
      semi = style.indexOfChar(';');
      // Without a semicolon the value runs to the end of the buffer.
      if (semi != -1)
      {
        style.skipAndSetEnd(0, semi);
      }
      TextBuffer value = style.trim();
      // 0 sets the font size, 1 and 2 add font styles, 3 and 4 both set the node's color when the
      // value parses.
      switch (prop)
      {
        case 0:
          int size = HtmlTags.lookupValue(value,
                  HtmlTags.FONT_SIZE_NAMES, HtmlTags.FONT_SIZE_VALUES);
          this.currentNode.setFontSize(size);
          break;
        case 1:
          this.currentNode.addFontStyle(1);
          break;
        case 2:
          this.currentNode.addFontStyle(2);
          break;
        case 3:
          int color;
          if ((color = HtmlTags.parseColor(value)) != -1)
          {
            this.currentNode.color = color;
          }
          break;
        case 4:
          int backgroundColor;
          if ((backgroundColor = HtmlTags.parseColor(value)) != -1)
            this.currentNode.color = backgroundColor;
          break;
      }

      style.setRange(pos + colon + 1 + semi + 1, end);
      pos = pos + colon + 1 + semi + 1;
      colon = style.indexOfChar(':');
    }
    style.setRange(start, end);
  }

  public final void finish()
  {
    // Only sets the flag; parseLoop sees it on its next iteration.
    this.finished = true;
  }

  public final void addNode(Object o)
  {
    // Each prompt is also pushed onto the NavigationHistory2 instance unless it is a TextLabel
    // whose visible flag is false.
    this.currentNode.addChild(o);

    boolean visible = true;
    if (o instanceof TextLabel)
    {
      visible = ((TextLabel) o).visible;
    }
    if (o instanceof Prompt && visible)
    {
      NavigationHistory2.getInstance().push((Prompt) o);
    }
  }

  public final void parse() throws IOException
  {
    // Does nothing when the stream has no first element.
    if (this.tokenizer.nextElement())
    {
      parseLoop();
    }
  }
}

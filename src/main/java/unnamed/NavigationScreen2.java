/*
 * Drives a location screen as a state machine held in state. The states are: 0, a main menu; 1, a
 * map view of the current item; 2 to 4, entry panels for street and number, an intersection, or
 * the route option; 5, a list of alternative results; and 6, an action menu for the chosen result.
 * Each state indexes labels and panels, and refresh shows the matching title and panel on the
 * single form. Command handlers change state, write into the shared BaseScreen.dataStore and hand
 * off to other screens through presenter, while getDisplayable reconciles state with dataStore
 * whenever the screen is shown again.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class NavigationScreen2 extends BaseScreen
  implements ItemCommandListener
{
  /**
   * Current step, 0 to 6; indexes labels and panels and selects the handler in commandAction2.
   */
  private int state = 0;

  /**
   * One title per state, read as labels[state] in refresh, so the order must follow the state
   * numbers.
   */
  private final String[] labels = { BaseScreen.controller.getText((short)152), BaseScreen.controller.getText((short)153), BaseScreen.controller.getText((short)154), BaseScreen.controller.getText((short)155), BaseScreen.controller.getText((short)156), BaseScreen.controller.getText((short)157), BaseScreen.controller.getText((short)158) };

  private LabelItem2 form;
  /**
   * One panel per state; slots 2, 3 and 4 hold the same container.
   */
  private final ListContainer[] panels;
  /**
   * Set once states 2 to 4 are reached, so returning to state 1 from them does not start another
   * map load; cleared back in state 0.
   */
  private boolean active = false;
  private TitledImageItem statusItem;
  private TitledImageItem locateItem;
  private TitledImageItem reviewItem;
  private TitledImageItem helpItem;
  /**
   * Same 73x73 size as the tile MapImageLoader requests.
   */
  private final Image mapImage = Image.createImage(73, 73);
  private final ImageLabel mapView = new ImageLabel(null, this.mapImage, 0, null);
  private final WrappedText infoLabel = new WrappedText(null, null, 0);
  private WrappedText addressItem;
  private WrappedText intersectionItem;
  private WrappedText contactItem;
  /**
   * Indexed by state - 2: street fields, intersection field, route option field.
   */
  private final ListContainer[] detailPanels = new ListContainer[3];
  /**
   * State to return to when the results list (state 5) is left or turns out empty; set just before
   * entering state 5.
   */
  private int returnState;
  private NumericInputField streetField;
  private NumericInputField numberField;
  private NumericInputField intersectionField;
  private WrappedText contactField;
  private LabelItem2 resultList;
  private WrappedText mapItem;
  private WrappedText favoriteItem;
  private WrappedText startItem;
  private WrappedText stopItem;
  private WrappedText shareItem;
  private WrappedText historyItem;

  public NavigationScreen2()
  {
    this.form = new LabelItem2(BaseScreen.controller.getText((short)159), Constants.menuStyle);
    this.form.addCommand(BaseScreen.cmdSecondary);
    this.form.setCommandListener(this);
    this.panels = new ListContainer[7];
    buildMainPanel();
    buildLocationPanel();
    buildRoutePanel();
    buildResultsPanel();
    buildMenuPanel();
  }

  /**
   * Applies the side effects of the current state, then shows its title and panel. State 1 loads
   * the map only while active is false, and states 2 to 4 swap in their detail panel.
   */
  private void refresh()
  {
    if (this.state == 0)
      this.active = false;
    if ((this.state == 1) && (!this.active))
      loadMap();
    if ((this.state >= 2) && (this.state <= 4))
    {
      this.active = true;
      showDetailPanel();
    }
    this.form.repaint();

    AudioEngine audio = AudioEngine.getInstance();

    // A zero timestamp means no fix yet, so the status title is left alone; a fix older than 60000
    // ms (one minute) gets text 303 instead of 160.
    if (audio.timestamp != 0L)
    {
      if (audio.timestamp < System.currentTimeMillis() - 60000L)
      {
        this.statusItem.title = BaseScreen.controller.getText((short)303);
      }
      else
        this.statusItem.title = BaseScreen.controller.getText((short)160);
    }
    this.form.setTitle(this.labels[this.state]);
    this.form.setBody(this.panels[this.state]);
    this.form.setItem(0, this.panels[this.state]);
  }

  private TitledImageItem createImageItem(Image icon, String title)
  {
    TitledImageItem item = new TitledImageItem(icon, title, Constants.menuItemStyle);
    attachItem(item);

    return item;
  }

  private WrappedText createTextItem(String primary, String secondary)
  {
    ActionItem text = new ActionItem(primary, secondary, Constants.favoriteStyle);
    attachItem(text);

    return text;
  }

  /**
   * Shared setup for every menu entry: item commands go to commandAction2 through this listener,
   * and cmdCopy becomes the default command.
   */
  private void attachItem(Item item)
  {
    item.commandListener = this;
    item.options = 2;
    item.setDefaultCommand(BaseScreen.cmdCopy);
  }

  private void buildMainPanel()
  {
    ListContainer panel = new ListContainer(false, Constants.sectionStyle);

    this.statusItem = createImageItem(BaseScreen.controller.getIconImage(7), BaseScreen.controller.getText((short)160));
    panel.addItem(this.statusItem);
    this.locateItem = createImageItem(BaseScreen.controller.getIconImage(0), BaseScreen.controller.getText((short)161));
    panel.addItem(this.locateItem);
    this.reviewItem = createImageItem(BaseScreen.controller.getIconImage(1), BaseScreen.controller.getText((short)162));
    panel.addItem(this.reviewItem);
    this.helpItem = createImageItem(BaseScreen.controller.getIconImage(3), BaseScreen.controller.getText((short)163));
    panel.addItem(this.helpItem);
    this.panels[0] = panel;
  }

  /**
   * With a fix, the status entry turns the last AudioEngine position into a ScoreRecord, sets it
   * as currentItem and moves to state 1. The other entries clear currentItem, set state 1 and open
   * another screen; getDisplayable drops back to state 0 if nothing set a currentItem meanwhile.
   */
  private void handleMainSelection(Item selected)
  {
    if (selected == this.statusItem)
    {
      AudioEngine audio = AudioEngine.getInstance();

      if (audio.timestamp != 0L)
      {
        String title;
        // an older fix also shows when it was taken
        if (audio.timestamp < System.currentTimeMillis() - 60000L)
        {
          StringBuffer buf = new StringBuffer(30);
          buf.append(BaseScreen.controller.getText((short)147));
          buf.append('\n');
          GeoFormat.appendDateTime(audio.timestamp, buf);
          title = buf.toString();
        }
        else
        {
          title = BaseScreen.controller.getText((short)147);
        }

        ScoreRecord entry = new ScoreRecord(title, BaseScreen.controller.getText((short)147), audio.latDecimal, audio.lonDecimal, audio.course);

        BaseScreen.dataStore.currentItem = entry;
        this.state = 1;
      }
      else
      {
        // No fix: alert about a backend that is not ready first, then about one that is not
        // audible; state stays 0 in both cases.
        if (!audio.isReady())
        {
          BaseScreen.presenter.showAlert(BaseScreen.controller.getText((short)143), BaseScreen.controller.getText((short)144), 3);

          return;
        }

        if (!audio.isAudible())
        {
          BaseScreen.presenter.showAlert(BaseScreen.controller.getText((short)145), BaseScreen.controller.getText((short)146)); return;
        }
      }
    }
    else if (selected == this.locateItem)
    {
      this.state = 1;
      BaseScreen.dataStore.currentItem = null;
      // Raised for the screen being opened; getDisplayable clears it when this screen returns.
      BaseScreen.dataStore.awaitingEnd = true;
      BaseScreen.presenter.showScreen(8, true);
    }
    else if (selected == this.reviewItem)
    {
      this.state = 1;
      BaseScreen.dataStore.currentItem = null;
            BaseScreen.presenter.showScreen(1, true);
    }
    else if (selected == this.helpItem)
    {
      this.state = 1;
      BaseScreen.dataStore.currentItem = null;
      BaseScreen.dataStore.awaitingEnd = true;
      BaseScreen.presenter.showScreen(2, true);
    }

    // Runs even when no entry matched; in state 1 it starts the map load for the new currentItem.
    refresh();
  }

  /**
   * State 1 panel: a group with the map image and title label, above three entries leading to
   * states 2, 3 and 4.
   */
  private void buildLocationPanel()
  {
    ListContainer panel = new ListContainer(false);
    ListContainer menu = new ListContainer(false, Constants.sectionStyle);

    ListContainer group = new ListContainer(false, Constants.equalStyle);

    group.options = 0;
    // The same mapView and infoLabel are also added to the route panel, so the loaded map stays on
    // screen in states 2 to 4.
    group.addItem(this.mapView);
    group.addItem(this.infoLabel);
    panel.addItem(group);

    this.addressItem = createTextItem(BaseScreen.controller.getText((short)165), "");
    menu.addItem(this.addressItem);
    this.intersectionItem = createTextItem(BaseScreen.controller.getText((short)168), "");
    menu.addItem(this.intersectionItem);
    this.contactItem = createTextItem(BaseScreen.controller.getText((short)31), "");
    menu.addItem(this.contactItem);
    panel.addItem(menu);
    this.panels[1] = panel;
  }

  private void handleLocationSelection(Item selected)
  {
    this.returnState = this.state;
    if (selected == this.addressItem) {
      this.state = 2;
    }
    else if (selected == this.intersectionItem) {
      this.state = 3;
    }
    else if (selected == this.contactItem) {
      this.state = 4;
    }
    refresh();
  }

  /**
   * Builds the one panel shared by states 2 to 4: item 0 is the map group and item 1 the detail
   * panel, starting with detailPanels[0]. cmdDelete on this panel submits the entered location in
   * commandAction.
   */
  private void buildRoutePanel()
  {
    ListContainer panel = new ListContainer(false);
    ListContainer group = new ListContainer(false, Constants.equalStyle);

    group.options = 0;
    group.addItem(this.mapView);
    group.addItem(this.infoLabel);
    panel.addItem(group);
    // states 2 to 4 share one panel whose detail part is swapped
    this.panels[3] = panel;
    this.panels[4] = panel;
    this.panels[2] = panel;
    // The detail panels must exist before detailPanels[0] is added below; each builder fills its
    // own fixed slot, so their order among themselves does not matter.
    buildStartFields();
    buildContactFields();
    buildIntersectionFields();
    panel.addItem(this.detailPanels[0]);
    panel.addCommand(BaseScreen.cmdDelete);
  }

  /**
   * In state 4 only the route option field reacts, opening screen 11; other items are ignored.
   */
  private void handleContactSelection(Item selected)
  {
    if (selected == this.contactField)
      BaseScreen.presenter.showScreen(11, true);
  }

  /**
   * Detail panel for state 2. commandAction stores the street and number inputs with setTitle and
   * setSubtitle, and getDisplayable reloads them from dataStore.title and subtitle.
   */
  private void buildStartFields()
  {
    ListContainer panel = new ListContainer(false, Constants.sectionStyle);
    WrappedText streetLabel = new WrappedText(null, BaseScreen.controller.getText((short)165), Resources.boldLabelStyle);
    WrappedText numberLabel = new WrappedText(null, BaseScreen.controller.getText((short)166), Constants.normalLabelStyle);

    this.streetField = new NumericInputField(null, null, 255, 524288, Constants.inputStyle);
    this.numberField = new NumericInputField(null, null, 10, 2, Constants.inputStyle);
    panel.addItem(streetLabel);
    panel.addItem(numberLabel);
    panel.addItem(this.streetField);
    panel.addItem(this.numberField);

    this.detailPanels[0] = panel;
  }

  /**
   * Detail panel for state 3; its input is stored with setAddress and reloaded from
   * dataStore.address.
   */
  private void buildIntersectionFields()
  {
    ListContainer panel = new ListContainer(false, Constants.sectionStyle);
    WrappedText fieldLabel = new WrappedText(null, BaseScreen.controller.getText((short)168), Resources.boldLabelStyle);

    this.intersectionField = new NumericInputField(null, null, 255, 524288, Constants.inputStyle);
    panel.addItem(fieldLabel);
    panel.addItem(this.intersectionField);

    this.detailPanels[1] = panel;
  }

  /**
   * Detail panel for state 4: a text item that getDisplayable fills with the route option's key.
   * cmdCopy, set by attachItem, is removed from it again.
   */
  private void buildContactFields()
  {
    ListContainer panel = new ListContainer(false, Constants.sectionStyle);
    WrappedText contactLabel = new WrappedText(null, BaseScreen.controller.getText((short)31), Resources.boldLabelStyle);

    this.contactField = createTextItem(null, null);
    this.contactField.removeCommand(BaseScreen.cmdCopy);
    panel.addItem(contactLabel);
    panel.addItem(this.contactField);

    this.detailPanels[2] = panel;
  }

  /**
   * Starts a MapImageLoader thread for currentItem and shows the item's title at once. The loader
   * later replaces mapView's image. With no currentItem, only the message is shown.
   */
  private void loadMap()
  {
    ListItem entry = BaseScreen.dataStore.currentItem;

    BaseScreen.showMessage(" ");
    if (entry != null)
    {
      new Thread(new MapImageLoader(this, entry)).start();
      this.infoLabel.setText3(entry.getTitle());
    }
  }

  /**
   * Maps state 2, 3, 4 to detailPanels 0, 1, 2; e.g. state 3 gives route 1, the intersection
   * field. Any other value falls back to 0.
   */
  private void showDetailPanel()
  {
    int route = this.state - 2;

    if ((route > 2) || (route < 0))
      route = 0;
    // Removing item 1 before adding keeps the shared panel at two items, with the map group first.
    this.panels[2].removeItem(1);
    this.panels[2].addItem(this.detailPanels[route]);
  }

  /**
   * State 5 is shown through resultList, a separate list whose SELECT_COMMAND and back command
   * both reach commandAction; panels[5] only holds a placeholder for refresh.
   */
  private void buildResultsPanel()
  {
    this.resultList = new LabelItem2(BaseScreen.controller.getText((short)131), Constants.menuStyle);
    this.resultList.addCommand(BaseScreen.cmdSecondary);
    this.resultList.setDefaultCommand(List.SELECT_COMMAND);
    this.resultList.setCommandListener(this);

    ListContainer panel = new ListContainer(false);
    Item textItem = createTextItem(null, null);

    panel.addItem(textItem);
    this.panels[5] = panel;
  }

  /**
   * Rebuilds resultList with one row per alternative in currentRequest, in the order getAltValues
   * returns them. commandAction relies on that order to map the selected row back to its entry.
   * Needs currentRequest and currentItem to be non-null.
   */
  private void fillResults()
  {
    this.resultList.clear();

    Element altRoutes = BaseScreen.dataStore.currentRequest;
    int altCount = altRoutes.getAltEndIndex();
    int baseLon = BaseScreen.dataStore.currentItem.getStart();
    int baseLat = BaseScreen.dataStore.currentItem.getEnd();
    float dist = 0.0F;
    StringBuffer buf = new StringBuffer();
    LocatedItem[] geo = altRoutes.getAltValues(0, altCount - 1);

    for (int i = 0; i < geo.length; i++)
    {
      // Start is passed as longitude and end as latitude, as in MapImageLoader. The float distance
      // is truncated to int and formatted according to dataStore.level.
      float distance = GeoFormat.scaledDistance(baseLon, baseLat, geo[i].getStart(), geo[i].getEnd());

      buf.setLength(0);
      buf.append(geo[i].getSubtitle());
      buf.append(", ");
      GeoFormat.appendDistance(BaseScreen.dataStore.level, (int)distance, buf);
      WrappedText row = new WrappedText(null, buf.toString(), Constants.favoriteStyle);
      row.options = 3;
      this.resultList.addItem(row);
    }
  }

  /**
   * State 6 actions on dataStore.selectedItem, handled in handleResultSelection.
   */
  private void buildMenuPanel()
  {
    ListContainer panel = new ListContainer(false, Constants.sectionStyle);

    this.mapItem = createTextItem(BaseScreen.controller.getText((short)135), BaseScreen.controller.getText((short)171));
    panel.addItem(this.mapItem);
    this.favoriteItem = createTextItem(BaseScreen.controller.getText((short)137), BaseScreen.controller.getText((short)172));
    panel.addItem(this.favoriteItem);
    this.startItem = createTextItem(BaseScreen.controller.getText((short)133), BaseScreen.controller.getText((short)173));
    panel.addItem(this.startItem);
    this.stopItem = createTextItem(BaseScreen.controller.getText((short)134), BaseScreen.controller.getText((short)174));
    panel.addItem(this.stopItem);
    this.shareItem = createTextItem(BaseScreen.controller.getText((short)119), BaseScreen.controller.getText((short)175));
    panel.addItem(this.shareItem);
    this.historyItem = createTextItem(BaseScreen.controller.getText((short)132), BaseScreen.controller.getText((short)176));
    panel.addItem(this.historyItem);

    this.panels[6] = panel;
  }

  private void handleResultSelection(Item selected)
  {
    LocatedItem entry = BaseScreen.dataStore.selectedItem;

    if (selected == this.mapItem) {
      // End goes before start, the same latitude-then-longitude order used for these items
      // elsewhere.
      BaseScreen.dataStore.core.setViewport(entry.getEnd(), entry.getStart(), 2, true);
      BaseScreen.presenter.showScreen(2, true);
    }
    else if (selected == this.favoriteItem) {
      // A MapEntry without a label first goes through screen 14 with request type 9; other entries
      // go straight to screen 15.
      if (((entry instanceof MapEntry)) && 
        (((MapEntry)entry).label == null)) {
        BaseScreen.dataStore.awaitingEnd = true;
        BaseScreen.dataStore.requestType = 9;
        BaseScreen.presenter.showScreen(14, true); return;
      }

      BaseScreen.presenter.showScreen(15, true);
    }
    else if (selected == this.startItem) {
      // Sets a route from the item being viewed to the chosen result.
      BaseScreen.dataStore.setStartPoint(BaseScreen.dataStore.currentItem);
      BaseScreen.dataStore.setEndPoint(entry);
      BaseScreen.presenter.showScreen(3, false);
    }
    else if (selected == this.stopItem) {
      BaseScreen.dataStore.setStartPoint(entry);
      BaseScreen.presenter.showScreen(3, false);
    }
    else if (selected == this.shareItem) {
      // Replaces currentItem with the chosen result, so screen 6 works on it.
      BaseScreen.dataStore.currentItem = entry;
      BaseScreen.presenter.showScreen(6, true);
    }
    else if (selected == this.historyItem) {
            BaseScreen.dataStore.requestType = 5;
      BaseScreen.presenter.showScreen(25, true);
    }
  }

  /**
   * Display mode 0 is accepted only with a pendingRequest; otherwise screen 20 is shown instead
   * and false returned. In mode 0 the audio backend is also started if not ready, and every other
   * mode is accepted.
   */
  public final boolean accepts(int displayMode)
  {
    if (displayMode == 0)
    {
      if (BaseScreen.dataStore.pendingRequest == null)
      {
        BaseScreen.presenter.showScreen(20, true);

        return false;
      }

      AudioEngine audio = AudioEngine.getInstance();
      if (!audio.isReady())
      {
        audio.startBackend();
      }
    }
    return true;
  }

  /**
   * Mode 0 also resets to the main menu. The stored mode is where back goes from state 0, and 14
   * is stored as 0: setMode(14) leaves state unchanged, but backing out later calls showScreen(0,
   * false).
   */
  public final void setMode(int viewID)
  {
    if (viewID == 0)
      this.state = 0;
    if (viewID == 14)
      viewID = 0;
    this.mode = viewID;
  }

  public final Displayable getDisplayable()
  {
    BaseScreen.dataStore.awaitingEnd = false;

    // State 1 needs a currentItem, and state 5 shows resultList only when the last request
    // produced at least one alternative, otherwise falling back to returnState. Every path that
    // reaches the form reloads the entry fields from dataStore.
    switch (this.state)
    {
    case 1:
      if (BaseScreen.dataStore.currentItem == null)
        this.state = 0;
      break;
    case 5:
      if (BaseScreen.dataStore.currentRequest.getAltEndIndex() > 0) {
        fillResults();

        return this.resultList;
      }
      this.state = this.returnState;
    }

    this.streetField.setText5(BaseScreen.dataStore.title);
    this.numberField.setText5(BaseScreen.dataStore.subtitle);
    this.intersectionField.setText5(BaseScreen.dataStore.address);
    this.contactField.setText3(BaseScreen.dataStore.getRouteOption().key);
    refresh();

    return this.form;
  }

  /**
   * cmdSecondary steps back through the states, cmdDelete submits the entry of states 2 to 4, and
   * SELECT_COMMAND picks a row from resultList.
   */
  public final void commandAction(Command command, Displayable displayable)
  {
    if (command == BaseScreen.cmdSecondary)
    {
      // Back mapping: 5 goes to returnState, 6 to 5, 2 to 4 go to 1, and 1 to 0; leaving 5 or 6
      // also shows screen 17.
      if (this.state > 0) {
        switch (this.state) {
        case 5:
          this.state = this.returnState;
          BaseScreen.presenter.showScreen(17, false);
          break;
        case 6:
          this.state = 5;
          BaseScreen.presenter.showScreen(17, false);
          break;
        case 2:
        case 3:
        case 4:
          this.state = 1;
          break;
        default:
          this.state -= 1;
        }
        refresh();

        return;
      }
      // Back from the main menu drops currentItem and leaves for the screen stored by setMode.
      this.state = 0;
      BaseScreen.dataStore.currentItem = null;
      BaseScreen.presenter.showScreen(this.mode, false);
    }
    else
    {
      int selected;
      // Stores the current detail state's fields in dataStore together with a location string.
      // E.g. street "Main" and number "5" give "Main 5"; state 4 uses the route option's label.
      if (command == BaseScreen.cmdDelete) {
        switch (this.state) {
        case 2:
          BaseScreen.dataStore.setTitle(this.streetField.getText().trim());
          BaseScreen.dataStore.setSubtitle(this.numberField.getText().trim());

          BaseScreen.dataStore.location = (this.streetField.getText().trim() + " " + this.numberField.getText().trim());

          break;
        case 3:
          BaseScreen.dataStore.setAddress(this.intersectionField.getText().trim());

          BaseScreen.dataStore.location = this.intersectionField.getText().trim();

          break;
        case 4:
          BaseScreen.dataStore.location = BaseScreen.dataStore.getRouteOption().label;
        }

        // Only a non-null request from buildLocationRequest moves to state 5 and opens screen 14
        // with request type 10; getDisplayable then shows the results or returns to returnState.
        if (BaseScreen.dataStore.buildLocationRequest() != null) {
          this.returnState = this.state;
          this.state = 5;
          BaseScreen.dataStore.requestType = 10;
          BaseScreen.presenter.showScreen(14, true);
        }
        else {
          BaseScreen.presenter.showAlert(BaseScreen.controller.getText((short)74), BaseScreen.controller.getText((short)22));
        }
      }
      else if (command == List.SELECT_COMMAND)
      {
        Element rec = BaseScreen.dataStore.currentRequest;
        int recIndex = rec.getAltEndIndex();

        // Rows were added in getAltValues order, so the selected index picks the same entry.
        selected = this.resultList.getSelectedIndex();
        LocatedItem[] subRecords = rec.getAltValues(0, recIndex - 1);

        BaseScreen.dataStore.selectedItem = subRecords[selected];
        this.state = 6;
        BaseScreen.presenter.showScreen(17, false);
      }
    }
  }

  public final void commandAction2(Command command, Item selected)
  {
    // In state 4 the case falls through into the empty 2 and 3 cases; states 2, 3 and 5 take no
    // item commands here.
    switch (this.state) {
    case 0:
      handleMainSelection(selected);
      break;
    case 1:
      handleLocationSelection(selected);
      break;
    case 6:
      handleResultSelection(selected);
      break;
    case 4:
      handleContactSelection(selected);
    case 2:
    case 3:
    }
  }

  public final void onShow()
  {
    this.form.repaint();
  }

  /**
   * Static accessors MapImageLoader uses to update mapView and repaint form from its own thread.
   */
  public static final ImageLabel getMapView(NavigationScreen2 screen)
  {
    return screen.mapView;
  }

  public static final LabelItem2 getForm(NavigationScreen2 screen)
  {
    return screen.form;
  }
}

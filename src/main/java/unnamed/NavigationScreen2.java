package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class NavigationScreen2 extends BaseScreen
  implements ItemCommandListener
{
  private int state = 0;

  private final String[] labels = { BaseScreen.localizer.getText((short)152), BaseScreen.localizer.getText((short)153), BaseScreen.localizer.getText((short)154), BaseScreen.localizer.getText((short)155), BaseScreen.localizer.getText((short)156), BaseScreen.localizer.getText((short)157), BaseScreen.localizer.getText((short)158) };

  private LabelItem2 form;
  private final ListContainer[] panels;
  private boolean active = false;
  private TitledImageItem statusItem;
  private TitledImageItem locateItem;
  private TitledImageItem reviewItem;
  private TitledImageItem helpItem;
  private final Image mapImage = Image.createImage(73, 73);
  private final ImageLabel mapView = new ImageLabel(null, this.mapImage, 0, null);
  private final WrappedText infoLabel = new WrappedText(null, null, 0);
  private WrappedText addressItem;
  private WrappedText intersectionItem;
  private WrappedText contactItem;
  private final ListContainer[] detailPanels = new ListContainer[3];
  private int returnState;
  private NumericInputField streetField;
  private NumericInputField numberField;
  private NumericInputField intersectionField;
  private WrappedText contactField;
  private MenuScreen2 resultList;
  private WrappedText mapItem;
  private WrappedText favoriteItem;
  private WrappedText startItem;
  private WrappedText stopItem;
  private WrappedText shareItem;
  private WrappedText historyItem;

  public NavigationScreen2()
  {
    this.form = new LabelItem2(BaseScreen.localizer.getText((short)159), Constants.FORM_STYLE);
    this.form.addCommand(BaseScreen.cmdSecondary);
    this.form.setCommandListener(this);
    this.panels = new ListContainer[7];
    buildMainPanel();
    buildLocationPanel();
    buildRoutePanel();
    buildResultsPanel();
    buildMenuPanel();
    this.form.setNavigator((NavigationBar)null);
    this.form.setNavigator(this.navigationBar);
  }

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
    this.form.invalidate();

    AudioEngine audio = AudioEngine.getInstance();

    if (audio.timestamp != 0L)
    {
      if (audio.timestamp < System.currentTimeMillis() - 60000L)
      {
        this.statusItem.title = BaseScreen.localizer.getText((short)303);
      }
      else
        this.statusItem.title = BaseScreen.localizer.getText((short)160);
    }
    this.form.setTitle(this.labels[this.state]);
    this.form.setBody(this.panels[this.state]);
    this.form.setItem(this.panels[this.state]);
  }

  private TitledImageItem createImageItem(Image icon, String title)
  {
    TitledImageItem item = new TitledImageItem(icon, title, Constants.ICON_ITEM_STYLE);
    attachItem(item);

    return item;
  }

  private WrappedText createTextItem(String primary, String secondary)
  {
    ActionItem text = new ActionItem(primary, secondary, Constants.ACTION_ITEM_STYLE);
    attachItem(text);

    return text;
  }

  private void attachItem(Item item)
  {
    item.commandListener = this;
    item.options = 2;
    item.setDefaultCommand(BaseScreen.cmdCopy);
  }

  private void buildMainPanel()
  {
    ListContainer panel = new ListContainer(false, Constants.MAIN_PANEL_STYLE);

    this.statusItem = createImageItem(BaseScreen.localizer.getIcon(7), BaseScreen.localizer.getText((short)160));
    panel.addItem(this.statusItem);
    this.locateItem = createImageItem(BaseScreen.localizer.getIcon(0), BaseScreen.localizer.getText((short)161));
    panel.addItem(this.locateItem);
    this.reviewItem = createImageItem(BaseScreen.localizer.getIcon(1), BaseScreen.localizer.getText((short)162));
    panel.addItem(this.reviewItem);
    this.helpItem = createImageItem(BaseScreen.localizer.getIcon(3), BaseScreen.localizer.getText((short)163));
    panel.addItem(this.helpItem);
    this.panels[0] = panel;
  }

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
          buf.append(BaseScreen.localizer.getText((short)147));
          buf.append('\n');
          CoordinateUtil.appendTimestamp(audio.timestamp, buf);
          title = buf.toString();
        }
        else
        {
          title = BaseScreen.localizer.getText((short)147);
        }

        ScoreRecord entry = new ScoreRecord(title, BaseScreen.localizer.getText((short)147), audio.latDecimal, audio.lonDecimal, audio.course);

        BaseScreen.dataStore.currentItem = entry;
        this.state = 1;
      }
      else
      {
        if (!audio.isReady())
        {
          this.navigator.showAlert(BaseScreen.localizer.getText((short)143), BaseScreen.localizer.getText((short)144), 3);

          return;
        }

        if (!audio.isAudible())
        {
          this.navigator.showError(BaseScreen.localizer.getText((short)145), BaseScreen.localizer.getText((short)146)); return;
        }
      }
    }
    else if (selected == this.locateItem)
    {
      this.state = 1;
      BaseScreen.dataStore.currentItem = null;
      BaseScreen.dataStore.resetRequested = true;
      this.navigator.showView(8, true);
    }
    else if (selected == this.reviewItem)
    {
      this.state = 1;
      BaseScreen.dataStore.currentItem = null;
      BaseScreen.dataStore.pendingKind = 17;
      this.navigator.showView(1, true);
    }
    else if (selected == this.helpItem)
    {
      this.state = 1;
      BaseScreen.dataStore.currentItem = null;
      BaseScreen.dataStore.resetRequested = true;
      this.navigator.showView(2, true);
    }

    refresh();
  }

  private void buildLocationPanel()
  {
    ListContainer panel = new ListContainer(false);
    ListContainer menu = new ListContainer(false, Constants.MENU_PANEL_STYLE);

    ListContainer group = new ListContainer(false, Constants.MAP_GROUP_STYLE);

    group.options = 0;
    group.addItem(this.mapView);
    group.addItem(this.infoLabel);
    panel.addItem(group);

    this.addressItem = createTextItem(BaseScreen.localizer.getText((short)165), "");
    menu.addItem(this.addressItem);
    this.intersectionItem = createTextItem(BaseScreen.localizer.getText((short)168), "");
    menu.addItem(this.intersectionItem);
    this.contactItem = createTextItem(BaseScreen.localizer.getText((short)31), "");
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

  private void buildRoutePanel()
  {
    ListContainer panel = new ListContainer(false);
    ListContainer group = new ListContainer(false, Constants.MAP_GROUP_STYLE);

    group.options = 0;
    group.addItem(this.mapView);
    group.addItem(this.infoLabel);
    panel.addItem(group);
    // states 2 to 4 share one panel whose detail part is swapped
    this.panels[3] = panel;
    this.panels[4] = panel;
    this.panels[2] = panel;
    buildStartFields();
    buildContactFields();
    buildIntersectionFields();
    panel.addItem(this.detailPanels[0]);
    panel.addCommand(BaseScreen.cmdDelete);
  }

  private void handleContactSelection(Item selected)
  {
    if (selected == this.contactField)
      this.navigator.showView(11, true);
  }

  private void buildStartFields()
  {
    ListContainer panel = new ListContainer(false, Constants.ADDRESS_PANEL_STYLE);
    WrappedText streetLabel = new WrappedText(null, BaseScreen.localizer.getText((short)165), Constants.HEADING_STYLE);
    WrappedText numberLabel = new WrappedText(null, BaseScreen.localizer.getText((short)166), Constants.SUBHEADING_STYLE);

    this.streetField = new NumericInputField(null, null, 255, 524288, Constants.TEXT_FIELD_STYLE);
    this.numberField = new NumericInputField(null, null, 10, 2, Constants.NUMBER_FIELD_STYLE);
    panel.addItem(streetLabel);
    panel.addItem(numberLabel);
    panel.addItem(this.streetField);
    panel.addItem(this.numberField);

    this.detailPanels[0] = panel;
  }

  private void buildIntersectionFields()
  {
    ListContainer panel = new ListContainer(false, Constants.PANEL_STYLE);
    WrappedText fieldLabel = new WrappedText(null, BaseScreen.localizer.getText((short)168), Constants.HEADING_STYLE);

    this.intersectionField = new NumericInputField(null, null, 255, 524288, Constants.TEXT_FIELD_STYLE);
    panel.addItem(fieldLabel);
    panel.addItem(this.intersectionField);

    this.detailPanels[1] = panel;
  }

  private void buildContactFields()
  {
    ListContainer panel = new ListContainer(false, Constants.PANEL_STYLE);
    WrappedText contactLabel = new WrappedText(null, BaseScreen.localizer.getText((short)31), Constants.HEADING_STYLE);

    this.contactField = createTextItem(null, null);
    this.contactField.removeCommand(BaseScreen.cmdCopy);
    panel.addItem(contactLabel);
    panel.addItem(this.contactField);

    this.detailPanels[2] = panel;
  }

  private void loadMap()
  {
    ListItem entry = BaseScreen.dataStore.currentItem;

    this.navigationBar.setStatus(" ");
    if (entry != null)
    {
      new Thread(new MapImageLoader(this, entry)).start();
      this.infoLabel.setText3(entry.getTitle());
    }
  }

  private void showDetailPanel()
  {
    int route = this.state - 2;

    if ((route > 2) || (route < 0))
      route = 0;
    this.panels[2].removeItem(1);
    this.panels[2].addItem(this.detailPanels[route]);
  }

  private void buildResultsPanel()
  {
    this.resultList = new MenuScreen2(BaseScreen.localizer.getText((short)131), 3, false, Constants.RESULT_LIST_STYLE);
    this.resultList.addCommand(BaseScreen.cmdSecondary);
    this.resultList.setCommandListener(this);

    ListContainer panel = new ListContainer(false);
    Item textItem = createTextItem(null, null);

    panel.addItem(textItem);
    this.panels[5] = panel;
  }

  private void fillResults()
  {
    this.resultList.deleteAll();

    Element altRoutes = BaseScreen.dataStore.currentRequest;
    int altCount = altRoutes.getAltEndIndex();
    int baseLon = BaseScreen.dataStore.currentItem.getStart();
    int baseLat = BaseScreen.dataStore.currentItem.getEnd();
    float dist = 0.0F;
    StringBuffer buf = new StringBuffer();
    GeoLocation[] geo = altRoutes.getAltValues(0, altCount - 1);

    for (int i = 0; i < geo.length; i++)
    {
      float distance = CoordinateUtil.distance(baseLon, baseLat, geo[i].longitude, geo[i].latitude);

      buf.setLength(0);
      buf.append(geo[i].getSubtitle());
      buf.append(", ");
      CoordinateUtil.appendDistance(BaseScreen.dataStore.unitSystem, (int)distance, buf);
      this.resultList.addEntry(buf.toString(), null, Constants.RESULT_ENTRY_STYLE);
    }
  }

  private void buildMenuPanel()
  {
    ListContainer panel = new ListContainer(false, Constants.MENU_PANEL_STYLE);

    this.mapItem = createTextItem(BaseScreen.localizer.getText((short)135), BaseScreen.localizer.getText((short)171));
    panel.addItem(this.mapItem);
    this.favoriteItem = createTextItem(BaseScreen.localizer.getText((short)137), BaseScreen.localizer.getText((short)172));
    panel.addItem(this.favoriteItem);
    this.startItem = createTextItem(BaseScreen.localizer.getText((short)133), BaseScreen.localizer.getText((short)173));
    panel.addItem(this.startItem);
    this.stopItem = createTextItem(BaseScreen.localizer.getText((short)134), BaseScreen.localizer.getText((short)174));
    panel.addItem(this.stopItem);
    this.shareItem = createTextItem(BaseScreen.localizer.getText((short)119), BaseScreen.localizer.getText((short)175));
    panel.addItem(this.shareItem);
    this.historyItem = createTextItem(BaseScreen.localizer.getText((short)132), BaseScreen.localizer.getText((short)176));
    panel.addItem(this.historyItem);

    this.panels[6] = panel;
  }

  private void handleResultSelection(Item selected)
  {
    GeoLocation entry = BaseScreen.dataStore.selectedPoint;

    if (selected == this.mapItem) {
      BaseScreen.dataStore.core.showPosition(entry.latitude, entry.longitude, 2, true);
      this.navigator.showView(2, true);
    }
    else if (selected == this.favoriteItem) {
      if (((entry instanceof MapEntry)) && 
        (((MapEntry)entry).label == null)) {
        BaseScreen.dataStore.resetRequested = true;
        BaseScreen.dataStore.action = 9;
        this.navigator.showView(14, true); return;
      }

      this.navigator.showView(15, true);
    }
    else if (selected == this.startItem) {
      BaseScreen.dataStore.setStartPoint(BaseScreen.dataStore.currentItem);
      BaseScreen.dataStore.setEndPoint(entry);
      this.navigator.showView(3, false);
    }
    else if (selected == this.stopItem) {
      BaseScreen.dataStore.setStartPoint(entry);
      this.navigator.showView(3, false);
    }
    else if (selected == this.shareItem) {
      BaseScreen.dataStore.selectedTarget = entry;
      this.navigator.showView(6, true);
    }
    else if (selected == this.historyItem) {
      BaseScreen.dataStore.pendingKind = 17;
      BaseScreen.dataStore.action = 5;
      BaseScreen.dataStore.targetPoint = BaseScreen.dataStore.selectedPoint;
      this.navigator.showView(25, true);
    }
  }

  public final boolean accepts(int displayMode)
  {
    if (displayMode == 0)
    {
      if (BaseScreen.dataStore.routeData == null)
      {
        this.navigator.showView(20, true);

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
    BaseScreen.dataStore.resetRequested = false;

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

  public final void commandAction(Command command, Displayable displayable)
  {
    if (command == BaseScreen.cmdSecondary)
    {
      if (this.state > 0) {
        switch (this.state) {
        case 5:
          this.state = this.returnState;
          this.navigator.showView(17, false);
          break;
        case 6:
          this.state = 5;
          this.navigator.showView(17, false);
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
      this.state = 0;
      BaseScreen.dataStore.currentItem = null;
      this.navigator.showView(this.mode, false);
    }
    else
    {
      int selected;
      if (command == BaseScreen.cmdDelete) {
        switch (this.state) {
        case 2:
          BaseScreen.dataStore.setTitle(this.streetField.getText().trim());
          BaseScreen.dataStore.setSubtitle(this.numberField.getText().trim());

          BaseScreen.dataStore.routeLabel = (this.streetField.getText().trim() + " " + this.numberField.getText().trim());

          break;
        case 3:
          BaseScreen.dataStore.setAddress(this.intersectionField.getText().trim());

          BaseScreen.dataStore.routeLabel = this.intersectionField.getText().trim();

          break;
        case 4:
          BaseScreen.dataStore.routeLabel = BaseScreen.dataStore.getRouteOption().label;
        }

        if (BaseScreen.dataStore.buildLocationRequest() != null) {
          this.returnState = this.state;
          this.state = 5;
          BaseScreen.dataStore.action = 10;
          this.navigator.showView(14, true);
        }
        else {
          this.navigator.showError(BaseScreen.localizer.getText((short)74), BaseScreen.localizer.getText((short)22));
        }
      }
      else if (command == SelectList.SELECT_COMMAND)
      {
        Element rec = BaseScreen.dataStore.currentRequest;
        int recIndex = rec.getAltEndIndex();

        selected = this.resultList.getSelectedIndex();
        GeoLocation[] subRecords = rec.getAltValues(0, recIndex - 1);

        BaseScreen.dataStore.selectedPoint = subRecords[selected];
        this.state = 6;
        this.navigator.showView(17, false);
      }
    }
  }

  public final void commandAction2(Command command, Item selected)
  {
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
    this.form.invalidate();
  }

  public static final ImageLabel getMapView(NavigationScreen2 screen)
  {
    return screen.mapView;
  }

  public static final LabelItem2 getForm(NavigationScreen2 screen)
  {
    return screen.form;
  }
}

/*
 * A three-page form whose pages differ only in their top rows: page 0 holds a panel with the title
 * and subtitle fields, page 1 the address field, and page 2 an item naming the route option. Below
 * those rows, every page shows the same destination title, destination field, destination row and
 * map item instances, so one destination value and one map choice serve all three pages.
 * getDisplayable copies dataStore values into the fields and reopens the last used page.
 * saveValues copies them back, and runs before cmdDelete and before the map and route items open
 * their screens.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class SettingsScreen extends BaseScreen implements ItemCommandListener {
  private int currentTab = 0;
  private PagedContainer form;
  private NumericInputField titleField;
  private NumericInputField subtitleField;
  private ListContainer generalPanel;
  private NumericInputField addressField;
  private NumericInputField destinationField;
  private CommandItem mapItem;
  private CommandItem routeItem;

  public SettingsScreen() {
    // Icons 9 to 11 go with blank labels, one icon per page.
    Image[] icons = {
      controller.getIconImage(9),
      controller.getIconImage(10),
      controller.getIconImage(11)
    };
    String[] labels = {"", "", ""};
    form = new PagedContainer(null, labels, icons, Constants.menuStyle);

    // This single WrappedText instance is added to the destination row and to all three page headers.
    WrappedText destinationLabel = new WrappedText(null, "*", Constants.offsetRedStyle);
    destinationLabel.options = 0;
    WrappedText destinationTitle = new WrappedText(null, controller.getText((short)51), Constants.normalLabelStyle);
    destinationField = new NumericInputField(null, null, 255, 524288, Constants.inputStyle);
    ListContainer destinationRow = new ListContainer(false, Constants.equalStyle);
    destinationRow.options = 0;
    WrappedText destinationRowTitle = new WrappedText(null, controller.getText((short)52), Constants.normalLabelStyle);
    destinationRow.addItem(destinationLabel);
    destinationRow.addItem(destinationRowTitle);

    mapItem = new CommandItem(null, null, Constants.inputStyle);
    mapItem.options = 1;
    mapItem.listener = this;

    generalPanel = new ListContainer(false, Constants.sectionStyle);
    // Each page header pairs the shared "*" label with the page's own caption.
    ListContainer generalHeader = new ListContainer(false, Constants.equalStyle);
    generalHeader.options = 0;
    WrappedText titleLabel = new WrappedText(null, controller.getText((short)165), Constants.normalLabelStyle);
    generalHeader.addItem(destinationLabel);
    generalHeader.addItem(titleLabel);
    titleField = new NumericInputField(null, null, 255, 524288, Constants.inputStyle);
    WrappedText subtitleLabel = new WrappedText(null, controller.getText((short)166), Constants.titleStyle);
    subtitleField = new NumericInputField(null, null, 10, 2, Constants.inputStyle);
    generalPanel.addItem(generalHeader);
    generalPanel.addItem(subtitleLabel);
    generalPanel.addItem(titleField);
    generalPanel.addItem(subtitleField);
    generalPanel.applyStyle(generalPanel.style);
    form.setPageContent(0, generalPanel);
    form.setPageContent(0, destinationTitle);
    form.setPageContent(0, destinationField);
    form.setPageContent(0, destinationRow);
    form.setPageContent(0, mapItem);

    ListContainer addressHeader = new ListContainer(false, Constants.equalStyle);
    addressHeader.options = 0;
    WrappedText addressLabel = new WrappedText(null, controller.getText((short)168), Constants.normalLabelStyle);
    addressHeader.addItem(destinationLabel);
    addressHeader.addItem(addressLabel);
    addressField = new NumericInputField(null, null, 255, 524288, Constants.inputStyle);
    form.setPageContent(1, addressHeader);
    form.setPageContent(1, addressField);
    // Pages 1 and 2 reuse the same destination and map instances as page 0, not copies.
    form.setPageContent(1, destinationTitle);
    form.setPageContent(1, destinationField);
    form.setPageContent(1, destinationRow);
    form.setPageContent(1, mapItem);

    ListContainer routeHeader = new ListContainer(false, Constants.equalStyle);
    routeHeader.options = 0;
    WrappedText routeLabel = new WrappedText(null, controller.getText((short)31), Constants.normalLabelStyle);
    routeHeader.addItem(destinationLabel);
    routeHeader.addItem(routeLabel);
    routeItem = new CommandItem(null, null, Constants.inputStyle);
    routeItem.options = 1;
    routeItem.listener = this;
    form.setPageContent(2, routeHeader);
    form.setPageContent(2, routeItem);
    form.setPageContent(2, destinationTitle);
    form.setPageContent(2, destinationField);
    form.setPageContent(2, destinationRow);
    form.setPageContent(2, mapItem);

    form.addCommand(cmdDelete);
    form.addCommand(cmdBack);
    form.setCommandListener(this);
  }

  public final Displayable getDisplayable() {
    // The route item shows the key of dataStore.getRouteOption(), and refreshMap fills the map
    // item. selectPage restores dataStore.settingsTab, which saveValues keeps up to date.
    titleField.setText5(dataStore.title);
    subtitleField.setText5(dataStore.subtitle);
    addressField.setText5(dataStore.address);
    routeItem.setName(dataStore.getRouteOption().key);
    destinationField.setText5(dataStore.destination);
    refreshMap();
    form.selectPage(dataStore.settingsTab);
    return form;
  }

  public final synchronized void refreshMap() {
    // With no selectedMap, the map item shows text 253 in place of a map label.
    if (dataStore.selectedMap != null) {
      mapItem.setName(dataStore.selectedMap.label);
    } else {
      mapItem.setName(controller.getText((short)253));
    }
  }

  public final void commandAction(Command command, Displayable displayable) {
    // The current page decides which request is built, so it is read before anything else.
    currentTab = form.getPageIndex();
    if (command == cmdDelete) {
      // Fields are written to dataStore before the page's build*Request is called; a null result
      // counts as invalid and shows an alert instead of screen 14.
      saveValues();
      boolean valid = true;
      // A page index outside 0 to 2 leaves valid as true.
      switch (currentTab) {
        case 0:
          valid = dataStore.buildTitleRequest() != null;
          break;
        case 1:
          valid = dataStore.buildAddressRequest() != null;
          break;
        case 2:
          valid = dataStore.buildRouteRequest() != null;
          break;
      }
      if (valid) {
        // Request mode and type are reset to 0 before screen 14 is pushed.
        dataStore.requestMode = 0;
        dataStore.requestType = 0;
        presenter.showScreen(14, true);
      } else {
        presenter.showAlert(controller.getText((short)74), controller.getText((short)22));
      }
    } else if (command == cmdBack) {
      // Back leaves without calling saveValues, so edits made since the last save are not stored.
      presenter.showScreen(mode, false);
    }
  }

  public final void commandAction2(Command command, Item item) {
    // Fields are saved before another screen opens, so the edits reach dataStore. The map screen
    // opens only when a map is selected.
    saveValues();
    if (item == mapItem) {
      if (dataStore.selectedMap != null) {
        presenter.showScreen(10, true);
      }
    } else if (item == routeItem) {
      presenter.showScreen(11, true);
    }
  }

  private void saveValues() {
    currentTab = form.getPageIndex();
    // Only the current page's own fields are stored, plus the shared destination; page 2 has no
    // text field of its own.
    if (currentTab == 0) {
      // A null subtitle is stored as a single space and any other subtitle is trimmed; the title
      // is stored untrimmed.
      String subtitle = (subtitleField.getText() == null) ? " " : subtitleField.getText().trim();
      dataStore.setTitle(titleField.getText());
      dataStore.setSubtitle(subtitle);
    } else if (currentTab == 1) {
      dataStore.setAddress(addressField.getText());
    }
    // The tab is kept for the next display (getDisplayable selects it again).
    dataStore.settingsTab = currentTab;
    dataStore.setDestination(destinationField.getText().trim());
  }

  public final void onShow() {
  }

  public final void onHide() {
    refreshMap();
  }

  /**
   * Static accessors give other classes the page-0 panel, the address field and the route item.
   */
  public static final ListContainer getGeneralPanel(SettingsScreen screen) {
    return screen.generalPanel;
  }

  public static final NumericInputField getAddressField(SettingsScreen screen) {
    return screen.addressField;
  }

  public static final CommandItem getRouteItem(SettingsScreen screen) {
    return screen.routeItem;
  }
}

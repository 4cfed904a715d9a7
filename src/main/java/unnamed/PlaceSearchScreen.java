package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.pim.Contact;

/**
 * Multi-step screen that lets the user pick a search point source, a contact
 * e-mail address or phone number (or type one in) and a type, and then
 * starts the request.
 */
public final class PlaceSearchScreen extends BaseScreen {

    /**
     * These are the values of searchType. The STATE_TYPE switch in refreshItems tests the literals
     * 1 to 6, so these numbers must stay as they are.
     */
    private static final int SRCTYPE_GPS = 1;
    private static final int SRCTYPE_NETWORK = 2;
    private static final int SRCTYPE_CELL = 3;
    private static final int SRCTYPE_BUFFERED = 4;
    private static final int SRCTYPE_CONTACT = 5;
    private static final int SRCTYPE_ROUTE = 6;
    // Values of source
    private static final int SOURCE_EMAIL = 1;
    private static final int SOURCE_PHONE = 2;
    // Options for learning which options to display in the first menu.
    private static final int FLAG_GPS = 1;
    private static final int FLAG_NETWORK = 1 << 1;
    private static final int FLAG_CELL = 1 << 2;
    private static final int FLAG_BUFFERED = 1 << 3;
    private static final int FLAG_CONTACT = 1 << 4;
    // Screen states
    private static final int STATE_ABSTRACT_SOURCE = 0;
    private static final int STATE_ABSTRACT_TYPE = 1;
    private static final int STATE_COORDINATE = 2;
    private static final int STATE_PLACE_SOURCE = 3;
    private static final int STATE_PLACE_NAME = 4;
    private static final int STATE_PLACE_MANUALLY = 5;
    private static final int STATE_PHONE_CHOICE = 6;
    private static final int STATE_TYPE = 7;
    private static final int STATE_COMMIT = 8;
    private WrappedText titleItem = new WrappedText("", null, Constants.favoriteStyle);
    /*
     * Options for which type to search for (GPS,gsm,map centre...)
     */
    public WrappedText gpsOption;
    /**
     * These are recreated on every refresh of STATE_ABSTRACT_SOURCE. commandAction identifies the
     * choice by comparing against these references, so they must be the same objects that were
     * added to itemList.
     */
    public WrappedText networkOption;
    public WrappedText cellOption;
    public WrappedText lastLocationOption;
    public WrappedText contactOption;
    // Interface stuff
    private FilterableList screen =
            new FilterableList(controller.getText((short) 132), false,
            Constants.menuStyle);
    private ListContainer itemList;
    
    private Contact[] contacts;
    /** Object type of result */
    private int searchType;
    /** Remember the source of the request */
    private int source;
    private int flags;
    /** The current state of the screen */
    private int state;
    /** Chosen address type */
    private int attributeId;
    /** The chosen string */
    private String selectedValue;
    /** The contact in case of multiple address type */
    private Contact contact;
    /** Text of the chosen type item */
    private String selectedLabel;
    private NumericInputField textInput;
    private NumericInputField choiceGroup;

    /**
     * commandAction advances the steps on cmdBack (and cmdCopy) and leaves the screen on cmdNext.
     */
    public PlaceSearchScreen() {
        itemList = new ListContainer(true, Constants.listBoxStyle);
        screen.addCommand(cmdBack);
        screen.addCommand(cmdNext);
        screen.setCommandListener(this);
    }

    /**
     * Refresh all items shown on the screen.
     */
    private void refreshItems() {
        screen.addItem(titleItem);

        // Only the manual entry step uses the input list style.
        if (state == STATE_PLACE_MANUALLY) {
            itemList.applyStyle(Constants.listBoxStyle);
            screen.addItem(itemList);
        } else {
            itemList.applyStyle(Constants.listBoxStyle);
            screen.addItem(itemList);
        }

        switch (state) {
            case STATE_ABSTRACT_SOURCE:
                titleItem.setText(controller.getText((short) 393));

                // The GPS and network entries depend on opposite results of isAudible, so at most
                // one of them is listed.
                if ((flags & FLAG_GPS) != 0
                        && AudioEngine.getInstance().isAudible()) {
                    gpsOption =
                            new WrappedText(null,
                            controller.getText((short) 401), Constants.favoriteStyle);
                    gpsOption.options = 3;
                    itemList.addItem(gpsOption);
                }

                if ((flags & FLAG_NETWORK) != 0
                        && !AudioEngine.getInstance().isAudible()) {
                    networkOption =
                            new WrappedText(null,
                            controller.getText((short) 402), Constants.favoriteStyle);
                    networkOption.options = 3;
                    itemList.addItem(networkOption);
                }

                // The cell, last-location and contact entries appear only when their data exists
                // in dataStore: an end point, a route request and route input respectively.
                if ((flags & FLAG_CELL) != 0
                        && dataStore.getEndPoint() != null) {
                    cellOption =
                            new WrappedText(null,
                            controller.getText((short) 403), Constants.favoriteStyle);
                    cellOption.options = 3;
                    itemList.addItem(cellOption);
                }

                if ((flags & FLAG_BUFFERED) != 0
                        && dataStore.routeRequest != null) {
                    lastLocationOption =
                            new WrappedText(null,
                            controller.getText((short) 117), Constants.favoriteStyle);
                    lastLocationOption.options = 3;
                    itemList.addItem(lastLocationOption);
                }

                if ((flags & FLAG_CONTACT) != 0
                        && dataStore.selectedEntry != null) {
                    contactOption =
                            new WrappedText(null,
                            controller.getText((short) 404), Constants.favoriteStyle);
                    contactOption.options = 3;
                    itemList.addItem(contactOption);
                }

                break;

            case STATE_ABSTRACT_TYPE: {
                titleItem.setText(controller.getText((short) 394));

                // Order matters here: commandAction maps index 0 to SOURCE_EMAIL and any other
                // index to SOURCE_PHONE.
                WrappedText placeSource =
                        new WrappedText(null, controller.getText((short) 398),
                        Constants.favoriteStyle);
                placeSource.options = 3;
                itemList.addItem(placeSource);

                WrappedText addrSource =
                        new WrappedText(null, controller.getText((short) 405),
                        Constants.favoriteStyle);
                addrSource.options = 3;
                itemList.addItem(addrSource);

                break;
            }
            case STATE_COORDINATE: {
                titleItem.setText(controller.getText((short) 395));

                // commandAction moves on to STATE_PLACE_SOURCE whichever of these is chosen; the
                // choice is not recorded.
                WrappedText bufferedItem =
                        new WrappedText(null,
                        controller.getText((short) 406), Constants.favoriteStyle);
                bufferedItem.options = 3;
                itemList.addItem(bufferedItem);

                WrappedText gpsPosition =
                        new WrappedText(null,
                        controller.getText((short) 407), Constants.favoriteStyle);
                gpsPosition.options = 3;
                itemList.addItem(gpsPosition);
                break;
            }
            case STATE_PLACE_SOURCE:
                titleItem.setText(controller.getText((short) 396));

                // Fetch?
                if (dataStore.state != AppState.STATE_FAILED) {
                    // The fetch entry, when present, is index 0. commandAction tests the same
                    // phase condition before treating index 0 as fetch.
                    WrappedText fetchOption =
                            new WrappedText(null, controller.getText((short) 203),
                            Constants.favoriteStyle);
                    fetchOption.options = 3;
                    itemList.addItem(fetchOption);
                }

                WrappedText searchByName =
                        new WrappedText(null,
                        controller.getText((short) 408), Constants.favoriteStyle);
                searchByName.options = 3;
                itemList.addItem(searchByName);
                break;

            case STATE_PLACE_NAME:
                // With the phone book refused, the state is rewound and nothing is added. The new
                // state is shown only on the next rebuild.
                if (dataStore.state == AppState.STATE_FAILED) {
                    // The phone book cannot be read
                    state = STATE_PLACE_SOURCE;

                    return;
                }

                // Not read yet: the loader reads the contacts and shows this screen again.
                if (dataStore.state == AppState.STATE_NONE) {
                    dataStore.menuItems.enqueue(new TaskLoader(1, 50,
                            controller.getText((short) 250)));
                }

                if (source == SOURCE_EMAIL) {
                    titleItem.setText(controller.getText((short) 399));
                    contacts = dataStore.contacts;
                } else {
                    titleItem.setText(controller.getText((short) 397));
                    contacts = dataStore.contactList;
                }

                // With null contacts the list stays empty and screen.visible is left as it was.
                if (contacts == null) {
                    break;
                } else if (contacts.length == 0) {
                    // A single message item is listed and visibility is turned off. Selecting in
                    // this state returns to STATE_PLACE_SOURCE.
                    WrappedText wrappedText =
                            new WrappedText(null,
                            controller.getText((short) 451),
                            0);
                    itemList.addItem(wrappedText);
                    screen.visible = false;
                } else {
                    // Items follow the order of contacts, so the focused index addresses contacts
                    // directly in commandAction.
                    for (int i = 0; i < contacts.length; i++) {
                        String s =
                                contacts[i].getString(Contact.FORMATTED_NAME, 0);
                        WrappedText wrappedText =
                                new WrappedText(null, s, Constants.favoriteStyle);
                        wrappedText.options = 3;
                        itemList.addItem(wrappedText);
                    }

                    screen.visible = true;
                }

                break;

            case STATE_PLACE_MANUALLY: {
                int restriction;
                // E-mail text is free-form, while phone input is restricted to phone numbers. Both
                // are non-predictive and hold at most 30 characters.
                if (source == SOURCE_EMAIL) {
                    restriction = TextField.NON_PREDICTIVE;
                    titleItem.setText(controller.getText((short) 398));
                } else {
                    restriction =
                            TextField.PHONENUMBER | TextField.NON_PREDICTIVE;
                    titleItem.setText(controller.getText((short) 316));
                }

                textInput =
                        new NumericInputField("", null, 30, restriction,
                        Constants.inputStyle);
                itemList.addItem(textInput);

                break;
            }

            case STATE_PHONE_CHOICE:
                titleItem.setText(controller.getText((short) 397));

                // List index i corresponds to value i of attributeId, which STATE_PHONE_CHOICE in
                // commandAction relies on.
                for (int i = 0; i < contact.countValues(attributeId); i++) {
                    String value = contact.getString(attributeId, i);

                    WrappedText choice =
                            new WrappedText(null, value, Constants.favoriteStyle);
                    choice.options = 3;
                    itemList.addItem(choice);
                }

                break;

            case STATE_TYPE:
                titleItem.setText(controller.getText((short) 400));

                // Each search type gets its own label. Any other value leaves choiceGroup as it
                // was, possibly null.
                switch (searchType) {
                    case 1:
                    case 2:
                        choiceGroup =
                                new NumericInputField(null,
                                controller.getText((short) 409), 100, 0);
                        break;

                    case 3:
                        choiceGroup =
                                new NumericInputField(null,
                                controller.getText((short) 410), 100, 0);
                        break;

                    case 4:
                        choiceGroup =
                                new NumericInputField(null,
                                controller.getText((short) 426), 100, 0);
                        break;

                    case 5:
                        choiceGroup =
                                new NumericInputField(null,
                                controller.getText((short) 411), 100, 0);
                        break;

                    case 6:
                        choiceGroup =
                                new NumericInputField(null,
                                controller.getText((short) 427), 100, 0);

                        break;
                }

                itemList.addItem(choiceGroup);
                break;

            case STATE_COMMIT: {
                String displayValue;

                titleItem.setText(controller.getText((short) 132));

                if (source == SOURCE_EMAIL) {
                    displayValue = controller.getText((short) 59);
                } else {
                    displayValue = controller.getText((short) 316);
                }

                // Shows the chosen value and the type label joined by a space.
                WrappedText placeName =
                        new WrappedText(displayValue, selectedValue + " " + selectedLabel);
                placeName.options = 0;
                itemList.addItem(placeName);
            }
            break;
        }
    }

    /* (non-Javadoc)
     * @see unnamed.BaseScreen#getDisplayable()
     */
    public final Displayable getDisplayable() {
        // The list is rebuilt for the current state every time the screen is shown.
        screen.clear();
        itemList.clear();
        refreshItems();

        return screen;
    }

    /* (non-Javadoc)
     * @see unnamed.BaseScreen#commandAction(
     * javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
     */
    public final void commandAction(Command c, Displayable d) {
        // Handle commands
        if (c == cmdBack || c == cmdCopy) {
            // Fetch which option has been chosen
            int menuChoice = itemList.focusedIndex;

            // Act based on state and choice
            switch (state) {
                // menuChoice indexes the list built by refreshItems for this state, so the item
                // order there defines what each index means. If the focused item matches none of
                // the options, searchType keeps its previous value.
                case STATE_ABSTRACT_SOURCE: {
                    WrappedText pressedButton =
                            (WrappedText) itemList.getItem(menuChoice);

                    if (pressedButton == networkOption) {
                        searchType = SRCTYPE_NETWORK;
                    } else if (pressedButton == gpsOption) {
                        searchType = SRCTYPE_GPS;
                    } else if (pressedButton == cellOption) {
                        searchType = SRCTYPE_CELL;
                    } else if (pressedButton == lastLocationOption) {
                        searchType = SRCTYPE_BUFFERED;
                    } else if (pressedButton == contactOption) {
                        searchType = SRCTYPE_CONTACT;
                    }

                    state = STATE_ABSTRACT_TYPE;

                    // Buffered search skips the e-mail/phone choice and fixes source to
                    // SOURCE_EMAIL.
                    if (searchType == SRCTYPE_BUFFERED) {
                        // Skip the source type choice
                        source = SOURCE_EMAIL;
                        state = STATE_COORDINATE;
                    }

                    break;
                }

                case STATE_ABSTRACT_TYPE: {
                    if (menuChoice == 0) {
                        source = SOURCE_EMAIL;
                    } else {
                        source = SOURCE_PHONE;
                    }

                    state = STATE_PLACE_SOURCE;

                    break;
                }

                case STATE_COORDINATE: {
                    state = STATE_PLACE_SOURCE;

                    break;
                }

                case STATE_PLACE_SOURCE:
                    // Was "fetch" selected?
                    if (dataStore.state != AppState.STATE_FAILED) {
                        if (menuChoice == 0) {
                            state = STATE_PLACE_NAME;
                        } else {
                            state = STATE_PLACE_MANUALLY;
                        }
                    } else {
                        state = STATE_PLACE_MANUALLY;
                    }

                    break;

                case STATE_PLACE_NAME:
                    if (contacts == null || contacts.length != 0) {
                        // Fetch the correct extension
                        if (source == SOURCE_EMAIL) {
                            attributeId = Contact.EMAIL;
                        } else {
                            attributeId = Contact.TEL;
                        }

                        // Several values need an extra choice step, so the contact is kept.
                        // Otherwise value 0 is taken at once.
                        if (contacts[menuChoice].countValues(attributeId) > 1) {
                            state = STATE_PHONE_CHOICE;
                            contact = contacts[menuChoice];
                        } else {
                            state = STATE_TYPE;
                            selectedValue =
                                    contacts[menuChoice].getString(attributeId,
                                    0);
                        }

                        screen.visible = false;
                    } else {
                        // An empty contact list goes back to the source choice.
                        state = STATE_PLACE_SOURCE;
                    }

                    break;

                case STATE_PLACE_MANUALLY:
                    selectedValue = textInput.getText();
                    // The field is dropped so the next manual entry step builds a fresh, empty
                    // one.
                    textInput = null;
                    state = STATE_TYPE;

                    break;

                case STATE_PHONE_CHOICE:
                    selectedValue = contact.getString(attributeId, menuChoice);
                    state = STATE_TYPE;

                    break;

                case STATE_TYPE: {
                    WrappedText pressedButton =
                            (WrappedText) itemList.getItem(menuChoice);
                    selectedLabel = pressedButton.text;
                    state = STATE_COMMIT;

                    break;
                }

                case STATE_COMMIT:
                    dataStore.extraText = selectedLabel;

                    if (source == SOURCE_EMAIL) {
                        dataStore.requestBase = selectedValue;
                        dataStore.loaded = false;

                        // Any exception here is ignored. queryText and loaded are already set, and
                        // searchPoint keeps its previous value.
                        try {
                            // The search point remains the buffered point in
                            // case of buffered search
                            if (searchType == SRCTYPE_BUFFERED) {
                                dataStore.requestType = 6;
                            } else {
                                dataStore.requestType = 17;

                                // The search point is based on the source
                                ListItem point = null;
                                // Contact search only swaps the request type and sets no point.
                                switch (searchType) {
                                    case SRCTYPE_NETWORK:
                                        point = dataStore.core.getCameraState();
                                        break;

                                    case SRCTYPE_GPS:
                                        if (AudioEngine.getInstance().isAudible()) {
                                            point = AudioEngine.getInstance().toEvent();
                                        }

                                        break;

                                    case SRCTYPE_CELL:
                                        point = dataStore.getEndPoint();
                                        break;

                                    case SRCTYPE_CONTACT:
                                        dataStore.requestType = 4;
                                        break;

                                    case SRCTYPE_ROUTE:
                                        point = dataStore.selectedItem;
                                        break;
                                }

                                // A missing point, for example when GPS is not audible, keeps the
                                // previous searchPoint.
                                if (point != null) {
                                    dataStore.selectedListItem = point;
                                }
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        // These two fields change even when the method returns just below.
                        // Concatenation turns a null value into the text "null". The early return
                        // also skips navigation and the list rebuild.
                        dataStore.requestBase = selectedValue + ":16235";
                        dataStore.loaded = true;

                        if (selectedValue == null) {
                            return;
                        }

                        // Fetch the correct event request
                        // The search point is based on the source
                        ListItem point = null;

                        dataStore.requestType = 16;
                        switch (searchType) {
                            case SRCTYPE_NETWORK:
                                point = dataStore.core.getCameraState();
                                break;

                            case SRCTYPE_GPS:
                                if (AudioEngine.getInstance().isAudible()) {
                                    point = AudioEngine.getInstance().toEvent();
                                }

                                break;

                            case SRCTYPE_CELL:
                                point = dataStore.getEndPoint();
                                break;

                            case SRCTYPE_CONTACT:
                                dataStore.requestType = 15;
                                break;

                            case SRCTYPE_ROUTE:
                                point = dataStore.selectedItem;
                                break;
                        }

                        if (point != null) {
                            dataStore.selectedListItem = point;
                        }
                    }

                    // requestMode carries the mode last given to setMode.
                    dataStore.requestMode = mode;
                    presenter.showScreen(14, true);
            }
        } else {
            // Besides the step commands only cmdNext acts. Every other command returns without
            // changing state.
            if (c == cmdNext) {
                presenter.showScreen(mode, false);
            }
            return;
        }

        // After a step, the list is cleared and rebuilt for the new state.
        screen.clear();
        itemList.clear();
        refreshItems();
    }

    /* (non-Javadoc)
     * @see unnamed.BaseScreen#onHide()
     */
    public final void onHide() {
        // Rebuilds the list for the current state while the screen is hidden.
        screen.clear();
        itemList.clear();
        refreshItems();
    }

    /* (non-Javadoc)
     * @see unnamed.BaseScreen#setMode(int)
     */
    public final void setMode(int mode) {
        // Which options to use depends on the mode
        switch (mode) {
            // Each mode sets which sources are offered and the starting step. Modes 12, 13, 15, 17
            // and 27 keep the previous flags and send dataStore.selectedItem. Unlisted modes change
            // nothing but the stored mode.
            case 0:
            case 2:
            case 9:
            case 21:
            case 23:
                // GPS only when it is available
                flags =
                        FLAG_NETWORK
                        | FLAG_CELL
                        | FLAG_BUFFERED;
                // GPS is offered only if audible at this moment; refreshItems checks isAudible
                // again.
                if (AudioEngine.getInstance().isAudible()) {
                    flags |= FLAG_GPS;
                }

                state = STATE_ABSTRACT_SOURCE;

                break;

            case 1:
            case 5:
                flags = FLAG_CONTACT;
                searchType = SRCTYPE_CONTACT;
                state = STATE_ABSTRACT_TYPE;

                break;

            case 3:
                flags = FLAG_BUFFERED;
                searchType = SRCTYPE_BUFFERED;
                source = SOURCE_EMAIL;
                // Mode 3 starts at the coordinate step with e-mail fixed, as buffered search does
                // in commandAction.
                state = STATE_COORDINATE;

                break;

            case 12:
            case 13:
            case 15:
            case 17:
            case 27:
                searchType = SRCTYPE_ROUTE;
                state = STATE_ABSTRACT_TYPE;

                break;

            case 19:
                flags = FLAG_GPS;
                searchType = SRCTYPE_GPS;
                state = STATE_ABSTRACT_TYPE;

                break;
        }

        this.mode = mode;
    }
}

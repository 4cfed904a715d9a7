/*
 * Builds a form with a description and a list of seven label and value rows, whose values come
 * from text fields filled on each showing. The constructor creates the value items while those
 * fields are still null, so onShow must compute them from dataStore, the audio engine and
 * controller texts before refreshLabels pushes them into the items. Commands switch the presenter
 * to other screens, quit or show an about message; goBack also rebuilds the command set.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Shows a description followed by label and value pairs for each option. The values are the
 * *Key texts onShow sets before refreshLabels (screen 28, the route planner's third row).
 */
public final class OptionsScreen extends BaseScreen implements ScreenHost {
    private Form form;

    public WrappedText styleItem;
    public WrappedText sizeItem;
    public WrappedText unitItem;
    public WrappedText speedItem;
    public WrappedText mapItem;
    public WrappedText zoomItem;
    public WrappedText soundItem;
    public WrappedText descriptionItem;

    /** Texts shown: the title, the description and the value of each option row. */
    public String titleKey;
    public String descriptionKey;
    public String mapKey;
    public String unitKey;
    public String styleKey;
    public String sizeKey;
    public String speedKey;
    public String zoomKey;
    public String soundKey;

    public Command backCommand = cmdSecondary;
    public Command doneCommand = cmdCopy;
    public Command exitCommand = cmdSearch;
    /**
     * About takes its label from text 118, which is also the title of the message it shows.
     */
    public Command aboutCommand = new Command(controller.getText((short) 118), Command.ITEM, 7);

    public OptionsScreen() {
        form = new Form(controller.getText((short) 473), Resources.formStyle, true);

        ListContainer optionsContainer = new ListContainer(false, Resources.listStyle);

        addCommands();
        form.setCommandListener(this);

        WrappedText descLabel = new WrappedText(null, controller.getText((short) 403), 3, Resources.labelStyle);

        descriptionItem = new WrappedText(null, null, Resources.messageTextStyle);

        form.append(descLabel);
        form.append(descriptionItem);
        // Only a focusable first item takes focus; otherwise focusItemAt returns false and focus
        // is unchanged.
        form.content.focusItemAt(0);

        WrappedText mapLabel = new WrappedText(null, controller.getText((short) 468), 3, Resources.labelStyle);

        // mapKey and the other value keys are still null here; refreshLabels2 supplies the texts
        // later.
        mapItem = new WrappedText(null, mapKey, Resources.summaryStyle);

        optionsContainer.addItem(mapLabel);
        optionsContainer.addItem(mapItem);

        WrappedText unitLabel = new WrappedText(null, controller.getText((short) 469), Resources.labelStyle);

        unitItem = new WrappedText(null, unitKey, Resources.summaryStyle);

        optionsContainer.addItem(unitLabel);
        optionsContainer.addItem(unitItem);

        WrappedText styleLabel = new WrappedText(null, controller.getText((short) 470), Resources.labelStyle);

        styleItem = new WrappedText(null, styleKey, Resources.summaryStyle);

        optionsContainer.addItem(styleLabel);
        optionsContainer.addItem(styleItem);

        WrappedText sizeLabel = new WrappedText(null, controller.getText((short) 495), Resources.labelStyle);

        sizeItem = new WrappedText(null, sizeKey, Resources.summaryStyle);

        optionsContainer.addItem(sizeLabel);
        optionsContainer.addItem(sizeItem);

        WrappedText speedLabel = new WrappedText(null, controller.getText((short) 496), Resources.labelStyle);

        speedItem = new WrappedText(null, speedKey, Resources.summaryStyle);

        optionsContainer.addItem(speedLabel);
        optionsContainer.addItem(speedItem);

        WrappedText zoomLabel = new WrappedText(null, controller.getText((short) 466), Resources.labelStyle);

        zoomItem = new WrappedText(null, zoomKey, Resources.summaryStyle);

        optionsContainer.addItem(zoomLabel);
        optionsContainer.addItem(zoomItem);

        WrappedText soundLabel = new WrappedText(null, controller.getText((short) 467), Resources.labelStyle);

        soundItem = new WrappedText(null, soundKey, Resources.summaryStyle);

        optionsContainer.addItem(soundLabel);
        optionsContainer.addItem(soundItem);

        form.append(optionsContainer);
    }

    /**
     * After switching to screen 2, the commands are removed and added again, so their order
     * follows addCommands.
     */
    public final void goBack() {
        presenter.showScreen(2, true);

        form.removeCommand(backCommand);
        form.removeCommand(doneCommand);
        form.removeCommand(exitCommand);
        form.removeCommand(aboutCommand);
        form.removeCommand(cmdMenu);

        addCommands();
    }

    public final void refreshLabels2() {
        styleItem.setText3(styleKey);
        sizeItem.setText3(sizeKey);
        unitItem.setText3(unitKey);
        speedItem.setText3(speedKey);
        mapItem.setText3(mapKey);

        // The description is wrapped to 90 percent of the form width in the message font, e.g. 216
        // pixels on a 240-pixel form.
        descriptionItem.setText3(BaseMenuController.wrapText(descriptionKey, form.getWidth() * 90 / 100, Resources.messageTextStyle.font));
        zoomItem.setText3(zoomKey);
        soundItem.setText3(soundKey);
    }

    public final Displayable getDisplayable() {
        form.setTitle(titleKey);

        return form;
    }

    public final Form getScreen() {
        return form;
    }

    public final ValueTable getListStyle() {
        return Resources.settingsStyle;
    }

    public final void refreshLabels() {
        refreshLabels2();
    }

    /**
     * Each showing fills the rows from the program's state: the route's destination, the selected
     * map (region), the distance units, the GPS speed, the map's zoom step and the voice prompts, as
     * the planner, the search form, the settings and the GPS status show them. Style and size have
     * no source in this program and stay empty.
     */
    public final void onShow() {
        ListItem end = dataStore.getEndPoint();
        AudioEngine gps = AudioEngine.getInstance();
        StringBuffer speed = new StringBuffer();
        // Speed is formatted for the current unit level only while the audio engine reports
        // audible; otherwise text 278 is shown.
        if (gps.isAudible()) GeoFormat.appendSpeed(dataStore.level, gps.speed, speed);
        else speed.append(controller.getText((short) 278));
        titleKey = controller.getText((short) 473);
        descriptionKey = end == null ? controller.getText((short) 61) : end.getTitle();
        mapKey = dataStore.selectedMap == null ? null : dataStore.selectedMap.label;
        // Unit names are consecutive texts starting at 0x60, indexed by level: level 2 reads text
        // 0x62.
        unitKey = controller.getText((short) (0x60 + dataStore.level));
        speedKey = speed.toString();
        zoomKey = String.valueOf(dataStore.core.getCurrentMode());
        // Mask 31 picks text 0x1B8; any other mask picks 0x1B7 when it is not 63 and the flag is
        // enabled, else 0x1B9, so mask 63 always gets 0x1B9.
        soundKey = controller.getText((short) (dataStore.mask == 31 ? 0x1B8
                : dataStore.mask != 63 && dataStore.isFlagEnabled() ? 0x1B7 : 0x1B9));
        refreshLabels();
    }

    private void addCommands() {
        form.addCommand(backCommand);
        form.addCommand(exitCommand);

        // About is added only on devices without pointer events.
        if (!form.hasPointerEvents()) {
            form.addCommand(aboutCommand);
        }

        form.addCommand(cmdMenu);

        form.addCommand(cmdSave);
        form.addCommand(doneCommand);
    }

    /**
     * Back toggles to the map (goBack), Done returns to the screen the options were opened from,
     * Exit quits, About shows the program's name and version, Map shows the map.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            goBack();
        } else if (command == doneCommand) {
            presenter.showScreen(mode, false);
        } else if (command == exitCommand) {
            presenter.quit();
        } else if (command == aboutCommand) {
            // The message body is the MIDlet-Name and MIDlet-Version application properties, one
            // per line.
            presenter.showMessage(controller.getText((short) 118), presenter.midlet.getAppProperty("MIDlet-Name")
                    + "\n" + presenter.midlet.getAppProperty("MIDlet-Version"));
        } else if (command == cmdSave) {
            // Same switch to screen 2 as goBack, but the commands are not rebuilt.
            presenter.showScreen(2, true);
        }
    }
}

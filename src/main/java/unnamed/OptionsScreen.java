package unnamed;

import javax.microedition.lcdui.Displayable;

/**
 * Shows a description followed by label and value pairs for each option.
 */
public final class OptionsScreen extends FormScreen implements ScreenHost {
    private Form form;

    public Label styleItem;
    public Label sizeItem;
    public Label unitItem;
    public Label speedItem;
    public Label mapItem;
    public Label zoomItem;
    public Label soundItem;
    public Label descriptionItem;

    public OptionsScreen() {
        // The base version is called directly because the override would use value labels that do
        // not exist yet.
        super.refreshLabels2();

        form = new Form(strings.getString((short) 473), Resources.formStyle);

        // false: no option row is focused automatically on the first layout.
        ListContainer optionsContainer = new ListContainer(false, Resources.listStyle);

        addCommands();
        form.setCommandListener(this);

        form.screenHost = this;
        Label descLabel = new Label(null, strings.getString((short) 403), 3, Resources.labelStyle);

        descriptionItem = new Label(null, null, Resources.descStyle);

        form.append(descLabel);
        form.append(descriptionItem);
        form.focusItem(descLabel);

        Label mapLabel = new Label(null, strings.getString((short) 468), 3, Resources.labelStyle);

        mapItem = new Label(null, mapKey, Resources.valueStyle);

        optionsContainer.addItem(mapLabel);
        optionsContainer.addItem(mapItem);

        Label unitLabel = new Label(null, strings.getString((short) 469), Resources.labelStyle);

        unitItem = new Label(null, unitKey, Resources.valueStyle);

        optionsContainer.addItem(unitLabel);
        optionsContainer.addItem(unitItem);

        Label styleLabel = new Label(null, strings.getString((short) 470), Resources.labelStyle);

        styleItem = new Label(null, styleKey, Resources.valueStyle);

        optionsContainer.addItem(styleLabel);
        optionsContainer.addItem(styleItem);

        Label sizeLabel = new Label(null, strings.getString((short) 495), Resources.labelStyle);

        sizeItem = new Label(null, sizeKey, Resources.valueStyle);

        optionsContainer.addItem(sizeLabel);
        optionsContainer.addItem(sizeItem);

        Label speedLabel = new Label(null, strings.getString((short) 496), Resources.labelStyle);

        speedItem = new Label(null, speedKey, Resources.valueStyle);

        optionsContainer.addItem(speedLabel);
        optionsContainer.addItem(speedItem);

        Label zoomLabel = new Label(null, strings.getString((short) 466), Resources.labelStyle);

        zoomItem = new Label(null, zoomKey, Resources.valueStyle);

        optionsContainer.addItem(zoomLabel);
        optionsContainer.addItem(zoomItem);

        Label soundLabel = new Label(null, strings.getString((short) 467), Resources.labelStyle);

        soundItem = new Label(null, soundKey, Resources.valueStyle);

        optionsContainer.addItem(soundLabel);
        optionsContainer.addItem(soundItem);

        form.append(optionsContainer);
    }

    /**
     * The commands are removed and re-added so the form keeps its original set and order, with
     * each command present once.
     */
    public final void goBack() {
        ((MainApp) app).toggleMapView(this);

        form.removeCommand(backCommand);
        form.removeCommand(doneCommand);
        form.removeCommand(exitCommand);
        form.removeCommand(aboutCommand);
        form.removeCommand(Commands.menuCommand);

        addCommands();
    }

    public final void refreshLabels2() {
        super.refreshLabels2();

        styleItem.setText(styleKey);
        sizeItem.setText(sizeKey);
        unitItem.setText(unitKey);
        speedItem.setText(speedKey);
        mapItem.setText(mapKey);

        // The description is wrapped to 90% of the form width; for example, 240 px gives 216.
        descriptionItem.setText(CoordinateConverter.wrap(descriptionKey, form.getWidth() * 90 / 100, descriptionItem.font));
        zoomItem.setText(zoomKey);
        soundItem.setText(soundKey);
    }

    public final Displayable getDisplayable() {
        form.setTitle(titleKey, getListStyle());

        return form;
    }

    public final ListBase getScreen() {
        return form;
    }

    public final ScreenListener getListStyle() {
        return Resources.optionsStyle;
    }

    public final void refreshLabels() {
        refreshLabels2();
    }

    private void addCommands() {
        form.addCommand(backCommand);
        form.addCommand(exitCommand);

        // About is left out on touch-only devices.
        if (!AppState.touchOnly) {
            form.addCommand(aboutCommand);
        }

        form.addCommand(Commands.menuCommand);

        Commands.bind(form);
        form.addCommand(doneCommand);
    }
}

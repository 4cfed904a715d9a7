package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

// Settings screen built from labelled choice groups; values are read from
// and written back to the shared settings object
public final class SettingsForm extends CommandScreen implements CommandHandler {

	// The underlying form widget
	private OptionForm form;

	// Choice models of the first and the advanced sections
	private ChoiceModel displayChoice;
	/**
	 * soundChoice edits vehicleIndex, vibrationChoice costIndex, languageChoice ferryMode,
	 * fontChoice motorwayMode, backlightChoice the backlight and orientationChoice showWarnings.
	 * All of them stay null unless hasAdvanced is set.
	 */
	private ChoiceModel soundChoice;
	private ChoiceModel vibrationChoice;
	private ChoiceModel languageChoice;
	private ChoiceModel fontChoice;
	private ChoiceModel backlightChoice;
	private ChoiceModel orientationChoice;

	// Choice model of the name section
	private ChoiceModel extraChoice;

	// Service id label and its toggle
	private Label fullscreenItem;
	private Label fullscreenToggle;

	// Name editing field
	private TextField nameField;

	// Label of the last section
	private Label resetItem;

	// Single-entry choice model, not added to the form
	private ChoiceModel controlChoice;

	// Choice model of the last section
	private ChoiceModel keyModeChoice;


	/**
	 * Sections depend on hasService, hasName and hasAdvanced. Their titles and the section indices
	 * used by insert below must stay in the same order.
	 */
	public SettingsForm() {

		// Collect the section titles
		ObjectList options = new ObjectList(2);

		// The first title is always added, so section 0 always exists. With neither optional
		// section the form has two sections.
		options.add(strings.get((short)0x75));

		if (hasService) {
			options.add(strings.get((short)0xB3));
		}
		if (hasName) {
			options.add(strings.get((short)0x117));
		}

		options.add(strings.get((short)0x122));

		String[] items = new String[options.size];
		options.copyInto(items);

		// Create the form with appropriate style
		form = new OptionForm(
				strings.get((short)0x5E),
				items,
				null,
				Resources.OPTION_FORM_STYLE);

		// First section
		Label tabLabel = new Label(null,
				strings.get((short)0x5F), Resources.LABEL_STYLE);

		form.insert(0, tabLabel);

		displayChoice = new ChoiceModel(null, 4, Resources.CHOICE_STYLE);

		displayChoice.append(strings.get((short)0x60), null, Resources.CHOICE_ITEM_STYLE);
		displayChoice.append(strings.get((short)0x61), null, Resources.CHOICE_ITEM_STYLE);
		displayChoice.append(strings.get((short)0x62), null, Resources.CHOICE_ITEM_STYLE);

		form.insert(0, displayChoice);

		// Advanced choices, also in the first section
		if (hasAdvanced) {

			Label langLabel = new Label(null,
					strings.get((short)0x65), Resources.LABEL_STYLE);

			form.insert(0, langLabel);

			soundChoice = new ChoiceModel(null, 4, Resources.CHOICE_STYLE);

			soundChoice.append(strings.get((short)0x66), null, Resources.CHOICE_ITEM_STYLE);
			soundChoice.append(strings.get((short)0x67), null, Resources.CHOICE_ITEM_STYLE);
			soundChoice.append(strings.get((short)0x68), null, Resources.CHOICE_ITEM_STYLE);

			form.insert(0, soundChoice);

			Label soundLabel = new Label(null,
					strings.get((short)0x69), Resources.LABEL_STYLE);

			form.insert(0, soundLabel);

			vibrationChoice = new ChoiceModel(null, 4, Resources.CHOICE_STYLE);

			vibrationChoice.append(strings.get((short)0x6A), null, Resources.CHOICE_ITEM_STYLE);
			// Entry position is the stored index, so entry 1 shows string 0x6C and entry 2 shows
			// 0x6B.
			vibrationChoice.append(strings.get((short)0x6C), null, Resources.CHOICE_ITEM_STYLE);
			vibrationChoice.append(strings.get((short)0x6B), null, Resources.CHOICE_ITEM_STYLE);

			form.insert(0, vibrationChoice);

			Label vibLabel = new Label(null,
					strings.get((short)0x6D), Resources.LABEL_STYLE);

			form.insert(0, vibLabel);

			languageChoice = new ChoiceModel(null, 4, Resources.CHOICE_STYLE);

			languageChoice.append(strings.get((short)0x6E), null, Resources.CHOICE_ITEM_STYLE);
			languageChoice.append(strings.get((short)0x6F), null, Resources.CHOICE_ITEM_STYLE);

			form.insert(0, languageChoice);

			Label fontLabel = new Label(null,
					strings.get((short)0x70), Resources.LABEL_STYLE);

			form.insert(0, fontLabel);

			fontChoice = new ChoiceModel(null, 4, Resources.CHOICE_STYLE);

			// Shows the same two strings as languageChoice.
			fontChoice.append(strings.get((short)0x6E), null, Resources.CHOICE_ITEM_STYLE);
			fontChoice.append(strings.get((short)0x6F), null, Resources.CHOICE_ITEM_STYLE);

			form.insert(0, fontChoice);

			Label scaleLabel = new Label(null,
					strings.get((short)0x20A), Resources.LABEL_STYLE);

			form.insert(0, scaleLabel);

			backlightChoice = new ChoiceModel(null, 4, Resources.CHOICE_STYLE);

			backlightChoice.append(strings.get((short)0x22A), null, Resources.CHOICE_ITEM_STYLE);
			backlightChoice.append(strings.get((short)0xBF), null, Resources.CHOICE_ITEM_STYLE);
			backlightChoice.append(strings.get((short)0x207), null, Resources.CHOICE_ITEM_STYLE);
			backlightChoice.append(strings.get((short)0x208), null, Resources.CHOICE_ITEM_STYLE);

			form.insert(0, backlightChoice);

			Label keyLabel = new Label(null,
					strings.get((short)0xF7), Resources.LABEL_STYLE);

			form.insert(0, keyLabel);

			orientationChoice = new ChoiceModel(null, 4, Resources.CHOICE_STYLE);

			orientationChoice.append(strings.get((short)0x101), null, Resources.CHOICE_ITEM_STYLE);
			orientationChoice.append(strings.get((short)0x100), null, Resources.CHOICE_ITEM_STYLE);
			form.insert(0, orientationChoice);
		}

		// Index of the section being filled
		int fullscreenOffset = 0;

		if (hasService) {

			// When present, the service section is always index 1.
			fullscreenOffset = 1;

			// Section label, current service id and its toggle
			Label fullscreenLabel = new Label(null,
					strings.get((short)0xB3), Resources.LABEL_STYLE);

			fullscreenLabel.layout = 0;

			fullscreenItem = new Label(null,
					settings.serviceId, Resources.CHOICE_ITEM_STYLE);

			fullscreenItem.layout = 0;

			fullscreenToggle = new ToggleLabel(
					strings.get((short)0x71), null, Resources.CHOICE_ITEM_STYLE);

			fullscreenToggle.layout = 2;
			// This screen owns the toggle. Its onCommand finishes the screen for any command or
			// item.
			fullscreenToggle.owner = this;

			form.insert(1, fullscreenLabel);
			form.insert(1, fullscreenItem);
			form.insert(1, fullscreenToggle);
		}

		if (hasName) {

			// The name section index is 1 without the service section and 2 with it.
			fullscreenOffset++;

			Label areaLabel = new Label(null,
					strings.get((short)0x118), Resources.LABEL_STYLE);

			form.insert(fullscreenOffset, areaLabel);

			extraChoice = new ChoiceModel(null, 4, Resources.CHOICE_STYLE);

			// Six consecutive string ids give entries 0 to 5, which is the index passed to
			// setRoadType.
			for (short i = 0x119; i <= 0x11e; i++) {
				extraChoice.append(strings.get(i), null, Resources.CHOICE_ITEM_STYLE);
			}

			form.insert(fullscreenOffset, extraChoice);

			// Name label and editing field
			Label nameLabel = new Label(null,
					strings.get((short)0x11F), Resources.LABEL_STYLE);

			nameField = new TextField(null, null, 10, 0x02, Resources.CHOICE_STYLE);

			form.insert(fullscreenOffset, nameLabel);
			form.insert(fullscreenOffset, nameField);
		}

		// Last section
		fullscreenOffset++;

		// The last section index is one past the previous one, from 1 to 3; for example 3 when
		// both optional sections exist.
		String[] resetItems = new String[] {
			strings.get((short)0x1B7)
		};

		// The selection mirrors the muted state at construction only; nothing here reads it back.
		controlChoice = new ChoiceModel("", 2, resetItems, null, Resources.CONTROL_CHOICE_STYLE);

		if (settings.isMuted()) {
			controlChoice.setSelected(0, true);
		} else {
			controlChoice.setSelected(0, false);
		}

		resetItem = new Label(null,
				strings.get((short)0x1B6), 0, Resources.LABEL_STYLE);

		keyModeChoice = new ChoiceModel(null, 4, Resources.CHOICE_STYLE);

		// Entry order must match the switch in update(): 0 means mask 63, 1 means mask 31, and 2
		// means muted with mask 0.
		keyModeChoice.append(strings.get((short)0x1B9), null, Resources.CHOICE_ITEM_STYLE);
		keyModeChoice.append(strings.get((short)0x1B8), null, Resources.CHOICE_ITEM_STYLE);
		keyModeChoice.append(strings.get((short)0x1B7), null, Resources.CHOICE_ITEM_STYLE);

		// Preselect from the current option mask and muted state
		if (settings.optionMask == 63) {
			keyModeChoice.setSelected(0, true);
		} else if (settings.optionMask == 31) {
			keyModeChoice.setSelected(1, true);
		} else if (settings.isMuted()) {
			keyModeChoice.setSelected(2, true);
		} else {
			// Any other unmuted mask lands on entry 0 and is saved as 63.
			keyModeChoice.setSelected(0, true);
		}

		form.insert(fullscreenOffset, resetItem);
		form.insert(fullscreenOffset, keyModeChoice);

		form.addCommand(Commands.SAVE);
		form.addCommand(Commands.CANCEL);
		form.addCommand(Commands.EXIT);

		// Set this as the form's command listener
		form.setCommandListener(this);
	}

	@Override
	public final Displayable buildScreen() {

		// Without route options, the name field and road type keep their previous contents.
		RouteName opts = settings.routeOptions;

		// Show the current settings in the choice models
		displayChoice.setSelected(settings.languageIndex, true);

		// These guards must match the constructor's, because a choice model is null when its
		// section was not built.
		if (hasAdvanced) {
			soundChoice.setSelected(settings.vehicleIndex, true);
			vibrationChoice.setSelected(settings.costIndex, true);
			languageChoice.setSelected(settings.ferryMode, true);
			fontChoice.setSelected(settings.motorwayMode, true);
			// An index from 0 to 3, one per backlight entry.
			backlightChoice.setSelected(currentBacklight(), true);
			// A true showWarnings maps to entry 0 and false to entry 1; update() reverses this.
			orientationChoice.setSelected(
					settings.showWarnings ? 0 : 1, true);
		}

		if (hasService) {
			fullscreenItem.setText(settings.serviceId);
		}

		// nameField and extraChoice exist only when hasName is set.
		if (opts != null && hasName) {
			nameField.setText(opts.name);
			extraChoice.setSelected(settings.roadType, true);
		}

		return form;
	}

	@Override
	public final void onCommand(Command cmd, Item item) {
		finish();
	}

	// Read back the name from the text field
	public final String getNameText() {
		// Precondition: hasName must be set, otherwise nameField is null.
		return nameField.getText();
	}

	// Collect selections from all choice models and store
	// them in the shared settings
	public final void update() {

		settings.languageIndex = displayChoice.getSelectedIndex();

		if (hasAdvanced) {
			settings.vehicleIndex = soundChoice.getSelectedIndex();
			settings.costIndex = vibrationChoice.getSelectedIndex();
			settings.ferryMode = languageChoice.getSelectedIndex();
			settings.motorwayMode = fontChoice.getSelectedIndex();
			setBacklight(backlightChoice.getSelectedIndex());
			settings.showWarnings = (orientationChoice.getSelectedIndex() == 0);
		}

		if (hasName) {
			settings.setRoadType(extraChoice.getSelectedIndex());
		}

		// Apply the selection of the last section
		switch (keyModeChoice.getSelectedIndex()) {
		// With no selection or an index above 2 the switch changes nothing, so mute and mask keep
		// their values.
		case 0:
			settings.setMuted(false);
			settings.optionMask = 63;
			settings.showTraffic = true;
			settings.showSpeedLimit = true;
			break;
		case 1:
			settings.setMuted(false);
			settings.optionMask = 31;
			settings.showTraffic = false;
			settings.showSpeedLimit = false;
			break;
		case 2:
			settings.setMuted(true);
			settings.optionMask = 0;
			settings.showTraffic = false;
			settings.showSpeedLimit = false;
			break;
		}
	}

	// Save on the save command, otherwise defer to the base screen
	@Override
	public final void commandAction(Command cmd, Displayable disp) {
		// Selections are copied into settings before saveAndExit applies them. Other commands go
		// to the base screen unchanged.
		if (cmd == Commands.SAVE) {
			update();
			saveAndExit();
			return;
		}
		super.commandAction(cmd, disp);
	}

	// Apply the settings and return to the previous screen
	public final void saveAndExit() {

		// Step is cleared first so the check below only sees a change made during refresh.
		step = 0;
		refresh();

		// Only go back if refresh left the step unchanged
		if (step == 0) {
			navigator.show(previous, false);
		}
	}

	@Override
	public final void refresh() {

		// Nothing to apply without route options
		RouteName opts = settings.routeOptions;

		// Step then stays 0, so saveAndExit returns to the previous screen at once.
		if (opts == null) {
			return;
		}

		applySettings();
	}

	@Override
	public final boolean handleKey(int keyCode) {
		return super.handleKey(keyCode);
	}
}

package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

// Settings screen built from labelled choice groups; values are read from
// and written back to the shared settings object
public final class SettingsForm extends CommandScreen implements ItemCommandListener {

	// The underlying form widget
	private OptionForm form;

	// Choice models of the first and the advanced sections
	private ChoiceMenu displayChoice;
	/**
	 * soundChoice edits vehicleType, vibrationChoice routeCostIndex, languageChoice costAState,
	 * fontChoice costBState, backlightChoice the backlight and orientationChoice optionA.
	 * All of them stay null unless hasAdvanced is set.
	 */
	private ChoiceMenu soundChoice;
	private ChoiceMenu vibrationChoice;
	private ChoiceMenu languageChoice;
	private ChoiceMenu fontChoice;
	private ChoiceMenu backlightChoice;
	private ChoiceMenu orientationChoice;

	// Choice model of the name section
	private ChoiceMenu extraChoice;

	// Service id label and its toggle
	private WrappedText fullscreenItem;
	private WrappedText fullscreenToggle;

	// Name editing field
	private NumericInputField nameField;

	// Label of the last section
	private WrappedText resetItem;

	// Single-entry choice model, not added to the form
	private ChoiceMenu controlChoice;

	// Choice model of the last section
	private ChoiceMenu keyModeChoice;


	/**
	 * Sections depend on hasService, hasName and hasAdvanced. Their titles and the section indices
	 * used by insert below must stay in the same order.
	 */
	public SettingsForm() {

		// Collect the section titles
		ObjectList options = new ObjectList(2);

		// The first title is always added, so section 0 always exists. With neither optional
		// section the form has two sections.
		options.add(controller.getText((short)0x75));

		if (hasService) {
			options.add(controller.getText((short)0xB3));
		}
		if (hasName) {
			options.add(controller.getText((short)0x117));
		}

		options.add(controller.getText((short)0x122));

		String[] items = new String[options.size];
		options.copyInto(items);

		// Create the form with appropriate style
		form = new OptionForm(
				controller.getText((short)0x5E),
				items,
				null,
				Resources.OPTION_FORM_STYLE);

		// First section
		WrappedText tabLabel = new WrappedText(null,
				controller.getText((short)0x5F), Resources.LABEL_STYLE);

		form.insert(0, tabLabel);

		displayChoice = new ChoiceMenu(null, 4, Resources.CHOICE_STYLE);

		displayChoice.appendItem(controller.getText((short)0x60), null, Resources.CHOICE_ITEM_STYLE);
		displayChoice.appendItem(controller.getText((short)0x61), null, Resources.CHOICE_ITEM_STYLE);
		displayChoice.appendItem(controller.getText((short)0x62), null, Resources.CHOICE_ITEM_STYLE);

		form.insert(0, displayChoice);

		// Advanced choices, also in the first section
		if (hasAdvanced) {

			WrappedText langLabel = new WrappedText(null,
					controller.getText((short)0x65), Resources.LABEL_STYLE);

			form.insert(0, langLabel);

			soundChoice = new ChoiceMenu(null, 4, Resources.CHOICE_STYLE);

			soundChoice.appendItem(controller.getText((short)0x66), null, Resources.CHOICE_ITEM_STYLE);
			soundChoice.appendItem(controller.getText((short)0x67), null, Resources.CHOICE_ITEM_STYLE);
			soundChoice.appendItem(controller.getText((short)0x68), null, Resources.CHOICE_ITEM_STYLE);

			form.insert(0, soundChoice);

			WrappedText soundLabel = new WrappedText(null,
					controller.getText((short)0x69), Resources.LABEL_STYLE);

			form.insert(0, soundLabel);

			vibrationChoice = new ChoiceMenu(null, 4, Resources.CHOICE_STYLE);

			vibrationChoice.appendItem(controller.getText((short)0x6A), null, Resources.CHOICE_ITEM_STYLE);
			// Entry position is the stored index, so entry 1 shows string 0x6C and entry 2 shows
			// 0x6B.
			vibrationChoice.appendItem(controller.getText((short)0x6C), null, Resources.CHOICE_ITEM_STYLE);
			vibrationChoice.appendItem(controller.getText((short)0x6B), null, Resources.CHOICE_ITEM_STYLE);

			form.insert(0, vibrationChoice);

			WrappedText vibLabel = new WrappedText(null,
					controller.getText((short)0x6D), Resources.LABEL_STYLE);

			form.insert(0, vibLabel);

			languageChoice = new ChoiceMenu(null, 4, Resources.CHOICE_STYLE);

			languageChoice.appendItem(controller.getText((short)0x6E), null, Resources.CHOICE_ITEM_STYLE);
			languageChoice.appendItem(controller.getText((short)0x6F), null, Resources.CHOICE_ITEM_STYLE);

			form.insert(0, languageChoice);

			WrappedText fontLabel = new WrappedText(null,
					controller.getText((short)0x70), Resources.LABEL_STYLE);

			form.insert(0, fontLabel);

			fontChoice = new ChoiceMenu(null, 4, Resources.CHOICE_STYLE);

			// Shows the same two strings as languageChoice.
			fontChoice.appendItem(controller.getText((short)0x6E), null, Resources.CHOICE_ITEM_STYLE);
			fontChoice.appendItem(controller.getText((short)0x6F), null, Resources.CHOICE_ITEM_STYLE);

			form.insert(0, fontChoice);

			WrappedText scaleLabel = new WrappedText(null,
					controller.getText((short)0x20A), Resources.LABEL_STYLE);

			form.insert(0, scaleLabel);

			backlightChoice = new ChoiceMenu(null, 4, Resources.CHOICE_STYLE);

			backlightChoice.appendItem(controller.getText((short)0x22A), null, Resources.CHOICE_ITEM_STYLE);
			backlightChoice.appendItem(controller.getText((short)0xBF), null, Resources.CHOICE_ITEM_STYLE);
			backlightChoice.appendItem(controller.getText((short)0x207), null, Resources.CHOICE_ITEM_STYLE);
			backlightChoice.appendItem(controller.getText((short)0x208), null, Resources.CHOICE_ITEM_STYLE);

			form.insert(0, backlightChoice);

			WrappedText keyLabel = new WrappedText(null,
					controller.getText((short)0xF7), Resources.LABEL_STYLE);

			form.insert(0, keyLabel);

			orientationChoice = new ChoiceMenu(null, 4, Resources.CHOICE_STYLE);

			orientationChoice.appendItem(controller.getText((short)0x101), null, Resources.CHOICE_ITEM_STYLE);
			orientationChoice.appendItem(controller.getText((short)0x100), null, Resources.CHOICE_ITEM_STYLE);
			form.insert(0, orientationChoice);
		}

		// Index of the section being filled
		int fullscreenOffset = 0;

		if (hasService) {

			// When present, the service section is always index 1.
			fullscreenOffset = 1;

			// Section label, current service id and its toggle
			WrappedText fullscreenLabel = new WrappedText(null,
					controller.getText((short)0xB3), Resources.LABEL_STYLE);

			fullscreenLabel.options = 0;

			fullscreenItem = new WrappedText(null,
					settings.getUserName(), Resources.CHOICE_ITEM_STYLE);

			fullscreenItem.options = 0;

			fullscreenToggle = new WrappedText(
					controller.getText((short)0x71), null, Resources.CHOICE_ITEM_STYLE);

			fullscreenToggle.options = 2;
			// This screen owns the toggle. Its commandAction2 finishes the screen for any command or
			// item.
			fullscreenToggle.commandListener = this;

			form.insert(1, fullscreenLabel);
			form.insert(1, fullscreenItem);
			form.insert(1, fullscreenToggle);
		}

		if (hasName) {

			// The name section index is 1 without the service section and 2 with it.
			fullscreenOffset++;

			WrappedText areaLabel = new WrappedText(null,
					controller.getText((short)0x118), Resources.LABEL_STYLE);

			form.insert(fullscreenOffset, areaLabel);

			extraChoice = new ChoiceMenu(null, 4, Resources.CHOICE_STYLE);

			// Six consecutive string ids give entries 0 to 5, which is the index passed to
			// setRouteMode.
			for (short i = 0x119; i <= 0x11e; i++) {
				extraChoice.appendItem(controller.getText(i), null, Resources.CHOICE_ITEM_STYLE);
			}

			form.insert(fullscreenOffset, extraChoice);

			// Name label and editing field
			WrappedText nameLabel = new WrappedText(null,
					controller.getText((short)0x11F), Resources.LABEL_STYLE);

			nameField = new NumericInputField(null, null, 10, 0x02, Resources.CHOICE_STYLE);

			form.insert(fullscreenOffset, nameLabel);
			form.insert(fullscreenOffset, nameField);
		}

		// Last section
		fullscreenOffset++;

		// The last section index is one past the previous one, from 1 to 3; for example 3 when
		// both optional sections exist.
		String[] resetItems = new String[] {
			controller.getText((short)0x1B7)
		};

		// The selection mirrors the muted state at construction only; nothing here reads it back.
		controlChoice = new ChoiceMenu("", 2, resetItems, null, Resources.CONTROL_CHOICE_STYLE);

		if (dataStore.isFlagEnabled()) {
			controlChoice.setItemSelected(0, true);
		} else {
			controlChoice.setItemSelected(0, false);
		}

		resetItem = new WrappedText(null,
				controller.getText((short)0x1B6), 0, Resources.LABEL_STYLE);

		keyModeChoice = new ChoiceMenu(null, 4, Resources.CHOICE_STYLE);

		// Entry order must match the switch in update(): 0 means mask 63, 1 means mask 31, and 2
		// means muted with mask 0.
		keyModeChoice.appendItem(controller.getText((short)0x1B9), null, Resources.CHOICE_ITEM_STYLE);
		keyModeChoice.appendItem(controller.getText((short)0x1B8), null, Resources.CHOICE_ITEM_STYLE);
		keyModeChoice.appendItem(controller.getText((short)0x1B7), null, Resources.CHOICE_ITEM_STYLE);

		form.insert(fullscreenOffset, resetItem);
		form.insert(fullscreenOffset, keyModeChoice);

		form.addCommand(cmdEdit);
		form.addCommand(cmdNext);
		form.addCommand(cmdSearch);

		// Set this as the form's command listener
		form.setCommandListener(this);
	}

	@Override
	public final Displayable buildScreen() {

		// Without the user's rights, the name field and road type keep their previous contents.
		StoredValue opts = dataStore.storedValue;

		// Show the current settings in the choice models
		displayChoice.setItemSelected(dataStore.level, true);

		// These guards must match the constructor's, because a choice model is null when its
		// section was not built.
		if (hasAdvanced) {
			soundChoice.setItemSelected(dataStore.vehicleType, true);
			vibrationChoice.setItemSelected(dataStore.routeCostIndex, true);
			languageChoice.setItemSelected(dataStore.costAState, true);
			fontChoice.setItemSelected(dataStore.costBState, true);
			// An index from 0 to 3, one per backlight entry.
			backlightChoice.setItemSelected(currentBacklight(), true);
			// A true optionA maps to entry 0 and false to entry 1; update() reverses this.
			orientationChoice.setItemSelected(
					dataStore.optionA ? 0 : 1, true);
		}

		if (hasService) {
			fullscreenItem.setText3(settings.getUserName());
		}

		// nameField and extraChoice exist only when hasName is set.
		if (opts != null && hasName) {
			nameField.setText5(opts.name);
			extraChoice.setItemSelected(dataStore.routeMode, true);
		}

		// Preselect from the current option mask and muted state
		if (dataStore.mask == 63) {
			keyModeChoice.setItemSelected(0, true);
		} else if (dataStore.mask == 31) {
			keyModeChoice.setItemSelected(1, true);
		} else if (dataStore.isFlagEnabled()) {
			keyModeChoice.setItemSelected(2, true);
		} else {
			// Any other unmuted mask lands on entry 0 and is saved as 63.
			keyModeChoice.setItemSelected(0, true);
		}

		return form;
	}

	@Override
	public final void commandAction2(Command cmd, Item item) {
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

		dataStore.level = displayChoice.getSelectedIndex();

		if (hasAdvanced) {
			dataStore.vehicleType = soundChoice.getSelectedIndex();
			dataStore.routeCostIndex = vibrationChoice.getSelectedIndex();
			dataStore.costAState = languageChoice.getSelectedIndex();
			dataStore.costBState = fontChoice.getSelectedIndex();
			setBacklight(backlightChoice.getSelectedIndex());
			dataStore.optionA = (orientationChoice.getSelectedIndex() == 0);
		}

		if (hasName) {
			dataStore.setRouteMode(extraChoice.getSelectedIndex());
		}

		// Apply the selection of the last section
		switch (keyModeChoice.getSelectedIndex()) {
		// With no selection or an index above 2 the switch changes nothing, so mute and mask keep
		// their values.
		case 0:
			dataStore.setFlagEnabled(false);
			dataStore.mask = 63;
			dataStore.showIcons = true;
			dataStore.showLabels = true;
			break;
		case 1:
			dataStore.setFlagEnabled(false);
			dataStore.mask = 31;
			dataStore.showIcons = false;
			dataStore.showLabels = false;
			break;
		case 2:
			dataStore.setFlagEnabled(true);
			dataStore.mask = 0;
			dataStore.showIcons = false;
			dataStore.showLabels = false;
			break;
		}
	}

	// Save on the save command, otherwise defer to the base screen
	@Override
	public final void commandAction(Command cmd, Displayable disp) {
		// Selections are copied into settings before saveAndExit applies them. Other commands go
		// to the base screen unchanged.
		if (cmd == cmdEdit) {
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
			presenter.showScreen(mode, false);
		}
	}

	@Override
	public final void refresh() {

		// Nothing to apply without the user's rights
		StoredValue opts = dataStore.storedValue;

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

/*
 * Builds a multi-step picker form whose contents depend on the current state value. Each call to
 * getDisplayable or update clears the form and runs populateItems, which adds the prompt and the
 * list container and then fills the list for that step. Step 0 offers up to five entries gated by
 * flag bits and runtime conditions. Steps 4 and 6 list record values, steps 5 and 7 add an input
 * field, and step 8 shows a two-line summary. Callers read the focused index, map it to a kind
 * through getKind, and collect typed text through readName.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

public final class ChoiceListScreen extends PickerScreen {

	// Form and container list
	private FilterableList form;
	private ListContainer list;

	// Prompt and the selectable entries of step 0
	public WrappedText prompt;
	/**
	 * Kept as fields so getKind can tell the step-0 entries apart by reference; each one is
	 * replaced only when its condition holds during a step-0 fill.
	 */
	public WrappedText firstItem;
	public WrappedText secondItem;
	public WrappedText thirdItem;
	public WrappedText fourthItem;
	public WrappedText fifthItem;

	// Text input fields
	private NumericInputField titleField;
	/**
	 * titleField is created in step 5 and read, then released, by readName; detailField is created
	 * in step 7.
	 */
	private NumericInputField detailField;

	public final boolean isChoiceScreen() {
		return true;
	}

	public ChoiceListScreen() {
		// nextCommand and backCommand are not declared here, so they come from PickerScreen; this
		// screen receives their events as the form's listener.
		form = new FilterableList(controller.getText((short)0x84), false, Constants.menuStyle);

		// Create a label for prompt/status text
		prompt = new WrappedText(null, null, Constants.favoriteStyle);

		// Create the list container for displaying choices
		list = new ListContainer(true, Constants.listBoxStyle);

		form.addCommand(nextCommand);
		form.addCommand(backCommand);

		// Set this as the form's command listener
		form.setCommandListener(this);
	}

	// Populate the list with items based on the current screen step
	private void populateItems() {

		// The prompt is added before the list container, so in each step the prompt appears above
		// the choices.
		form.addItem(prompt);

		// Step 5 uses its own list style
		if (state == 5) {
			list.applyStyle(Constants.listBoxStyle);
			form.addItem(list);
		} else {
			list.applyStyle(Constants.listBoxStyle);
			form.addItem(list);
		}

		switch (state) {
		case 0: {
			// Entries enabled by the flag bits
			prompt.setText(controller.getText((short)0x189));

			// The first two entries depend on opposite audibility states, so at most one of them
			// is added. For example, flags = 5 with sound audible and an endpoint set adds
			// firstItem, then thirdItem, so list index 1 maps to kind 3.
			if ((flags & 1) != 0 && AudioEngine.getInstance().isAudible()) {
				firstItem = new WrappedText(null, controller.getText((short)0x191), Constants.favoriteStyle);
				firstItem.options = 3;
				list.addItem(firstItem);
			}
			if ((flags & 2) != 0 && !AudioEngine.getInstance().isAudible()) {
				secondItem = new WrappedText(null, controller.getText((short)0x192), Constants.favoriteStyle);
				secondItem.options = 3;
				list.addItem(secondItem);
			}
			if ((flags & 4) != 0 && dataStore.getEndPoint() != null) {
				thirdItem = new WrappedText(null, controller.getText((short)0x193), Constants.favoriteStyle);
				thirdItem.options = 3;
				list.addItem(thirdItem);
			}
			if ((flags & 8) != 0 && dataStore.routeRequest != null) {
				fourthItem = new WrappedText(null, controller.getText((short)0x75), Constants.favoriteStyle);
				fourthItem.options = 3;
				list.addItem(fourthItem);
			}
			if ((flags & 16) != 0 && dataStore.selectedEntry != null) {
				fifthItem = new WrappedText(null, controller.getText((short)0x194), Constants.favoriteStyle);
				fifthItem.options = 3;
				list.addItem(fifthItem);
			}
			break;
		}

		case 1: {
			prompt.setText(controller.getText((short)0x18A));

			WrappedText cat1 = new WrappedText(null, controller.getText((short)0x18E), Constants.favoriteStyle);
			cat1.options = 3;
			list.addItem(cat1);

			WrappedText cat2 = new WrappedText(null, controller.getText((short)0x195), Constants.favoriteStyle);
			cat2.options = 3;
			list.addItem(cat2);
			break;
		}
		case 2: {
			prompt.setText(controller.getText((short)0x18B));

			WrappedText cat1 = new WrappedText(null, controller.getText((short)0x196), Constants.favoriteStyle);
			cat1.options = 3;
			list.addItem(cat1);

			WrappedText cat2 = new WrappedText(null, controller.getText((short)0x197), Constants.favoriteStyle);
			cat2.options = 3;
			list.addItem(cat2);
			break;
		}

		case 3: {
			prompt.setText(controller.getText((short)0x18C));

			if (dataStore.state != AppState.STATE_FAILED) {
				WrappedText fieldLabel = new WrappedText(null, controller.getText((short)0xCB), Constants.favoriteStyle);
				fieldLabel.options = 3;
				list.addItem(fieldLabel);
			}

			WrappedText contactLabel = new WrappedText(null, controller.getText((short)0x198), Constants.favoriteStyle);
			contactLabel.options = 3;
			list.addItem(contactLabel);
			break;
		}

		case 4: {
			// With the phone book refused, step 4 rewinds to 3 without adding entries or setting the prompt in
			// this pass.
			if (dataStore.state == AppState.STATE_FAILED) {
				state = 3;
				break;
			}
			if (dataStore.state == AppState.STATE_NONE) {
				// While the phone book is not read, a contacts loader is queued each time step 4 is filled.
				dataStore.menuItems.enqueue(new TaskLoader(1, 0x32, controller.getText((short)0xFA)));
			}

			if (pickType == 1) {
				prompt.setText(controller.getText((short)0x18F));
				// pickType 1 takes the entries from contacts, and any other value takes them from
				// contactList. The chosen array is kept in entries, and each entry's string at
				// (105, 0) becomes its label.
				entries = dataStore.contacts;
			} else {
				prompt.setText(controller.getText((short)0x18D));
				entries = dataStore.contactList;
			}

			// A null list adds nothing and leaves the picker step unchanged.
			if (entries != null) {
				if (entries.length == 0) {
					WrappedText noItems = new WrappedText(null, controller.getText((short)0x1C3), 0, Constants.favoriteStyle);
					list.addItem(noItems);
					// An empty array shows one notice and clears the visible flag, while a
					// non-empty array sets it; setPickerActive writes the same flag.
					form.visible = false;
				} else {
					for (int i = 0; i < entries.length; i++) {
						String name = entries[i].getString(105, 0);
						WrappedText contactLabel = new WrappedText(null, name, Constants.favoriteStyle);
						contactLabel.options = 3;
						list.addItem(contactLabel);
					}
					form.visible = true;
				}
			}
			break;
		}

		case 5: {
			// Input constraints passed to the text field
			int inputType;
			if (pickType == 1) {
				inputType = 524289;
				prompt.setText(controller.getText((short)0x18E));
			} else {
				inputType = 524291;
				prompt.setText(controller.getText((short)0x13C));
			}
			// A new field replaces the previous one each time step 5 is filled, so text typed
			// before an update is not carried over.
			titleField = new NumericInputField("", null, 30, inputType, Constants.inputStyle);
			list.addItem(titleField);
			break;
		}

		case 6: {
			prompt.setText(controller.getText((short)0x18D));
			// Adds one label for each value stored under fieldId in selectedRecord, in index
			// order.
			for (int i = 0; i < selectedRecord.countValues(fieldId); i++) {
				String value = selectedRecord.getString(fieldId, i);
				WrappedText valueLabel = new WrappedText(null, value, Constants.favoriteStyle);
				valueLabel.options = 3;
				list.addItem(valueLabel);
			}
			break;
		}

		case 7: {
			prompt.setText(controller.getText((short)0x190));

			// For a kind outside 1 to 6 no field is made here, and the previous detailField is
			// added.
			switch (kind) {
			case 1:
			case 2:
				detailField = new NumericInputField(null, controller.getText((short)0x199), 100, 0);
				break;
			case 3:
				detailField = new NumericInputField(null, controller.getText((short)0x19A), 100, 0);
				break;
			case 4:
				detailField = new NumericInputField(null, controller.getText((short)0x1AA), 100, 0);
				break;
			case 5:
				detailField = new NumericInputField(null, controller.getText((short)0x19B), 100, 0);
				break;
			case 6:
				detailField = new NumericInputField(null, controller.getText((short)0x1AB), 100, 0);
				break;
			}
			list.addItem(detailField);
			break;
		}
		case 8: {
			prompt.setText(controller.getText((short)0x84));

			String nameLabel;
			if (pickType == 1) {
				nameLabel = controller.getText((short)0x3B);
			} else {
				nameLabel = controller.getText((short)0x13C);
			}

			WrappedText namePromptLabel = new WrappedText(null, nameLabel, Constants.favoriteStyle);

			// With pendingName "A" and selectedLabel "B" this shows "A B"; a null part is
			// concatenated as "null".
			String nameText = pendingName + " " + selectedLabel;
			WrappedText nameDisplay = new WrappedText(null, nameText, Constants.favoriteStyle);

			list.addItem(namePromptLabel);
			list.addItem(nameDisplay);
			break;
		}
		}
	}

	public final Displayable getDisplayable() {
		form.clear();
		populateItems();
		return form;
	}

	@Override
	public final void update() {
		form.clear();
		// update also empties the list container before refilling it, so repeated updates do not
		// stack entries.
		list.clearItems();
		populateItems();
	}

	@Override
	public final int getSelectedIndex() {
		// The index counts only the entries actually added, so in step 0 it depends on which flag
		// conditions held.
		return list.focusedIndex;
	}

	@Override
	public final int getKind(int index) {
		// Matches by reference against the five stored step-0 entries and returns 0 for any other
		// item, including items from later steps.
		WrappedText item = (WrappedText) list.getItem(index);

		if (item == secondItem) return 2;
		if (item == firstItem) return 1;
		if (item == thirdItem) return 3;
		if (item == fourthItem) return 4;
		if (item == fifthItem) return 5;
		return 0;
	}

	@Override
	public final String getLabelAt(int index) {
		// The cast assumes a WrappedText at that index, which holds for steps 0 to 4, 6 and 8.
		WrappedText item = (WrappedText) list.getItem(index);
		return item.text;
	}

	@Override
	public final void setPickerActive(boolean active) {
		form.visible = active;
	}

	@Override
	public final String readName() {
		// The reference is dropped after reading, so step 5 must be filled again before the next
		// call.
		String result = titleField.getText();
		titleField = null;
		return result;
	}
}

package unnamed;

import javax.microedition.lcdui.Displayable;

public final class ChoiceListScreen extends PickerScreen {

	// Form and container list
	private ItemList form;
	/**
	 * The same container is reused for every step; update() clears it before refilling.
	 */
	private ListContainer list;

	// Prompt and the selectable entries of step 0
	public Label prompt;
	/**
	 * The step-0 entries are kept so getKind can map a list row back to kind 1 to 5 by identity.
	 */
	public Label firstItem;
	public Label secondItem;
	public Label thirdItem;
	public Label fourthItem;
	public Label fifthItem;

	// Text input fields
	private TextField titleField;
	private TextField detailField;

	public final boolean isChoiceScreen() {
		return true;
	}

	public ChoiceListScreen() {
		form = new ItemList(strings.get((short)0x84), false, Resources.LIST_STYLE);

		// Create a label for prompt/status text
		prompt = new Label(null, null, Resources.VALUE_LABEL_STYLE);

		// Create the list container for displaying choices
		list = new ListContainer(true, Resources.LIST_CONTAINER_STYLE);

		form.addCommand(nextCommand);
		form.addCommand(backCommand);

		// Set this as the form's command listener
		form.setCommandListener(this);
	}

	// Populate the list with items based on the current screen step
	private void populateItems() {

		form.setPrompt(prompt);

		// Step 5 uses its own list style
		if (step == 5) {
			form.setContent(list, Resources.LIST_ITEMS_STYLE);
		} else {
			form.setContent(list, Resources.LIST_CONTAINER_STYLE);
		}

		switch (step) {
		case 0: {
			// Entries enabled by the flag bits
			prompt.setText(strings.get((short)0x189));

			// Bits 1 and 2 depend on opposite fix states, so at most one of these two entries
			// appears.
			if ((flags & 1) != 0 && GpsReceiver.getInstance().hasFix()) {
				firstItem = new Label(null, strings.get((short)0x191), Resources.VALUE_LABEL_STYLE);
				firstItem.layout = 3;
				list.addItem(firstItem);
			}
			if ((flags & 2) != 0 && !GpsReceiver.getInstance().hasFix()) {
				secondItem = new Label(null, strings.get((short)0x192), Resources.VALUE_LABEL_STYLE);
				secondItem.layout = 3;
				list.addItem(secondItem);
			}
			if ((flags & 4) != 0 && settings.endPoint != null) {
				thirdItem = new Label(null, strings.get((short)0x193), Resources.VALUE_LABEL_STYLE);
				thirdItem.layout = 3;
				list.addItem(thirdItem);
			}
			if ((flags & 8) != 0 && settings.activeRoute != null) {
				fourthItem = new Label(null, strings.get((short)0x75), Resources.VALUE_LABEL_STYLE);
				fourthItem.layout = 3;
				list.addItem(fourthItem);
			}
			if ((flags & 16) != 0 && settings.viaPoint != null) {
				fifthItem = new Label(null, strings.get((short)0x194), Resources.VALUE_LABEL_STYLE);
				fifthItem.layout = 3;
				list.addItem(fifthItem);
			}
			break;
		}

		case 1: {
			prompt.setText(strings.get((short)0x18A));

			Label cat1 = new Label(null, strings.get((short)0x18E), Resources.VALUE_LABEL_STYLE);
			cat1.layout = 3;
			list.addItem(cat1);

			Label cat2 = new Label(null, strings.get((short)0x195), Resources.VALUE_LABEL_STYLE);
			cat2.layout = 3;
			list.addItem(cat2);
			break;
		}
		case 2: {
			prompt.setText(strings.get((short)0x18B));

			Label cat1 = new Label(null, strings.get((short)0x196), Resources.VALUE_LABEL_STYLE);
			cat1.layout = 3;
			list.addItem(cat1);

			Label cat2 = new Label(null, strings.get((short)0x197), Resources.VALUE_LABEL_STYLE);
			cat2.layout = 3;
			list.addItem(cat2);
			break;
		}

		case 3: {
			prompt.setText(strings.get((short)0x18C));

			if (settings.routeTypeCode != RouteSettings.ROUTE_TYPE_ECO) {
				Label fieldLabel = new Label(null, strings.get((short)0xCB), Resources.VALUE_LABEL_STYLE);
				fieldLabel.layout = 3;
				list.addItem(fieldLabel);
			}

			Label contactLabel = new Label(null, strings.get((short)0x198), Resources.VALUE_LABEL_STYLE);
			contactLabel.layout = 3;
			list.addItem(contactLabel);
			break;
		}

		case 4: {
			// For eco routes, step 4 rewinds to 3 without adding entries or setting the prompt in
			// this pass.
			if (settings.routeTypeCode == RouteSettings.ROUTE_TYPE_ECO) {
				step = 3;
				break;
			}
			if (settings.routeTypeCode == RouteSettings.ROUTE_TYPE_FASTEST) {
				// A notice is queued each time step 4 is filled for the fastest route type.
				settings.messages.add(new Notice(1, 0x32, strings.get((short)0xFA)));
			}

			if (variant == 1) {
				prompt.setText(strings.get((short)0x18F));
				contactList = settings.contacts;
			} else {
				prompt.setText(strings.get((short)0x18D));
				contactList = settings.selectedContacts;
			}

			// A null list adds nothing and leaves the picker state unchanged.
			if (contactList != null) {
				// An empty list shows one placeholder and disables the picker, so the placeholder
				// cannot be chosen.
				if (contactList.length == 0) {
					Label noItems = new Label(null, strings.get((short)0x1C3), 0, Resources.VALUE_LABEL_STYLE);
					list.addItem(noItems);
					form.setPickerActive(false);
				} else {
					for (int i = 0; i < contactList.length; i++) {
						String name = contactList[i].getString(105, 0);
						Label contactLabel = new Label(null, name, Resources.VALUE_LABEL_STYLE);
						contactLabel.layout = 3;
						list.addItem(contactLabel);
					}
					form.setPickerActive(true);
				}
			}
			break;
		}

		case 5: {
			// Input constraints passed to the text field
			int inputType;
			if (variant == 1) {
				inputType = 524289;
				prompt.setText(strings.get((short)0x18E));
			} else {
				inputType = 524291;
				prompt.setText(strings.get((short)0x13C));
			}
			// A new field replaces the previous one every time step 5 is filled; readName reads it
			// once.
			titleField = new TextField("", null, 30, inputType, Resources.TEXT_FIELD_STYLE);
			list.addItem(titleField);
			break;
		}

		case 6: {
			prompt.setText(strings.get((short)0x18D));
			for (int i = 0; i < choiceModel.countValues(choiceKey); i++) {
				String value = choiceModel.getString(choiceKey, i);
				Label valueLabel = new Label(null, value, Resources.VALUE_LABEL_STYLE);
				valueLabel.layout = 3;
				list.addItem(valueLabel);
			}
			break;
		}

		case 7: {
			prompt.setText(strings.get((short)0x190));

			// For a subKind outside 1 to 6 no field is made here, and the previous detailField is
			// added.
			switch (subKind) {
			case 1:
			case 2:
				detailField = new TextField(null, strings.get((short)0x199), 100, 0);
				break;
			case 3:
				detailField = new TextField(null, strings.get((short)0x19A), 100, 0);
				break;
			case 4:
				detailField = new TextField(null, strings.get((short)0x1AA), 100, 0);
				break;
			case 5:
				detailField = new TextField(null, strings.get((short)0x19B), 100, 0);
				break;
			case 6:
				detailField = new TextField(null, strings.get((short)0x1AB), 100, 0);
				break;
			}
			list.addItem(detailField);
			break;
		}
		case 8: {
			prompt.setText(strings.get((short)0x84));

			String nameLabel;
			if (variant == 1) {
				nameLabel = strings.get((short)0x3B);
			} else {
				nameLabel = strings.get((short)0x13C);
			}

			Label namePromptLabel = new Label(null, nameLabel, Resources.INFO_LABEL_STYLE);

			// Joins title and value with one space.
			String nameText = title + " " + value;
			Label nameDisplay = new Label(null, nameText, Resources.INFO_LABEL_STYLE);

			list.addItem(namePromptLabel);
			list.addItem(nameDisplay);
			break;
		}
		}
	}

	public final Displayable buildScreen() {
		// Unlike update(), this does not clear the list.
		form.reset();
		populateItems();
		return form;
	}

	@Override
	public final void update() {
		form.reset();
		// Without clearing, the rows of the previous step would remain next to the new ones.
		list.clearItems();
		populateItems();
	}

	@Override
	public final int getSelectedIndex() {
		// The index of the focused row, counted in the order rows were added.
		return list.focusedIndex;
	}

	@Override
	public final int getKind(int index) {
		Label item = (Label) list.getItem(index);

		// The identity checks use the fields from the last step-0 fill; rows from other steps give
		// 0.
		if (item == secondItem) return 2;
		if (item == firstItem) return 1;
		if (item == thirdItem) return 3;
		if (item == fourthItem) return 4;
		if (item == fifthItem) return 5;
		return 0;
	}

	@Override
	public final String getLabelAt(int index) {
		Label item = (Label) list.getItem(index);
		return item.text;
	}

	@Override
	public final void setPickerActive(boolean active) {
		form.setPickerActive(active);
	}

	@Override
	public final String readName() {
		String result = titleField.getText();
		// The field is dropped after reading, so a second call before step 5 is filled again has
		// no field to read.
		titleField = null;
		return result;
	}
}

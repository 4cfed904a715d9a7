package unnamed;

import javax.microedition.lcdui.Displayable;

public final class SettingsForm2 extends SettingsBase
{
	private Form form;
	private TextField nameField;
	private TextField urlField;

	/**
	 * Creates a new settings form.
	 */
	public SettingsForm2()
	{
		String title = strings.getString((short) 17);

		form = new Form(title, Resources.formStyle);

		Label nameLabel = new Label(null, strings.getString((short) 0), Resources.labelStyle);
		// Both fields are created empty and are limited to 256 characters.
		nameField = new TextField(null, null, 256, 0, Resources.fieldStyle);

		Label urlLabel = new Label(null, strings.getString((short) 1), Resources.labelStyle);
		urlField = new TextField(null, null, 256, 0, Resources.fieldStyle);

		// Each label goes right before its field, so the form shows the name label and field, then
		// the URL label and field.
		form.append(nameLabel);
		form.append(nameField);
		form.append(urlLabel);
		form.append(urlField);
		form.addCommand(backCommand);
		form.addCommand(cancelCommand);
		// Back and cancel are reported to this screen, which must therefore be a command listener.
		form.setCommandListener(this);
	}

	/**
	 * Check if screen can be cancelled.
	 * 
	 * @return true if screen can be cancelled.
	 */
	public final boolean isCancellable()
	{
		return true;
	}

	/**
	 * Retrieve displayable.
	 * 
	 * @return the displayable.
	 */
	public final Displayable getDisplayable()
	{
		return form;
	}

	/**
	 * Set name.
	 * 
	 * @param value the name.
	 */
	public final void setName(String value)
	{
		nameField.setText(value);
	}

	/**
	 * Retrieve name.
	 * 
	 * @return the name.
	 */
	public final String getName()
	{
		// Returns the field text as it stands, with no trimming or validation.
		return nameField.getText();
	}

	/**
	 * Set URL.
	 * 
	 * @param value the URL.
	 */
	public final void setUrl(String value)
	{
		urlField.setText(value);
	}

	/**
	 * Retrieve URL.
	 * 
	 * @return the URL.
	 */
	public final String getUrl()
	{
		return urlField.getText();
	}
}

package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Form of a name and a description (text 17 as title); Back and Cancel return to the screen it was
 * opened from, and its owner reads the fields.
 */
public final class SettingsForm2 extends BaseScreen
{
	private Form form;
	private NumericInputField nameField;
	private NumericInputField urlField;
	public Command backCommand = cmdSecondary;
	public Command cancelCommand = Constants.cancelCommand;

	/**
	 * Creates a new settings form.
	 */
	public SettingsForm2()
	{
		String title = controller.getText((short) 17);

		form = new Form(title, Resources.formStyle, true);

		WrappedText nameLabel = new WrappedText(null, controller.getText((short) 0), Resources.labelStyle);
		// Both fields are created empty and are limited to 256 characters.
		nameField = new NumericInputField(null, null, 256, 0, Resources.inputStyle);

		WrappedText urlLabel = new WrappedText(null, controller.getText((short) 1), Resources.labelStyle);
		urlField = new NumericInputField(null, null, 256, 0, Resources.inputStyle);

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
	 * Back and Cancel both return to the screen this form was opened from.
	 */
	public final void commandAction(Command command, Displayable displayable)
	{
		if (command == backCommand || command == cancelCommand)
		{
			presenter.showScreen(mode, false);
		}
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
		nameField.setText5(value);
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
		urlField.setText5(value);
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

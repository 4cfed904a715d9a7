/*
 * Fills a help list from a per-language resource and empties it again when Back is pressed.
 * loadHelp acts only on topic 0, and any other topic leaves the content group untouched. Each load
 * appends to the same content group, so commandAction has to clear it before the next load.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * The help pages shipped with the program: a list titled "help" whose text loadHelp reads from a
 * resource per topic and language. Back leaves it for the screen it was opened from.
 */
public final class HelpScreen extends BaseScreen {
	public LabelItem2 helpList = new LabelItem2(controller.getText((short) 126), Constants.HELP_LIST_STYLE);
	private ItemGroup content = new ItemGroup();

	public HelpScreen() {
		helpList.addItem(content);
		helpList.addCommand(cmdBack);
		helpList.setCommandListener(this);
	}

	public void loadHelp(final int topic) {
		switch (topic) {
		case 0: {
			DataInputStream stream = null;
			try {
				// The resource name ends with the current language's name, so each language needs
				// its own file.
				final String place = "/help_mainmenu_nav_"
						+ AppState.getInstance().language.name;
				stream = new DataInputStream(
						MapResources.openResourceOrThrow(place));
				// The leading int is read and discarded; the second gives the number of records,
				// each an int style code followed by a UTF string.
				stream.readInt();
				final int count = stream.readInt();
				// The extra slot holds the blank line appended after the records.
				content.allocate(count + 1);
				int index = 0;
				TextLine line = null;
				while (index < count) {
					final int type = stream.readInt();
					final String text = stream.readUTF();
					switch (type) {
					case 0:
					case 4: {
						line = new TextLine(text, Constants.HELP_TEXT_STYLE);
						break;
					}
					case 1: {
						line = new TextLine(text, Constants.HELP_HEADING_STYLE);
						break;
					}
					case 2: {
						line = new TextLine(text, Constants.HELP_SUBHEADING_STYLE);
						break;
					}
					case 3: {
						line = new TextLine(text, Constants.HELP_NOTE_STYLE);
						break;
					}
					}
					if (line != null) {
						content.add(line);
					}
					++index;
				}
				line = new TextLine(" \n", Constants.HELP_TEXT_STYLE);
				content.add(line);
				break;
			} catch (IOException ex) {
			} finally {
				// A read error stops loading; lines already added stay in the list, and errors on
				// close are ignored.
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException ex) {
					}
				}
			}
			break;
		}
		}
	}

	public Displayable getDisplayable() {
		return helpList;
	}

	public void commandAction(final Command command,
			final Displayable displayable) {
		if (command == cmdBack) {
			content.clear();
			presenter.showScreen(mode, false);
		}
	}
}

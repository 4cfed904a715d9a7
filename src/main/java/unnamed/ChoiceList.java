package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * List backed by a ChoiceMenu, the form's content. In mode 3 the action command is attached only
 * while items exist. In other modes the model's own commands are put on the screen or taken off
 * instead (Form.onStyleReplaced/onStyleRestored).
 */
public class ChoiceList extends Form {
    public static final Command selectCommand = new Command("Wählen", 8, 10);

    private ObjectList titles;

    private Command actionCommand = selectCommand;

    private ChoiceMenu model;

    private boolean useTitles;

    private int mode;

    /** The screen that owns this list: it takes the keys before the list does. */
    public Callback owner;

    public ChoiceList(String title, int choiceType, ValueTable style) {
        this(title, choiceType, new String[0], new Image[0], style);
    }

    public ChoiceList(String title, int choiceType, String[] stringElements,
            Image[] imageElements, ValueTable style) {
        super(title, style, false);

        this.mode = choiceType;
        model = new ChoiceMenu(null, mode, stringElements, imageElements,
                style, true);
        model.active = true;
        model.screen = this;
        // The model is the form's content: it scrolls within the form's height.
        model.setScrollBounds(0, contentHeight);

        content = model;
    }

    public final int getCount() {
        return content.size();
    }

    public final String getItemText(int index) {
        return model.getItemLabel(index);
    }

    public final Image getItemImage(int index) {
        return model.getItemImage(index);
    }

    public final int addItem(String name, Image img) {
        return addItem(name, img, null);
    }

    public final int addItem(String name, Image image, ValueTable style) {
        // With titles on, an item with both image and name stores its name as a title instead of a
        // caption. Items without one get "", so titles stay index-aligned with the model.
        if (useTitles) {
            if ((image != null) && (name != null)) {
                titles.add(name);
                name = null;

                // Remove initial empty title.
                if (titles.size == 1) {
                    setTitle(null);
                }
            } else {
                titles.add("");
            }
        }

        final int pos = model.appendItem(name, image, style);
        // Position 0 means the list was empty before this item.
        if (pos == 0) {
            //first element was added
            if (mode == 3 && actionCommand != null) {
                addCommand(actionCommand);
            } else {
                onStyleReplaced(model);
            }
        }
        return pos;
    }

    public final void setItem(int pos, String text, Image image,
            ValueTable style) {
        model.setItem(pos, text, image, style);
    }

    public final void insertItem(int pos, String text, Image image,
            ValueTable style) {
        model.insertItem(pos, text, image, style);
    }

    public final void removeItem(int pos) {
        if (useTitles) {
            titles.remove(pos);
        }

        model.deleteItem(pos);

        //last element was removed
        if (model.size() == 0) {
            if (mode == 3 && actionCommand != null) {
                super.removeCommand(actionCommand);
            } else {
                onStyleRestored(model);
            }
        }
    }

    public final void clearItems() {
        if (useTitles) {
            titles.clear();
        }
        model.deleteAll();

        // The command or source is detached even if the list was already empty.
        if (mode == 3 && actionCommand != null) {
            super.removeCommand(actionCommand);
        } else {
            onStyleRestored(model);
        }
    }

    public final int getSelection() {
        return model.getSelectedIndex();
    }

    public final void setItemSelected(int index, boolean isSelected) {
        model.setItemSelected(index, isSelected);
    }

    public final void removeCommand(Command command) {
        // Clearing it here stops addItem from attaching this command again.
        if (command == actionCommand) {
            //allow the attribute to be reset to null
            actionCommand = null;
        }
        super.removeCommand(command);
    }

    // Allow to set the "real" action command of this ChoiceList.
    public final void setActionCommand(Command cmd) {
        // Modes other than 3 ignore the call. The model gets the same command.
        if (mode == 3) {
            if (actionCommand != null) {
                super.removeCommand(actionCommand);
            }
            actionCommand = cmd;
            if (model.size() > 0) {
                //add new action command directly if items are available
                addCommand(cmd);
            }
            model.selectCommand = cmd;
        }
    }

    public final void applyStyle(ValueTable style) {
        model.applyStyle(style);

        // A missing flag 37 leaves useTitles unchanged. The titles list is built only the first
        // time titles are enabled.
        final Boolean titles = style.getBoolean(37);
        if (titles != null) {
            useTitles = titles.booleanValue();

            // If these titles are enabled, extract the "title" part from the image items.
            if (useTitles && this.titles == null) {
                this.titles = new ObjectList();

                final Item[] content = model.getItems();
                for (int i = 0; i < content.length; ++i) {
                    final IconItem section = (IconItem) content[i];
                    final String caption = section.text;
                    if (caption != null) {
                        section.setLabel((String) null);
                        this.titles.add(caption);

                        // Dynamically initialize title of first element.
                        if (i == 0) {
                            setTitle(caption);
                        }
                    } else {
                        this.titles.add("");
                    }
                }
            }
        }
    }

    public boolean handleTap(int keyCode, int action) {
        if (owner != null && owner.handleKey(keyCode, action)) {
            return true;
        }
        final boolean handled = model.handleKey(keyCode, action);

        if (handled && useTitles) {
            // Check for dynamic title update after selection/navigation.
            final int changedIndex = model.getSelectedIndex();
            if (changedIndex != -1) {
                // The title follows the selected item's stored title.
                setTitle((String) titles.get(changedIndex));
            }
        }

        return handled;
    }
}

package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * List backed by a ChoiceModel. In mode 3 the action command is attached only while items exist.
 * In other modes the model is added or removed as a source instead.
 */
public class ChoiceList extends ListBase {
    public static final Command selectCommand = new Command("Wählen", 8, 10);

    private ObjectList titles;

    private Command actionCommand = selectCommand;

    private ChoiceModel model;

    private boolean useTitles;

    private int mode;

    public ChoiceList(String title, int choiceType, ScreenListener style) {
        this(title, choiceType, new String[0], new Image[0], style);
    }

    public ChoiceList(String title, int choiceType, String[] stringElements,
            Image[] imageElements, ScreenListener style) {
        super(title, style, false);

        this.mode = choiceType;
        model = new ChoiceModel(null, mode, stringElements, imageElements,
                style, true);
        model.enabled = true;
        model.owner = this;

        content = model;
    }

    public final int getCount() {
        return content.size();
    }

    public final String getItemText(int index) {
        return model.getString(index);
    }

    public final Image getItemImage(int index) {
        return model.getImage(index);
    }

    public final int addItem(String name, Image img) {
        return addItem(name, img, null);
    }

    public final int addItem(String name, Image image, ScreenListener style) {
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

        final int pos = model.append(name, image, style);
        // Position 0 means the list was empty before this item.
        if (pos == 0) {
            //first element was added
            if (mode == 3 && actionCommand != null) {
                addCommand(actionCommand);
            } else {
                addSource(model);
            }
        }
        return pos;
    }

    public final void setItem(int pos, String text, Image image,
            ScreenListener style) {
        model.set(pos, text, image, style);
    }

    public final void insertItem(int pos, String text, Image image,
            ScreenListener style) {
        model.insert(pos, text, image, style);
    }

    public final void removeItem(int pos) {
        if (useTitles) {
            titles.remove(pos);
        }

        model.delete(pos);

        //last element was removed
        if (model.size() == 0) {
            if (mode == 3 && actionCommand != null) {
                super.removeCommand(actionCommand);
            } else {
                removeSource(model);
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
            removeSource(model);
        }
    }

    public final int getSelection() {
        return model.getSelectedIndex();
    }

    public final void setItemSelected(int index, boolean isSelected) {
        model.setSelected(index, isSelected);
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
            model.actionCommand = cmd;
        }
    }

    public final void applyStyle(ScreenListener style) {
        super.applyStyle(style);

        // A missing flag 37 leaves useTitles unchanged. The titles list is built only the first
        // time titles are enabled.
        final Boolean titles = style.getFlag(37);
        if (titles != null) {
            useTitles = titles.booleanValue();

            // If these titles are enabled, extract the "title" part from the image items.
            if (useTitles && this.titles == null) {
                this.titles = new ObjectList();

                final Widget[] content = model.getItems();
                for (int i = 0; i < content.length; ++i) {
                    final ChoiceEntry section = (ChoiceEntry) content[i];
                    final String caption = section.caption;
                    if (caption != null) {
                        section.setCaption((String) null);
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

    public boolean handleEvent(int eventType, int keyCode) {
        final boolean handled = model.handleEvent(eventType, keyCode);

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

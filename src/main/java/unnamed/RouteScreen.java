package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Route guidance form: header label, main image, 8-cell exit grid, banner and footer.
 */
public final class RouteScreen extends RouteScreen2 implements ScreenHost {
    private Form screen;

    private Command routeCommand = new Command(controller.getText((short) 220), 4, 0);

    private WrappedText headerText;

    private WrappedText footerText;

    private ImageLabel bannerItem;

    private ListContainer rootGroup;

    private ListContainer mainGroup;

    private ListContainer gridGroup;

    private ImageLabel leftItem;

    private ImageLabel defaultCell;

    private ImageLabel alternateCell;

    private ImageLabel rightItem;

    private ImageLabel mainImage;

    private ListContainer leftGroup;

    private ListContainer rightGroup;

    private Image leftIcon;

    private Image rightIcon;

    private Image alternateIcon;

    private Image defaultIcon;

    // Tracks whether night or day mode icons are currently used.
    private boolean lastMode = false;

    private Image buffer = null;

    public RouteScreen() {
        screen = new Form(controller.getText((short) 191), Resources.routeFormStyle, false);
        addCommands();
        screen.setCommandListener(this);

        headerText = new WrappedText(" ", null, Resources.routeLabelStyle);
        footerText = new WrappedText(" ", null, Resources.routeLabelStyle);
        headerText.applyStyle(headerText.style);
        footerText.applyStyle(footerText.style);

        defaultIcon = getDayIcon();
        leftIcon = getNightIcon();
        alternateIcon = getFeedIcon();
        rightIcon = getInfoIcon();
    }

    public final void commandAction(Command cmd, Displayable disp) {
        if (cmd == routeCommand) {
            presenter.showScreen(9, true);
        } else {
            super.commandAction(cmd, disp);
        }
    }

    public final Displayable buildScreen() {
        screen.removeItem(headerText);

        // The items are built only on the first call. Later calls reuse them, put the header back on
        // top and only refresh the view, theme and commands.
        if (rootGroup == null) {
            mainImage = new ImageLabel(null, null, 3,
                    null, 0, Resources.mainImageStyle);

            final int menuWidth = screen.getWidth();
            final int menuHeight = screen.getHeight();

            final Image placeholderImage = controller.getIconImage(17);
            final int cellWidth = placeholderImage.getWidth();
            final int cellHeight = placeholderImage.getHeight();

            // Build the grid cell items to be added to the form.
            defaultCell = new ImageLabel(null, defaultIcon, 0,
                    null, Resources.defaultCellStyle);
            alternateCell = new ImageLabel(null, alternateIcon,
                    0, null, Resources.alternateCellStyle);

            mainGroup = new ListContainer(false, Resources.mainGroupStyle);
            mainGroup.addItem(mainImage);

            leftItem = new ImageLabel(null, leftIcon, 1, null,
                    Resources.sideItemStyle);
            leftGroup = new ListContainer(false, Resources.sideGroupStyle);
            leftGroup.addItem(leftItem);

            rightItem = new ImageLabel(null, rightIcon, 1,
                    null, Resources.sideItemStyle);
            rightGroup = new ListContainer(false, Resources.sideGroupStyle);
            rightGroup.addItem(rightItem);

            gridGroup = new ListContainer(false, Resources.gridGroupStyle);
            gridGroup.addItem(leftGroup);
            // Slot 0 holds the side group, and slots 1..7 hold the same defaultCell instance,
            // making 8 slots. setRouteInfo relies on exactly these 8 slots.
            for (int i = 1; i < 8; ++i) {
                gridGroup.addItem(defaultCell);
            }

            rootGroup = new ListContainer(false, Resources.rootGroupStyle);
            rootGroup.options = 0;
            rootGroup.addItem(mainGroup);
            rootGroup.addItem(gridGroup);

            bannerItem = new ImageLabel(null, null, 51, null, 0, Resources.bannerStyle);
            screen.append(headerText);

            screen.append(rootGroup);
            screen.append(bannerItem);

            screen.append(footerText);
        } else {
            screen.content.insertItem(0, headerText);
        }

        updateView();

        screen.content.setActive(nightMode, getListStyle());
        // Removing before adding keeps each command present once, and homeCommand then matches the
        // current homeDisabled.
        removeCommands();
        addCommands();

        return screen;
    }

    public final Form getScreen() {
        return screen;
    }

    public final ValueTable getListStyle() {
        return Resources.routeListStyle;
    }

    public final void refreshLabels() {
        removeCommands();
        addCommands();

        updateView();
    }

    public final int getScreenWidth() {
        return screen.getWidth();
    }

    public final void setRouteInfo(String footerString, String headerString,
            Image banner, Image leftImage, Image rightImage, int numExits,
            String nextStreet, Image rightIconSampled, Image leftIconSampled) {
        footerText.setText3(footerString);
        headerText.setText3(headerString);
        bannerItem.setImage(banner);

        //main content
        if (buffer == null) {
            // The off-screen image is created once, sized from the first leftImage, and reused for
            // every later call.
            buffer = Image.createImage(leftImage.getWidth(), leftImage
                    .getHeight());
        }

        final Graphics bg = buffer.getGraphics();
        // Icons are reloaded and the background cleared only when night mode has changed since the
        // last call. Otherwise the new images are drawn over the previous contents.
        if (nightMode != lastMode) {
            defaultIcon = getDayIcon();
            leftIcon = getNightIcon();
            alternateIcon = getFeedIcon();
            rightIcon = getInfoIcon();
            alternateCell.setImage(alternateIcon);
            rightItem.setImage(rightIcon);

            defaultCell.setImage(defaultIcon);
            leftItem.setImage(leftIcon);

            //clear background
            if (nightMode) {
                bg.setColor(0x000000);
            } else {
                bg.setColor(0xFFFFFF);
            }
            bg.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
        }
        bg.drawImage(leftImage, 0, 0, Graphics.LEFT | Graphics.TOP);

        if (rightImage != null) {
            bg.drawImage(rightImage, buffer.getWidth(), 0, Graphics.TOP
                    | Graphics.RIGHT);
        }

        if (nextStreet != null) {
            //centered text
            bg.setColor(0x000000);
            if (nightMode) {
                bg.setColor(0xFFFFFF);
            }
            bg.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                    Font.SIZE_LARGE));

            // nextStreet only decides whether anything is drawn; guidanceInfo.turn (the exit number)
            // is the text shown. The TOP-anchored y centers it vertically, so height 100 with font
            // height 20 gives y = 40.
            bg.drawString(String.valueOf(guidanceInfo.turn), buffer
                    .getWidth() / 2, (buffer.getHeight() - bg.getFont()
                    .getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
        }

        //images in the bottom corners
        if (rightIconSampled != null) {
            bg.drawImage(rightIconSampled, buffer.getWidth(), buffer.getHeight(),
                    Graphics.BOTTOM | Graphics.RIGHT);
        }

        if (leftIconSampled != null) {
            bg.drawImage(leftIconSampled, 0, buffer.getHeight(),
                    Graphics.BOTTOM | Graphics.LEFT);
        }

        mainImage.setImage(buffer);
        lastMode = nightMode;

        // With no exits, slot 0 shows leftGroup and the count becomes 1, so no alternate cells are
        // shown. Otherwise slot 0 shows rightGroup.
        if (numExits == 0) {
            gridGroup.set(0, leftGroup);

            numExits = 1;
        } else {
            gridGroup.set(0, rightGroup);
        }

        //check for max. exits
        if (numExits > 8) {
            numExits = 8;
        }

        // With numExits 3, slots 1 and 2 get alternateCell and slots 3..7 keep defaultCell.
        for (int i = 1; i < numExits; ++i) {
            gridGroup.set(i, alternateCell);
        }

        //set remaining grid cells to default
        for (int i = numExits; i < 8; ++i) {
            gridGroup.set(i, defaultCell);
        }
    }

    public final void goBack() {
        presenter.showScreen(2, true);
    }

    private void addCommands() {
        screen.addCommand(backCommand);
        screen.addCommand(menuCommand);

        if (!homeDisabled) {
            screen.addCommand(homeCommand);
        }
        // The standard command is the map (cmdSave), the same command as homeCommand here.
        screen.addCommand(cmdSave);

        screen.addCommand(routeCommand);

        screen.addCommand(nextCommand);
    }

    /**
     * homeCommand is removed even when homeDisabled kept it from being added.
     */
    private void removeCommands() {
        screen.removeCommand(routeCommand);
        screen.removeCommand(backCommand);
        screen.removeCommand(nextCommand);
        screen.removeCommand(menuCommand);
        screen.removeCommand(homeCommand);
    }
}

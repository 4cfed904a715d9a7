/*
 * Builds the details screen for the selected item and handles its commands and keys. A MapEntry
 * shows its label or title, an optional link command, and a bold caption plus text for each grid
 * row, except the row at its index, which shows the payload decoded as an image. Any other item
 * shows its title and subtitle. Navigation and map commands are offered only when the item has
 * coordinates. commandAction passes the item kept by the last getDisplayable to dataStore before
 * it switches screens.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Shows the details of dataStore.selectedItem (a MapEntry after a POI info reply). A new form is built on every getDisplayable call, but
 * the four text items are shared and have their text overwritten each time.
 */
public final class ItemForm extends BaseForm implements Callback {
	/**
	 * Created once in the constructor and reused by every form, so a later getDisplayable
	 * overwrites the text that an earlier form still shows.
	 */
	private final WrappedText secondItem,  detailItem, infoItem, titleItem;
	private LocatedItem item;
	/**
	 * Kept between builds so that commandAction can match the link command and open its URL; both
	 * are replaced only when a MapEntry has extra set.
	 */
	private String linkUrl = null;
	private Command linkCommand = null;

	public ItemForm() {
		titleItem = new WrappedText(null,controller.getText( (short) 0),Resources.boldLabelStyle);
		infoItem = new WrappedText(null,null,Constants.normalLabelStyle);
		secondItem = new WrappedText(null,controller.getText( (short) 1),Resources.boldLabelStyle);
		detailItem = new WrappedText(null,null,Constants.normalLabelStyle);
	}

	/**
	 * Mode 14 (the connecting screen that fetched the POI info) is stored as 17 while a location is
	 * being picked and otherwise as the screen the request was made from. Any other mode is kept
	 * as given. cmdSecondary navigates back to this mode.
	 */
	public void setMode(int mode) {
		if(mode == 14) {
			if(dataStore.awaitingEnd) {
				this.mode = 17;
			} else {
				this.mode = presenter.previousScreenId;
			}
		} else {
			this.mode = mode;
		}
	}

	
	public Displayable getDisplayable() {
		// Stored so that commandAction and handleKey act on the item this form was built for.
		item = dataStore.selectedItem;
		LabelItem2 form = new LabelItem2(controller.getText((short) 46), Constants.menuStyle);
		form.addItem(titleItem);
		ImageLabel img;
		String[][] frits;

		if(item instanceof MapEntry) {
			MapEntry iitem = (MapEntry)item;
			if(iitem.label != null) {
				infoItem.setText3(iitem.label);
			} else {
				infoItem.setText3(iitem.getTitle());
			}
			form.addItem(infoItem);
			frits = iitem.grid;
			linkUrl = iitem.extra;
			if(linkUrl != null) {
				linkCommand = new Command(controller.getText( (short) 47),Command.SCREEN, 8);
				form.addCommand(linkCommand);
			}
			if(frits != null) {
				byte[] indata = ((MapEntry)item).payload;
				for(int i=0; i<frits.length; i++) {
					// The row at index shows its caption and the image in place of its second
					// column.
					if(iitem.index == i) {
						form.addItem(new WrappedText(null,frits[i][0],Resources.boldLabelStyle));
						if(indata != null) {
							Image imagex = Image.createImage(indata,0,indata.length);
							// Crops images that are wider than the form
							if(imagex.getWidth() > form.getWidth()-12) {
								int offset = (imagex.getWidth()-form.getWidth())/2;
								int barAvail = form.getWidth();
								// The copy is the form width minus 15, and drawing the source at
								// minus half the overflow centres the crop. Example: on a form 240
								// wide, an image 300 wide exceeds 228, so the copy is 225 wide and
								// the image is drawn at x = -(300-225)/2 = -37.
								Image imagy = Image.createImage(form.getWidth()-15,imagex.getHeight());
								imagy.getGraphics().drawImage(imagex,-(imagex.getWidth()-imagy.getWidth())/2,0,0);
								imagex = imagy;
							}
							img = new ImageLabel(null,imagex,0,null,Constants.normalLabelStyle);
							form.addItem(img);
						} else {
							form.addItem(new WrappedText(null,"Image not found",Constants.normalLabelStyle));
						}
					} else {
						form.addItem(new WrappedText(null,frits[i][0],Resources.boldLabelStyle));
						form.addItem(new WrappedText(null,frits[i][1],Constants.normalLabelStyle));
					}
				}
			} else {
				form.addItem(new WrappedText(null,controller.getText((short) 183),Resources.boldLabelStyle));
			}
		} else {
			form.removeCommand(linkCommand);
			infoItem.setText3(item.getTitle());
			form.addItem(infoItem);
			form.addItem(secondItem);
			detailItem.setText3(item.getSubtitle());
			form.addItem(detailItem);
		}
		// Without coordinates only the back command is added, and handleKey ignores FIRE.
		if(item.hasCoordinates()) {
			form.addCommand(cmdRefresh);
			form.addCommand(cmdOpen);
			form.addCommand(cmdPrimary);
			form.addCommand(cmdSave);
			form.addCommand(cmdHelp);
			form.addCommand(cmdMenu);
		} 
		form.addCommand(cmdSecondary);
		form.setCommandListener(this);
		form.arrow = this;
		return form;
	}

	public void commandAction(Command cmd,Displayable currentDisplayable) {
		if(cmd == cmdSecondary) {
			presenter.showScreen(mode,false);
		} else if(cmd == cmdOpen) {
			dataStore.setStartPoint(item);
			presenter.showScreen(3, false);
		} else if(cmd == cmdRefresh) {
			dataStore.setEndPoint(item);
			presenter.showScreen(3, false);
		} else if(cmd == cmdSave) {
			MapController stops = dataStore.core;			
			stops.setViewport(item.getEnd(), item.getStart(), 2, true);
			presenter.showScreen(2, true);
		} else if(cmd == cmdPrimary) {
			dataStore.currentItem = dataStore.selectedItem;
			presenter.showScreen(6, true);
		} else if(cmd == cmdHelp) {
			// The place to send is dataStore.selectedItem already.
			dataStore.requestMode = 15;
			dataStore.requestType = 5;
			presenter.showScreen(25, true);
		} else if(cmd == cmdMenu) {
			dataStore.getSettings().showLocation(item.getEnd(), item.getStart());
		}
		// Checked apart from the chain above; the received command is compared by identity with
		// the one created in getDisplayable.
		if(cmd == linkCommand) {
			presenter.openUrl(linkUrl);
		}
	}
	
	public boolean handleKey(int keyCode, int gameAction) {
		// While an end point is being picked, FIRE is consumed without any action.
		if(dataStore.awaitingEnd) {
			if(gameAction == Canvas.FIRE) {
				return true;
			}
		}
		// FIRE on an item with coordinates acts as cmdRefresh: the item becomes the end point and
		// screen 3 opens.
		if(gameAction == Canvas.FIRE && item.hasCoordinates()) {
			commandAction(cmdRefresh,null);
			return true;
		}
		return false;
	}
}

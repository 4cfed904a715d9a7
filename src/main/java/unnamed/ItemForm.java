package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Shows the details of Session.selectedItem. A new form is built on every getDisplayable call, but
 * the four text items are shared and have their text overwritten each time.
 */
public final class ItemForm extends BaseForm implements Callback {
	private final TextItem secondItem,  detailItem, infoItem, titleItem;
	private Place item;
	private String linkUrl = null;
	private Command linkCommand = null;

	public ItemForm() {
		titleItem = new TextItem(null,Localizer.getText( (short) 0),Constants.LABEL_FONT);
		infoItem = new TextItem(null,null,Constants.VALUE_FONT);
		secondItem = new TextItem(null,Localizer.getText( (short) 1),Constants.LABEL_FONT);
		detailItem = new TextItem(null,null,Constants.VALUE_FONT);
	}

	/**
	 * Mode 14 is stored as 17 while a location is being picked and as 13 otherwise. Any other mode
	 * is kept as given. cmdSecondary navigates back to this mode.
	 */
	public void setMode(int mode) {
		if(mode == 14) {
			if(Session.pickingLocation) {
				this.mode = 17;
			} else {
				this.mode = 13;
			}
		} else {
			this.mode = mode;
		}
	}

	
	public Displayable getDisplayable() {
		item = Session.selectedItem;
		AppForm form = new AppForm(Localizer.getText((short) 46), Constants.TITLE_FONT);
		form.addItem(titleItem);
		ImageField img;
		String[][] frits;

		if(item instanceof DetailedPlace) {
			DetailedPlace iitem = (DetailedPlace)item;
			if(iitem.displayName != null) {
				infoItem.setText(iitem.displayName);
			} else {
				infoItem.setText(iitem.getName());
			}
			form.addItem(infoItem);
			frits = iitem.properties;
			linkUrl = iitem.linkUrl;
			if(linkUrl != null) {
				linkCommand = new Command(Localizer.getText( (short) 47),Command.SCREEN, 8);
				form.addCommand(linkCommand);
			}
			if(frits != null) {
				byte[] indata = ((DetailedPlace)item).imageData;
				for(int i=0; i<frits.length; i++) {
					// The property at imageIndex shows its label followed by the decoded image
					// instead of a value text.
					if(iitem.imageIndex == i) {
						form.addItem(new TextItem(null,frits[i][0],Constants.LABEL_FONT));
						if(indata != null) {
							Image imagex = Image.createImage(indata,0,indata.length);
							// Crops images that are wider than the form
							if(imagex.getWidth() > form.getWidth()-12) {
								int offset = (imagex.getWidth()-form.getWidth())/2;
								int barAvail = form.getWidth();
								Image imagy = Image.createImage(form.getWidth()-15,imagex.getHeight());
								imagy.getGraphics().drawImage(imagex,-(imagex.getWidth()-barAvail+offset)/2,0,0);
								imagex = imagy;
							}
							img = new ImageField(null,imagex,0,null,Constants.VALUE_FONT);
							form.addItem(img);
						} else {
							form.addItem(new TextItem(null,"Image not found",Constants.VALUE_FONT));
						}
					} else {
						form.addItem(new TextItem(null,frits[i][0],Constants.LABEL_FONT));
						form.addItem(new TextItem(null,frits[i][1],Constants.VALUE_FONT));
					}
				}
			} else {
				// A detailed item without properties shows only this one label.
				form.addItem(new TextItem(null,Localizer.getText((short) 183),Constants.LABEL_FONT));
			}
		} else {
			// Plain items show their name and description instead of properties.
			form.removeCommand(linkCommand);
			infoItem.setText(item.getName());
			form.addItem(infoItem);
			form.addItem(secondItem);
			detailItem.setText(item.getDescription());
			form.addItem(detailItem);
		}
		// Only actionable items get the navigation commands. cmdSecondary is added for every item.
		if(item.isActionable()) {
			form.addCommand(cmdRefresh);
			form.addCommand(cmdOpen);
			form.addCommand(cmdPrimary);
			form.addCommand(cmdSave);
			form.addCommand(cmdHelp);
			form.addCommand(cmdMenu);
		} 
		form.addCommand(cmdSecondary);
		form.setCommandListener(this);
		form.keyHandler = this;
		return form;
	}

	public void commandAction(Command cmd,Displayable currentDisplayable) {
		if(cmd == cmdSecondary) {
			Navigator.show(mode,false);
		} else if(cmd == cmdOpen) {
			Session.setOrigin(item);
			Navigator.show(3, false);
		} else if(cmd == cmdRefresh) {
			Session.setDestination(item);
			Navigator.show(3, false);
		} else if(cmd == cmdSave) {
			MapController stops = Session.mapController;			
			stops.centerOn(item.x, item.y, 2, true);
			Navigator.show(2, true);
		} else if(cmd == cmdPrimary) {
			Session.nearbyItem = Session.selectedItem;
			Navigator.show(6, true);
		} else if(cmd == cmdHelp) {
			Session.searchItem = Session.selectedItem;
			Session.searchMode = 15;
			Session.searchType = 5;
			Navigator.show(25, true);
		} else if(cmd == cmdMenu) {
			Session.getMapView().showPoint(item.x, item.y);
		}
		// This is checked outside the chain above, and linkCommand is only created for detailed
		// items that have a link.
		if(cmd == linkCommand) {
			Navigator.openUrl(linkUrl);
		}
	}
	
	/**
	 * FIRE is consumed with no action while a location is being picked. Otherwise FIRE on an
	 * actionable item acts like cmdRefresh.
	 */
	public boolean handleKey(int keyCode, int gameAction) {
		if(Session.pickingLocation) {
			if(gameAction == Canvas.FIRE) {
				return true;
			}
		}
		if(gameAction == Canvas.FIRE && item.isActionable()) {
			commandAction(cmdRefresh,null);
			return true;
		}
		return false;
	}
}

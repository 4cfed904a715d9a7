package unnamed;

import java.util.Enumeration;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;

/**
 * Background job whose type picks the work: 1 reads contacts, 2 loads segments, 3 reads display
 * items; execute builds the result and cleanup applies it.
 */
public final class TaskLoader extends Task {
	public static final AppState appState = AppState.getInstance();
	public static final RecordStoreManager store = RecordStoreManager.getInstance();
	
	private int taskType;

	private Object result;

	public TaskLoader(int taskType, int priority, String name) {
		super(priority);
		this.taskType = taskType;
		this.name = name;
	}

	public final void execute() throws Exception {
		switch (taskType) {
		case 2:
			// The POI types from the server (/SPDesc), merged with the stored ones below.
			SpriteEntry[] segments = appState.core.getVisibleRoutes();
			SpriteEntry[] cachedSegments = store.loadPoiTypes();
			// Merging needs both arrays; otherwise the fresh segments pass through unmerged, and
			// they may be null.
			if (segments != null && cachedSegments != null) {
				mergeDescriptions(segments, cachedSegments);
			}
			result = segments;
			break;
		case 1:
			// The result object is a two-element array of Contact[]
			// to differentiate between phone-related and email-related
			// contact details.
			appState.state = AppState.STATE_LOADING;
			ContactList list = null;
			Enumeration e = null;
			Contact contact = null;
			list = (ContactList) PIM.getInstance().openPIMList(
					PIM.CONTACT_LIST, PIM.READ_ONLY);
			e = list.items();
			CommandList phoneList = new CommandList();
			CommandList emailList = new CommandList();
			// A contact holding both a phone number and an email is added to both lists.
			while (e.hasMoreElements()) {
				contact = (Contact) e.nextElement();
				if (contact.countValues(Contact.TEL) > 0) {
					phoneList.add(contact);
				}
				if (contact.countValues(Contact.EMAIL) > 0) {
					emailList.add(contact);
				}
			}
			result = new Object[] { phoneList.toArray(new Contact[phoneList.size]),
					emailList.toArray(new Contact[emailList.size]) };
			break;
		case 3:
			result = appState.display.fetchZoomSettings();
			break;
		}
	}

	/**
	 * A cancelled task applies nothing; only a SecurityException marks the state failed, and other
	 * errors are dropped here.
	 */
	public final void onFinished() {
		if (interrupted) {
			return;
		}
		if (error != null) {
			if (error instanceof SecurityException) {
				appState.state = AppState.STATE_FAILED;
				if (taskType == 1) {
					BaseScreen.presenter.onLoadFailed();
				}
			}
		}

		else {
			switch (taskType) {
			case 3:
				if (result == null) {
					return;
				}
				ZoomSettings currentPage = MapController.getCurrentPage();
				// Only a changed page resets the core, is saved and is set, in that order.
				if (!((ZoomSettings) result).equals(currentPage)) {
					appState.core.redraw();
					store.saveMapSettings((ZoomSettings) result);
					appState.core.setPage((ZoomSettings) result);
				}
				break;

			case 2:
				if (result == null) {
					return;
				}
				appState.core.setSegments((SpriteEntry[]) result);
				store.deletePoiTypes();
				break;

			case 1:
				Object[] tuple2 = (Object[]) result;
				appState.contactList = (Contact[]) tuple2[0];
				appState.contacts = (Contact[]) tuple2[1];
				// When screen 25 cannot be shown, screen 22 is shown instead.
				if (!BaseScreen.presenter.showScreen(25)) {
					BaseScreen.presenter.showScreen(22);
					return;
				}

				break;
			}
		}
	}
	
	/**
	 * Copies cacheIndex and lastUsed from equal cached entries; if several match, the last one
	 * wins.
	 */
	private void mergeDescriptions(SpriteEntry[] segments, SpriteEntry[] cachedSegments) {
		for (int i = 0; i < segments.length; ++i) {
			for (int j = 0; j < cachedSegments.length; ++j) {
				if (segments[i].equals(cachedSegments[j])) {
					segments[i].cacheIndex = cachedSegments[j].cacheIndex;
					segments[i].lastUsed = cachedSegments[j].lastUsed;
				}
			}
		}
	}
}

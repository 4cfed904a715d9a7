package unnamed;

public abstract class ListScreen extends BaseScreen
{
	private int[] itemIndexes;
	/** Rows the list shows at once. */
	public int visibleRows;

	/**
	 * Creates a new list screen.
	 */
	public ListScreen()
	{
		CategoryCounts display = dataStore.categoryCounts;
		// Maps list rows to category indexes. It is sized by display.entries, so that array must
		// be at least as long as categories.codes.
		itemIndexes = new int[display.entries.length];

		visibleRows = 8;
	}

	/**
	 * Refresh the list of categories.
	 */
	public final void refreshList()
	{
		PoiCategories categories = dataStore.categories;
		CategoryCounts display = dataStore.categoryCounts;
		int selectedIndex = display.selected;
		int itemCount = 0;
		int selectedIndexInList = 0;

		int[] codes = categories.codes;

		int maxSize = display.sizeLimit;

		for (int i = 0; i < codes.length; i++)
		{
			/*
			 * Checking point count.
			 */
			int count = 0;
			// A new-item count takes precedence over a plain count. A category with neither shows
			// 0.
			if (display.hasNew(i))
			{
				count = display.getNewCount(i);
			}
			else if (display.hasCount(i))
			{
				count = display.getCount(i);
			}

			/*
			 * Checking point size.
			 */
			int size = categories.getSize(i);

			// Shown when the size is -1 or equals the cursor value, whatever the count.
			boolean visible = ((count > 0) && (maxSize == size)) || ((size == -1) || (maxSize == size));
			if (visible)
			{

				// Caption is the count, a space and the name, for example "3 Parks".
				StringBuffer caption = new StringBuffer();
				caption.append(count);
				caption.append(' ');
				caption.append(categories.getName(i));
				addListItem(caption.toString(), categories.getExtra(i));

				itemIndexes[itemCount] = i;
				if (i == selectedIndex)
				{
					selectedIndexInList = itemCount;
				}
				itemCount++;
			}
		}

		// If the selected category is not shown, row 0 is selected.
		selectItem(selectedIndexInList);
	}

	/**
	 * Add item to list.
	 * 
	 * @param label the label used.
	 * @param extra the extra text used.
	 */
	public abstract void addListItem(String label, String extra);

	/**
	 * Select item from list.
	 * 
	 * @param index the index of the item.
	 */
	public abstract void selectItem(int index);

	/**
	 * Apply selection of a list item.
	 */
	public final void applySelection()
	{
		CategoryCounts display = dataStore.categoryCounts;

		int index = getSelectedRow();
		// The row is translated back to its category index before being stored.
		display.selected = index = itemIndexes[index];

		PoiCategories categories = dataStore.categories;
		display.priority = categories.getPriority(index);
		display.code = categories.getCode(index);

		// The new-item count is checked first, the same precedence refreshList uses.
		if (display.getNewCount(index) != 0)
		{
			presenter.showScreen(31, true);
		}
		else if (display.getCount(index) != 0)
		{
			presenter.showScreen(12, true);
		}
	}

	/**
	 * Retrieve index of selected row.
	 * 
	 * @return the index of the selected row.
	 */
	public abstract int getSelectedRow();

	/**
	 * Cancel screen.
	 */
	public final void cancel()
	{
		presenter.showScreen(8, false);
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
}

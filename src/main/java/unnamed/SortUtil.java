package unnamed;

import java.util.Vector;

/**
 * Utility class for sorting arrays and vectors.
 */
public final class SortUtil
{
	/**
     * Creates a sort util.
	 */
	private SortUtil()
	{
	}

	/**
	 * Insertion sort in place. It is stable, because an item moves left only past strictly greater
	 * items.
	 */
	public static final void sortArray(Orderable[] items)
	{
		for (int i = 1; i < items.length; i++)
		{
			Orderable item = items[i];
			int j = i;
			while ((j > 0) && (item.compareTo(items[j - 1]) < 0))
			{
				items[j] = items[j - 1];
				j--;
			}

			items[j] = item;
		}
	}

	/**
	 * The same stable insertion sort applied to a Vector. Every element must be Orderable.
	 */
	public static final void sortVector(Vector vector)
	{
		int size = vector.size();
		for (int i = 1; i < size; i++)
		{
			Orderable item = (Orderable) vector.elementAt(i);
			int j = i;
			while ((j > 0))
			{
				Orderable itemBefore = (Orderable) vector.elementAt(j - 1);
				if (item.compareTo(itemBefore) >= 0)
				{
					break;
				}

				vector.setElementAt(itemBefore, j);
				j--;
			}

			vector.setElementAt(item, j);
		}
	}
}

/*
 * Declares a single callback, onResult, that receives an Item.
 */
package unnamed;

public interface Callback2 {
	
	public void onResult(Item item);
	
}

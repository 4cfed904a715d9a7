/*
 * Start and stop callbacks, delivered to implementers through onStart and onStop.
 */
package unnamed;

public interface Refreshable {

     void onStart();

     void onStop();

}

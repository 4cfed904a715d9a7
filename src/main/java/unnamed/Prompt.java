/*
 * Contract for an object that supplies a title, a subtitle and an enabled state, and can refresh.
 */
package unnamed;

public interface Prompt {

  public void refresh();

  public boolean isEnabled();

  public String getTitle();
  
  public String getSubtitle();
  
}

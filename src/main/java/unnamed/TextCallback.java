/*
 * Extends the prompt contract with a handler that receives entered text.
 */
package unnamed;

public interface TextCallback extends Prompt {

  public void handle(final String text);

}

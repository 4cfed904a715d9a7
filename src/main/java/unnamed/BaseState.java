/*
 * Base for state holders whose public state field starts at 1 on construction.
 */
package unnamed;

public abstract class BaseState
{
    public int state;

    public BaseState()
    {
        state = 1;
    }
}

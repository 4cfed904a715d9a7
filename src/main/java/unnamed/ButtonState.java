/*
 * Tracks one button through a two-step flag cycle. set raises pressed; the first updateState call
 * then marks wasPressed, and the second clears both, so pressed is seen through exactly one update
 * pass. release and updateReleaseState run the same cycle for released, and set also stores two
 * values and an extra.
 */
package unnamed;

public final class ButtonState
{
    public short value;
    public short previousValue;
    public short extra;
    public boolean pressed;
    public boolean wasPressed;
    public boolean released;
    public boolean wasReleased;

    public ButtonState()
    {
        pressed = false;
        wasPressed = false;
        released = false;
        wasReleased = false;
    }

    public final void updateState()
    {
        if(wasPressed)
        {
            pressed = false;
            wasPressed = false;
        } else
        if(pressed)
            wasPressed = true;
    }

    public final void updateReleaseState()
    {
        if(wasReleased)
        {
            released = false;
            wasReleased = false;
        } else
        if(released)
            wasReleased = true;
    }

    public final void set(short v, short previousValue, short i)
    {
        pressed = true;
        wasPressed = false;
        value = v;
        this.previousValue = previousValue;
        extra = i;
    }

    public final void release()
    {
        released = true;
        wasReleased = false;
    }
}

package unnamed;

/**
 * Takes the keys of a form before its items do (LabelItem2.arrow): the screen that owns the form
 * handles keyCode with its game action and returns true when it has consumed the key.
 */
public interface Callback {
    public boolean handleKey(int keyCode, int action);
}

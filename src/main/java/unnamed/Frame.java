package unnamed;

/**
 * A saved point of VoicePromptBuilder's state machine: the list and state to go back to, and the
 * number of texts gathered when it was saved.
 */
public final class Frame {
    public Sound sound;
    public int state;
    public int count;
}

/*
 * Turns a prompt request into an ordered list of sound names by interpreting small programs stored
 * in Sound lists. Each list is a graph of TaggedInts nodes reached by index from its entry.
 * playPrompt walks it, appending sounds, branching on conditions that evaluateCondition checks
 * against the track nodes passed in, and descending into other lists through a stack of return
 * points. Node id -3 means failure: it unwinds to the last saved point and drops the sounds added
 * since, or empties the whole result when nothing is saved. The track fields are per-call state
 * that playPrompt sets and evaluateCondition reads.
 */
package unnamed;

import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

/**
 * Builds voice prompts by walking the configured sound lists and evaluating their conditions.
 */
public final class SoundPromptParser {
    private final String[] soundNames;
    private final Sound[] soundLists;

    private int normalSoundIndex;
    private int speedCamSoundIndex;
    private int offTrackSoundIndex;
    private int atDestSoundIndex;

    private Node primaryTrack;
    private Node secondaryTrack;
    private Node activeTrack;
    private int activeChannel;
    private int primaryIndex;
    private int secondaryIndex;
    private int activeIndex;

    public SoundPromptParser(final String[] soundNames, final Sound[] soundLists) {
        this.soundNames = soundNames;
        this.soundLists = soundLists;
        // A name that is not found leaves its index at 0, so that prompt type uses the first list.
        for (int i = 0; i < soundLists.length; ++i) {
            if (soundLists[i].name.equals("SoundListNormal")) {
                this.normalSoundIndex = i;
            }
            else if (soundLists[i].name.equals("SoundListSpeedCam")) {
                this.speedCamSoundIndex = i;
            }
            else if (soundLists[i].name.equals("SoundListOffTrack")) {
                this.offTrackSoundIndex = i;
            }
            else if (soundLists[i].name.equals("SoundListAtDest")) {
                this.atDestSoundIndex = i;
            }
        }
    }

    /**
     * Loads the prompt definitions; the reader is closed if loading fails.
     *
     * @throws IOException if reading fails
     * @return the loaded parser
     */
    public static final SoundPromptParser load() throws IOException {
        final SyntaxReader reader = new SyntaxReader();
        try {
            return reader.parse();
        }
        catch (IOException e) {
            reader.close();
            throw e;
        }
    }

    /**
     * Walks the sound list for the given prompt type and collects the names of the sounds to play.
     *
     * @param type 1 normal, 2 off track, 3 at destination, 4 speed camera; 0 plays nothing
     * @param primaryNode the first track node, used for type 1
     * @param primarySide the value paired with the first track node
     * @param optionalPrimaryNode the second track node, used for type 1
     * @param optionalPrimarySide the value paired with the second track node
     * @return the collected sounds, or null if there are none
     */
    public final TextList playPrompt(int type, Node primaryNode, int primarySide,
                                     Node optionalPrimaryNode, int optionalPrimarySide) {
        Sound soundList = null;
        // Only type 1 sets the track fields; types 2 to 4 run with whatever the fields hold, which
        // after a call that returned sounds is null and 0. Any other nonzero type leaves soundList
        // null, and reading its entry throws NullPointerException.
        if (type == 1) {
            this.primaryTrack = primaryNode;
            this.secondaryTrack = optionalPrimaryNode;
            this.primaryIndex = primarySide;
            this.secondaryIndex = optionalPrimarySide;
            this.activeTrack = this.primaryTrack;
            this.activeIndex = primarySide;
            soundList = this.soundLists[this.normalSoundIndex];
        }
        else if (type == 2) {
            soundList = this.soundLists[this.offTrackSoundIndex];
        }
        else if (type == 3) {
            soundList = this.soundLists[this.atDestSoundIndex];
        }
        else if (type == 4) {
            soundList = this.soundLists[this.speedCamSoundIndex];
        }
        else if (type == 0) {
            return null;
        }
        TaggedInts token;
        int nodeId = soundList.entry;
        boolean finished = false;
        final Stack elementStack = new Stack();
        token = null;
        int placeholderIndex = -1;
        final Vector speech = new Vector();

        // Each pass first executes the token read on the previous pass, which sets nodeId, and
        // then reads the next token or handles a negative nodeId. The first pass only reads the
        // entry node.
        do {
            if (token != null) {
                switch (token.kind) {
                    case 1: { // adds a sound or marks the placeholder position
                        // A level of -3 records the position of the last sound collected so far as
                        // the placeholder: with two sounds collected it becomes 1, with none it is
                        // -1.
                        if (token.getLevel() == -3) {
                            placeholderIndex = speech.size() - 1;
                        }
                        else {
                            speech.addElement(this.soundNames[token.getLevel()]);
                        }
                        nodeId = token.index;
                        break;
                    }
                    case 2: { // continues in another sound list
                        final ScaleTable elementCache = new ScaleTable();
                        elementCache.settings = soundList;
                        elementCache.zoom = token.index;
                        // The return point resumes this list at token.index once the other list
                        // ends.
                        elementStack.push(elementCache);
                        soundList = this.soundLists[token.getRank()];
                        nodeId = soundList.entry;
                        break;
                    }
                    case 3: { // condition
                        if (this.evaluateCondition(token)) {
                            nodeId = token.index;
                            break;
                        }
                        // A false condition continues at the node from getWeight instead of
                        // token.index.
                        nodeId = token.getWeight();
                        break;
                    }
                    case 4: { // remembers a return point and the current number of sounds
                        final ScaleTable elementCache = new ScaleTable();
                        elementCache.settings = soundList;
                        elementCache.zoom = token.getCount();
                        // Saving the current count lets a later failure trim the result back to
                        // this point and resume at the node given by getCount.
                        elementCache.scale = speech.size();
                        elementStack.push(elementCache);
                        nodeId = token.index;
                        break;
                    }
                    case 5: { // selects the active track
                        switch (token.getLimit()) {
                            case 1: {
                                this.activeTrack = this.primaryTrack;
                                this.activeIndex = this.primaryIndex;
                                this.activeChannel = 1;
                                break;
                            }
                            case 2: {
                                this.activeTrack = this.secondaryTrack;
                                this.activeIndex = this.secondaryIndex;
                                this.activeChannel = 2;
                                break;
                            }
                            default: {
                                this.activeTrack = null;
                                break;
                            }
                        }
                        // Selecting a track that was not supplied, or using an unknown selector,
                        // fails the branch through -3.
                        if (this.activeTrack == null) {
                            nodeId = -3;
                            break;
                        }
                        nodeId = token.index;
                        break;
                    }
                    default: {
                        throw new IllegalStateException();
                    }
                }
                token = null;
            }
            if (nodeId >= 0) {
                token = soundList.getCondition(nodeId);
            }
            else {
                switch (nodeId) {
                    case -3: {
                        // A failure with nothing to return to discards every collected sound, so
                        // the call returns null.
                        if (elementStack.isEmpty()) {
                            speech.removeAllElements();
                            finished = true;
                            break;
                        }
                        final ScaleTable cache = (ScaleTable) elementStack.pop();
                        soundList = cache.settings;
                        nodeId = cache.zoom;
                        // Removes sounds from the end until the saved count is reached: with 5
                        // sounds and a saved count of 3, entries 4 and 3 are removed.
                        for (int i = speech.size() - 1; speech.size() != cache.scale; speech.removeElementAt(i), --i) {}
                        break;
                    }
                    default: {
                        // Any other negative id ends the current list: the walk resumes at the
                        // saved return point, or stops when the stack is empty.
                        if (elementStack.isEmpty()) {
                            finished = true;
                            break;
                        }
                        final ScaleTable cache = (ScaleTable) elementStack.pop();
                        soundList = cache.settings;
                        nodeId = cache.zoom;
                        break;
                    }
                }
            }
        } while (!finished);
        // On a null result the track fields keep their values; they are cleared only on the path
        // that returns sounds.
        if (speech.isEmpty()) {
            return null;
        }
        final String[] array = new String[speech.size()];
        speech.copyInto(array);
        this.activeTrack = null;
        this.primaryTrack = null;
        this.secondaryTrack = null;
        this.activeChannel = 0;
        this.activeIndex = 0;
        this.secondaryIndex = 0;
        this.primaryIndex = 0;
        // placeholderIndex stays -1 when no -3 level was met.
        return new TextList(array, placeholderIndex);
    }

    /**
     * Evaluates the comparison described by the token against the current state.
     *
     * @param token stores the variable that is to check
     * @return true if condition was met, else false
     */
    private boolean evaluateCondition(final TaggedInts token) {
        int value = 0;

        // getWidth picks the value compared: 1 the active index, 2 the status of the active
        // track's kind, 3 the channel, 4 the track's limit, and 5 its flag as 1 or 0. Any other
        // width compares 0. Widths 4 and 5 read activeTrack without a null check, so they need a
        // track to be selected.
        switch (token.getWidth()) {
            case 1: {
                value = this.activeIndex;
                break;
            }
            case 2: {
                // Status 27 is used when no active track is set.
                if (this.activeTrack == null) {
                    value = Node.getStatus(27);
                    break;
                }
                value = Node.getStatus(this.activeTrack.kind);
                break;
            }
            case 3: {
                value = this.activeChannel;
                break;
            }
            case 4: {
                value = this.activeTrack.limit;
                break;
            }
            case 5: {
                value = (this.activeTrack.flagged ? 1 : 0);
                break;
            }
        }
        final int condition = token.getDepth();
        // getHeight picks the operator (0 ==, 1 !=, 2 <, 3 >, 4 <=, 5 >=) used against getDepth.
        // For example, width 3, height 2 and depth 2 with channel 1 tests 1 < 2, which is true. An
        // unknown operator gives false.
        switch (token.getHeight()) {
            case 0: {
                if (value == condition) {
                    return true;
                }
                return false;
            }
            case 1: {
                if (value != condition) {
                    return true;
                }
                return false;
            }
            case 2: {
                if (value < condition) {
                    return true;
                }
                return false;
            }
            case 3: {
                if (value > condition) {
                    return true;
                }
                return false;
            }
            case 4: {
                if (value <= condition) {
                    return true;
                }
                return false;
            }
            case 5: {
                if (value >= condition) {
                    return true;
                }
                return false;
            }
            default:
                return false;
        }
    }
}

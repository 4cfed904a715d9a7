/*
 * Builds a list of prompt texts by running a small program of conditions stored in Sound lists.
 * buildPrompt picks an entry list by prompt type, then steps through conditions that add texts,
 * call other lists, test route values through evaluateCondition, save checkpoints or select a
 * segment. Calls and checkpoints are kept as frames on a stack. A negative state returns from the
 * current list, and state -3 also drops texts back to the count saved in the popped frame. The
 * segment and distance fields hold values for one build only and are cleared before a non-empty
 * result is returned.
 */
package unnamed;

import java.util.Stack;
import java.util.Vector;

public final class VoicePromptBuilder
{
	private final String[] texts;
	private final Sound[] sounds;
	private int currentDistance;
	private int distanceA;
	private int distanceB;
	private RouteRecord currentSegment;
	private RouteRecord segmentA;
	private RouteRecord segmentB;
	private int currentIndex;
	private int normalListIndex;
	private int speedCamListIndex;
	private int offTrackListIndex;
	private int atDestListIndex;
	private int gpsChangeListIndex;

	/**
	 * Create a new voice prompt builder for the specified texts and sounds.
	 * 
	 * @param texts the texts used.
	 * @param sounds the sounds used.
	 */
	public VoicePromptBuilder(String[] texts, Sound[] sounds)
	{
		this.texts = texts;
		this.sounds = sounds;

		// Records where each of the five named entry lists sits; a missing name leaves its index
		// at 0, the first sound.
		for (int i = 0; i < sounds.length; i++)
		{
			if (sounds[i].name.equals("SoundListNormal"))
			{
				normalListIndex = i;
			}
			else if (sounds[i].name.equals("SoundListSpeedCam"))
			{
				speedCamListIndex = i;
			}
			else if (sounds[i].name.equals("SoundListOffTrack"))
			{
				offTrackListIndex = i;
			}
			else if (sounds[i].name.equals("SoundListAtDest"))
			{
				atDestListIndex = i;
			}
			else if (sounds[i].name.equals("SoundListGpsChange"))
			{
				gpsChangeListIndex = i;
			}
		}
	}

	/**
	 * Build prompts, based on the current distance & segment.
	 * 
	 * @param promptType the type of prompt.
	 * @param currentSegment the current route segment.
	 * @param currentDistance the current distance to the junction.
	 * @param nextSegment the next route segment.
	 * @param nextDistance the distance to the next route segment.
	 * 
	 * @return the voice prompts.
	 */
	public final TextList buildPrompt(int promptType, RouteRecord currentSegment, int currentDistance, RouteRecord nextSegment, int nextDistance)
	{
		Sound sound = null;
		// Only type 1 stores the two segments and distances and starts on segment A; the other
		// types do not set these fields.
		if (promptType == 1)
		{
			this.segmentA = currentSegment;
			this.segmentB = nextSegment;
			this.distanceA = currentDistance;
			this.distanceB = nextDistance;
			this.currentSegment = this.segmentA;
			this.currentDistance = this.distanceA;
			sound = sounds[normalListIndex];
		}
		else if (promptType == 2)
		{
			sound = sounds[offTrackListIndex];
		}
		else if (promptType == 3)
		{
			sound = sounds[atDestListIndex];
		}
		else if (promptType == 4)
		{
			sound = sounds[speedCamListIndex];
		}
		else if (promptType == 0)
		{
			return null;
		}
		else if ((promptType == 6) || (promptType == 5))
		{
			sound = sounds[gpsChangeListIndex];
		}
		// A non-negative state is the position of the next condition in the current sound list.
		int state = sound.entry;
		TaggedInts condition = null;
		boolean finished = false;
		Vector vector = new Vector();
		int itemIndex = -1;
		Stack stack = new Stack();

		do
		{
			if (condition != null)
			{
				switch (condition.kind)
				{
				case 1: // add text
					int text = condition.getLevel();

					// Level -3 adds no text but marks the last text added so far as the TextList
					// item index; with no texts yet that is -1.
					if (text == -3)
					{
						itemIndex = vector.size() - 1;
					}
					else
					{
						vector.addElement(this.texts[condition.getLevel()]);
					}

					state = condition.index;
					break;
				case 2: // enter another sound list
					// The frame remembers the calling list and the state to resume at, so a return
					// from the called list continues there.
					Frame frame = new Frame();
					frame.sound = sound;
					frame.state = condition.index;
					stack.push(frame);
					sound = this.sounds[condition.getRank()];
					state = sound.entry;
					break;
				case 3: // test
					if (evaluateCondition(condition))
					{
						state = condition.index;
					}
					else
					{
						state = condition.getWeight();
					}
					break;
				case 4: // push frame with current text count
					// A checkpoint: the frame keeps the resume state from getCount and the number
					// of texts so far, which a later -3 truncates back to.
					frame = new Frame();
					frame.sound = sound;
					frame.state = condition.getCount();
					frame.count = vector.size();
					stack.push(frame);
					state = condition.index;
					break;
				case 5: // select segment
					// Limit 1 or 2 selects segment A or B with its distance; any other limit, or a
					// null segment, jumps to -3 and discards texts.
					switch (condition.getLimit())
					{
					case 1:
						this.currentSegment = this.segmentA;
						this.currentDistance = this.distanceA;
						this.currentIndex = 1;
						break;
					case 2:
						this.currentSegment = this.segmentB;
						this.currentDistance = this.distanceB;
						this.currentIndex = 2;
						break;
					default:
						this.currentSegment = null;
						break;
					}
					if (this.currentSegment == null)
					{
						state = -3;
					}
					else
					{
						state = condition.index;
					}
					break;
				default:
					throw new IllegalStateException();
				}
				condition = null;
			}
			if (state >= 0)
			{
				condition = sound.getCondition(state);
			}
			else
			{
				switch (state)
				{
				// Any negative state other than -3 returns: with an empty stack the build ends,
				// otherwise the caller's list and state are restored.
				default:
					if (stack.isEmpty())
					{
						finished = true;
					}
					else
					{
						Frame frame = (Frame) stack.pop();
						sound = frame.sound;
						state = frame.state;
					}
					break;
				// With an empty stack the result is emptied; otherwise a saved count of 0 also
				// empties it and ends, else texts are removed from the end, e.g. 5 texts with
				// count 3 loses the last two.
				case -3:
					if (stack.isEmpty())
					{
						finished = true;
						vector.removeAllElements();
					}
					else
					{
						Frame frame = (Frame) stack.pop();
						sound = frame.sound;
						state = frame.state;
						if (frame.count == 0)
						{
							vector.removeAllElements();
							finished = true;
						}
						else
						{
							int index = vector.size() - 1;
							while (vector.size() != frame.count)
							{
								vector.removeElementAt(index--);
							}
						}
					}
				}
			}
		}
		while (!finished);

		// An empty list, including one emptied by -3, gives null rather than a TextList.
		if (vector.isEmpty())
		{
			return null;
		}

		String[] strings = new String[vector.size()];
		vector.copyInto(strings);
		this.currentSegment = null;
		segmentB = null;
		segmentA = null;
		currentIndex = 0;
		distanceB = 0;
		distanceA = 0;
		this.currentDistance = 0;
		return new TextList(strings, itemIndex);
	}

	/**
	 * Evaluate prompt condition.
	 * 
	 * @param condition the condition used.
	 * 
	 * @return true if text is to be used.
	 */
	private boolean evaluateCondition(TaggedInts condition)
	{
		int value;

		// Width picks the value tested: 1 distance, 2 the byCode value of the segment id (27 when
		// no segment is set), 3 segment index, 4 turn, 5 ferry as 1, 6 navigator threshold,
		// otherwise 0.
		switch (condition.getWidth())
		{
		case 1:
			value = this.currentDistance;
			break;
		case 2:
			if (this.currentSegment == null && this.segmentA == null && this.segmentB == null)
			{
				value = RouteRecord.byCode(27);
			}
			else
			{
				value = RouteRecord.byCode(this.currentSegment.id);
			}
			break;
		case 3:
			value = this.currentIndex;
			break;
		case 4:
			value = this.currentSegment.turn;
			break;
		case 5:
			value = this.currentSegment.ferry ? 1 : 0;
			break;
		case 6:
			value = RouteSettings.getInstance().navigator.threshold;
			break;
		default:
			value = 0;
		}

		int testedValue = condition.getDepth();

		// Height picks the comparison against depth: 0 equal, 1 unequal, 2 less, 3 greater, 4 at
		// most, 5 at least; distance 150, height 2, depth 200 gives true.
		switch (condition.getHeight())
		{
		case 3:
			if (value > testedValue)
			{
				return true;
			}
			return false;
		case 0:
			if (value == testedValue)
			{
				return true;
			}
			return false;
		case 2:
			if (value < testedValue)
			{
				return true;
			}
			return false;
		case 5:
			if (value >= testedValue)
			{
				return true;
			}
			return false;
		case 4:
			if (value <= testedValue)
			{
				return true;
			}
			return false;
		case 1:
			if (value != testedValue)
			{
				return true;
			}
			return false;
		default:
			return false;
		}
	}
}

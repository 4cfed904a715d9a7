package unnamed;

public final class ClippedLayer extends Group {

  /** The list's cursor when the row started; the row's left edge is restored from clipX. */
  public int clipX;
  public int clipY;
  /** Gap GridLayout has added to the row's cells to line up the columns. */
  public int offset;

  public ClippedLayer(Group parent) {
    super(parent);
  }

  /**
   * Lays out with the list's current offsets as the clip origin. It then restores offsetX and
   * resets offsetY from savedY after the group is attached.
   */
  public final void layout(ListPanel list) {
    clipX = list.offsetX;
    clipY = list.offsetY;
    list.selected = list.offsetX;
    super.layout(list);
    list.selected = clipX;
    width = getWidth();
    height = getHeight();
    list.offsetX = clipX;
    list.measureItem(this);
    list.offsetY = list.height;
  }
}

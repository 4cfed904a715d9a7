package unnamed;

public final class ClippedLayer extends Group {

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
    list.attachGroup(this);
    list.offsetY = list.savedY;
  }
}

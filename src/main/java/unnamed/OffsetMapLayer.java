/*
 * Lays out the wrapped Group five units further right: selected is raised by 5 during layout,
 * copied into offsetX and the position, then restored.
 */
package unnamed;

public final class OffsetMapLayer extends Group {

    public OffsetMapLayer(Group item) {
        super(item);
    }

    public final void layout(ListPanel loadContext) {
        loadContext.selected += 5;
        loadContext.offsetX = loadContext.selected;
        super.x = loadContext.offsetX;
        super.y = loadContext.offsetY;
        super.layout(loadContext);
        this.width = this.getWidth();
        this.height = this.getHeight();
        loadContext.selected -= 5;
    }
}

/*
 * Shows one of two screens for the shared AudioEngine singleton: while the engine is not ready, a
 * text form with a start command; once it is ready, a ResultChart that plots the active channels
 * on a circle above a strip of bars. getDisplayable picks the screen, enables the engine and
 * registers the chart as navUpdater's task, which drives onTick to keep the help and edit commands
 * in step with the engine's audible state and to repaint. The secondary command undoes this by
 * disabling the engine and clearing the task. titleBuffer is shared: the chart writes the speed
 * into it on audible paints, and the edit command builds a record name in it.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ResultScreen extends BaseScreen implements Callback {
    /**
     * The inner chart reads every engine value through this accessor.
     */
    public static final AudioEngine getSettings() {
        return engine;
    }

    /**
     * Lets the inner chart reach the owner's buffer; since the chart rewrites it on every audible
     * paint, it holds no lasting text.
     */
    public static final StringBuffer getTitleBuffer(ResultScreen resultScreen) {
        return resultScreen.titleBuffer;
    }

    /**
     * Action 8 takes the edit command's path with no displayable and reports the key as handled;
     * any other action returns false. That path still does nothing unless the engine is audible.
     */
    public final boolean handleKey(int keyCode, int action) {
        if(action == 8) {
            commandAction(cmdEdit, null);
            return true;
        }
        return false;
    }

    public ResultScreen() {
        // 30 is only the starting capacity; StringBuffer grows if a title or speed text is longer.
        titleBuffer = new StringBuffer(30);
    }

    /**
     * Each screen is built once and reused, so repeated calls in the same engine state return the
     * same object.
     */
    public final Displayable getDisplayable() {
        if(!engine.isReady()) {
            if(form == null) {
                // Built only on the first not-ready call, so its commands and listener are
                // attached once.
                form = new LabelItem2(controller.getText((short)179), Constants.menuStyle);
                infoItem = new WrappedText(null, controller.getText((short)190), Constants.normalLabelStyle);
                form.setBody(infoItem);
                startCommand = new Command(controller.getText((short)138), 1, 1);
                form.addCommand(startCommand);
                form.addCommand(cmdSecondary);
                form.setCommandListener(this);
            }
            return form;
        }
        // Set on each call that shows the chart; the secondary command clears it again.
        engine.enabled = true;
        if(scoreForm == null) {
            scoreForm = new ResultChart();
            scoreForm.setCommandListener(this);
            scoreForm.arrow = this;
        }
        // Registered on every call, not only at creation, because the secondary command clears the
        // task on leaving.
        navUpdater.setTask(scoreForm);
        return scoreForm;
    }

    /**
     * Dispatches by identity on the command objects; the displayable argument is never read, which
     * is why handleKey can pass null.
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        if(command == cmdSecondary) {
            // Disabling the engine and clearing the task before switching to screen 0 means onTick
            // is no longer driven once the chart is left.
            engine.enabled = false;
            navUpdater.setTask(null);
            presenter.showScreen(0, false);
        }
        else if(command == startCommand) {
            // Without a chosen device (its URL), screen 20 is shown instead. The backend is started only if
            // it is not ready yet.
            if(dataStore.pendingRequest == null) {
                presenter.showScreen(20, true);
                return;
            }
            if(!engine.isReady())
                engine.startBackend();
            presenter.showScreen(19, false);
        }
        else if(command == cmdEdit) {
            // Saving works only while audible; onTick adds and removes the matching commands.
            if(engine.isAudible()) {
                // Cleared first because the chart may have left speed text in the buffer.
                titleBuffer.setLength(0);
                titleBuffer.append(controller.getText((short)300));
                titleBuffer.append(' ');
                GeoFormat.appendTime(engine.timestamp, titleBuffer, false);
                // toString() copies the text out, so later paints that reuse titleBuffer leave the
                // record's name unchanged.
                final ScoreRecord item = new ScoreRecord(titleBuffer.toString(), engine.describe(), engine.latDecimal, engine.lonDecimal, (short)0);
                // The record is placed in dataStore.currentItem before the switch, so it is
                // already set when screen 6 opens.
                dataStore.currentItem = item;
                presenter.showScreen(6, true);
            }
        }
        else if(command == cmdHelp) {
            presenter.showScreen(25, true);
        }
    }

    private static final AudioEngine engine;

    static {
        // Resolved once when the class loads; every instance and the inner chart share this
        // engine.
        engine = AudioEngine.getInstance();
    }

    private LabelItem2 form;
    private WrappedText infoItem;
    private Command startCommand;
    private ResultChart scoreForm;
    /**
     * Used by both the edit command and the chart's paint; each clears it before writing.
     */
    private StringBuffer titleBuffer;

    /**
     * Full-screen chart whose layout is worked out once in the constructor into final fields: a
     * circle in the free space at the top, three stacked text lines, and a bottom strip a quarter
     * of the height tall holding 12 columns of bars.
     */
    final class ResultChart extends LabelItem2 implements KeyListener {
        private final int width;
        private final int height;
        private final int centerX;
        private final Font boldFont;
        private final Font smallFont;
        private final Font labelFont2;
        private final int rowHeight;
        private final int arcSize;
        /**
         * arcDiameter is the circle's width and arcSize its height; every constructor branch makes
         * them equal, so the rings are circles.
         */
        private final int arcDiameter;
        private final int offsetX;
        private final int offsetY;
        private final int centerArcX;
        private final int centerArcY;
        private final int innerWidth;
        private final int columnStep;
        private final int barWidth;
        private final int barHeightMax;
        private final int barHeightShort;
        /**
         * Mirrors whether cmdHelp and cmdEdit are currently attached, so they are added or removed
         * only when the audible state changes, not on every tick.
         */
        private boolean commandsAdded;
        private String titleText;
        private final ResultScreen owner2;

        /**
         * The navUpdater tick (every 500 ms while the chart is shown).
         */
        public final void onTick() {
            if(getSettings().isAudible()) {
                if(!commandsAdded) {
                    addCommand(cmdHelp);
                    addCommand(cmdEdit);
                    commandsAdded = true;
                }
            }
            else if(commandsAdded) {
                removeCommand(cmdHelp);
                removeCommand(cmdEdit);
                commandsAdded = false;
            }
            // Repaints on every tick, audible or not, so the plot follows the engine.
            repaint();
        }

        public final void paint(final Graphics graphics) {
            paintContent(graphics);
        }

        public final void paintContent(final Graphics graphics) {
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, width, height);
            graphics.setColor(0);
            graphics.drawArc(3 + offsetX, 3 + offsetY, arcDiameter, arcSize, 0, 360);
            // Half the diameter, shifted by a quarter, so it shares the outer ring's center.
            graphics.drawArc(3 + offsetX + arcDiameter / 4, 3 + offsetY + arcSize / 4, arcDiameter / 2, arcSize / 2, 0, 360);
            // Centers the 12 columns in the strip: innerWidth 170 with columnStep 14 spans 168 px,
            // leaving 2, so the first column starts at 6 + 1 = 7.
            int xPos = 6 + (innerWidth - 12 * columnStep) / 2;
            // Counts down the free columns; it stays at 12 only if no channel was drawn.
            int remaining = 12;
            graphics.setColor(0);
            graphics.setFont(labelFont2);
            // These lines stack upward from the bar strip.
            if(getSettings().isAudible())
                graphics.drawString(getSettings().describe(), centerX, height - rowHeight - boldFont.getHeight() - labelFont2.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
            else
                graphics.drawString(controller.getText((short)277), centerX, height - rowHeight - boldFont.getHeight() - labelFont2.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
            if(getSettings().isAudible()) {
                getTitleBuffer(owner2).setLength(0);
                GeoFormat.appendSpeed(dataStore.level, getSettings().speed, getTitleBuffer(owner2));
                graphics.drawString(getTitleBuffer(owner2).toString(), centerX, height - rowHeight - boldFont.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
            }
            else
                graphics.drawString(controller.getText((short)278), centerX, height - rowHeight - boldFont.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
            graphics.setFont(boldFont);
            graphics.drawString(titleText, centerX, height - rowHeight, Graphics.BOTTOM | Graphics.HCENTER);
            graphics.drawRect(3, height - rowHeight, innerWidth, rowHeight - 1);
            graphics.setFont(smallFont);
            getSettings().resetChannelScan();
            // One dot on the polar plot and one bar per channel, at most 12
            while(getSettings().nextActiveChannel()) {
                // Pitch (elevation) sets the distance from the center: 90 (zenith) is the center,
                // 0 (horizon) the ring less 8 px. Volume is the angle in degrees, clockwise from
                // the top. The radius is integer-divided before the sine: arcDiameter 120 and
                // pitch 45 give 52 * 45 / 90 = 26 px. The -8 centers the 16 px dot.
                final int dotX = (int)(centerArcX + (arcDiameter / 2 - 8) * (90 - getSettings().getChannelPitch()) / 90 * Math.sin(Math.toRadians(getSettings().getChannelVolume()))) - 8;
                final int dotY = (int)(centerArcY - (arcDiameter / 2 - 8) * (90 - getSettings().getChannelPitch()) / 90 * Math.cos(Math.toRadians(getSettings().getChannelVolume()))) - 8;
                if(getSettings().isChannelPlaying())
                    graphics.setColor(2660070);
                else
                    graphics.setColor(12632256);
                graphics.fillArc(dotX, dotY, 16, 16, 0, 360);
                graphics.setColor(0);
                graphics.drawArc(dotX, dotY, 16, 16, 0, 360);
                final String label = String.valueOf(getSettings().channelIndex);
                if(width > 140)
                    graphics.drawString(label, dotX + 8, dotY + 1, Graphics.TOP | Graphics.HCENTER);
                graphics.drawRect(xPos, height - rowHeight + 2, barWidth, barHeightMax);
                // Fill height is getChannelPan() as a percentage of barHeightMax, anchored at the
                // frame's bottom: pan 40 with barHeightMax 25 gives 10 px starting 17 px down,
                // ending at 2 + 25 = 27.
                graphics.fillRect(xPos, height - rowHeight + (barHeightMax - getSettings().getChannelPan() * barHeightMax / 100 + 2), barWidth, getSettings().getChannelPan() * barHeightMax / 100);
                // The short bar below is filled, one px larger to cover its outline, while the
                // channel plays, and only outlined otherwise.
                if(getSettings().isChannelPlaying())
                    graphics.fillRect(xPos, height - rowHeight + 2 + barHeightMax + 2, barWidth + 1, barHeightShort + 1);
                else
                    graphics.drawRect(xPos, height - rowHeight + 2 + barHeightMax + 2, barWidth, barHeightShort);
                graphics.drawString(label, xPos + 1 + barWidth / 2, height - 2, Graphics.BOTTOM | Graphics.HCENTER);
                xPos += columnStep;
                // Stops after the 12th channel even when more are active, since the strip has only
                // 12 columns.
                if(--remaining == 0)
                    break;
            }
            if(remaining != 12) {
                // Empty frames for the unused columns
                for(int emptySlots = remaining; emptySlots-- != 0;) {
                    graphics.drawRect(xPos, height - rowHeight + 2, barWidth, barHeightMax);
                    graphics.drawRect(xPos, height - rowHeight + 2 + barHeightMax + 2, barWidth, barHeightShort);
                    xPos += columnStep;
                }
            }
            else {
                // With no active channel this wipes the whole area, rings and text included, and
                // centers one message vertically in the default font.
                graphics.setColor(16777215);
                graphics.fillRect(0, 0, width, height);
                graphics.setColor(0);
                graphics.setFont(Font.getDefaultFont());
                graphics.drawString(controller.getText((short)188), centerX, (height - Font.getDefaultFont().getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
            }
            labelFont.drawFrame(graphics, getContentHeight());
        }

        /**
         * Commands are attached to match the current audible state, so onTick starts from a
         * correct commandsAdded.
         */
        private ResultChart() {
            super(controller.getText((short)179));
            owner2 = ResultScreen.this;
            addCommand(cmdSecondary);
            if(getSettings().isAudible()) {
                addCommand(cmdHelp);
                addCommand(cmdEdit);
                commandsAdded = true;
            }
            super.showNotify();
            // Sizes are read once, after super.showNotify(), and kept in final fields, so the
            // layout does not follow later size changes.
            width = this.getWidth();
            height = super.getContentHeight();
            centerX = width / 2;
            rowHeight = height / 4;
            // By MIDP constants: proportional bold, large above 140 px wide and medium otherwise;
            // the label font below is system bold, medium when wide and small otherwise.
            if(width > 140)
                boldFont = Font.getFont(64, 1, 16);
            else
                boldFont = Font.getFont(64, 1, 0);
            smallFont = Font.getFont(0, 0, 8);
            if(width > 140)
                labelFont2 = Font.getFont(0, 1, 0);
            else
                labelFont2 = Font.getFont(0, 1, 8);
            // Height left for the circle after the strip, the title line, two label lines and a 3
            // px margin: height 200, labels of 14 and a title of 18 give rowHeight 50 and 200 - 28
            // - 18 - 50 - 3 = 101.
            final int available = height - 2 * labelFont2.getHeight() - boldFont.getHeight() - rowHeight - 3;
            final int usable = width - 6;
            // Fit the plot into the free area and center it along the longer side
            if(usable < available) {
                offsetY = (available - usable) / 2;
                arcSize = usable;
                offsetX = 0;
                arcDiameter = usable;
            }
            else if(usable > available) {
                // Continuing the example at width 176, usable 170 exceeds 101, so the circle is
                // 101 across and offsetX = 34 centers it.
                offsetX = (usable - available) / 2;
                arcDiameter = available;
                offsetY = 0;
                arcSize = available;
            }
            else {
                offsetX = 0;
                offsetY = 0;
                arcDiameter = usable;
                arcSize = available;
            }
            // Circle center; with the example, centerArcX = 3 + 34 + 50 = 87.
            centerArcX = 3 + offsetX + arcSize / 2;
            centerArcY = 3 + offsetY + arcSize / 2;
            innerWidth = width - 6;
            // Twelve equal columns: width 176 gives innerWidth 170, columnStep 14 and barWidth 4.
            columnStep = (innerWidth - 0) / 12;
            barWidth = (columnStep - 0) / 3;
            // The strip height less the small font and 4 px is split three to one between the main
            // and the short bar: rowHeight 50 with a 12 px font leaves 34, giving 25 and 8.
            barHeightMax = (rowHeight - smallFont.getHeight() - 4) * 3 / 4;
            barHeightShort = (rowHeight - smallFont.getHeight() - 4) / 4;
            titleText = controller.getText((short)187);
        }
    }
}

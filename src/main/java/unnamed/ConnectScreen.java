/*
 * Builds a form holding one wrapped text item and attaches commands chosen by the mode: OK and
 * Cancel for mode 3, only the inherited back command for mode 4, and back plus a third command for
 * any other mode. commandAction maps OK, Cancel, back and the third command to results 0, 1, 2 and
 * 3 for the presenter and ignores any other command. handleKey lets a key action trigger the same
 * path.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * A message screen whose commands report the chosen answer to the presenter.
 */
public final class ConnectScreen
    extends BaseScreen implements Callback {
 
  public LabelItem2 form;
  private WrappedText input;
  
  private Command okCommand;
  private Command cancelCommand;
  private Command helpCommand;
  
  /**
   * Kept from the constructor so handleKey can pick the command that a key action stands for.
   */
  private int mode3;
  
  public Displayable getDisplayable() {
    return form;
  }
 
  public ConnectScreen(final String caption, final String value, final int mode) {
    super();

    mode3 = mode;
    form = new LabelItem2(caption, Constants.menuStyle);
    input = new WrappedText(null, value, Constants.normalLabelStyle);
    okCommand = new Command(controller.getText((short) 138), Command.OK, 1);
    cancelCommand = new Command(controller.getText((short) 127), Command.CANCEL, 2);
    helpCommand = new Command(controller.getText((short) 431), Command.BACK, 3);

    form.addItem(input);
    if (mode == 3) {
      form.addCommand(okCommand);
      form.addCommand(cancelCommand);
    } else if (mode == 4) {
      form.addCommand(cmdBack);
    } else {
      form.addCommand(cmdBack);
      form.addCommand(helpCommand);
    }
    form.setCommandListener(this);
    // Routes the form's key actions back to handleKey on this object.
    form.arrow = this;
    form.rightAligned = false;
  }

  public final void commandAction(final Command cmd, final Displayable displayable) {
    if (cmd == okCommand) {
      presenter.handleResult(0);
    } else if (cmd == cancelCommand) {
      presenter.handleResult(1);
    } else if (cmd == cmdBack) {
      presenter.handleResult(2);
    } else if (cmd == helpCommand) {
      presenter.handleResult(3);
    }
  }

  /**
   * Only action value 8 is consumed: it acts as OK in mode 3 and as back in mode 4. In any other
   * mode it returns true without sending a result, so the key is swallowed.
   */
  public final boolean handleKey(final int keyCode, final int action) {
    if (action != 8) {
      return false;
    }
    if (mode3 == 3) {
      commandAction(okCommand, null);
    }
    if (mode3 == 4) {
      commandAction(cmdBack, null);
    }
    return true;
  }

}

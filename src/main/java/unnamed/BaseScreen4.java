/*
 * Sends each command, compared by identity, to its own handler; the first matching branch wins.
 * The new and delete commands pause or resume navigation and then have the subclass rebuild its
 * commands. The exit command ends through the base class, and cmdSave goes to handleExtraCommand.
 * resetCommand stays null unless a subclass sets it.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public abstract class BaseScreen4 extends BaseMenuController implements CommandListener {
    // 重置命令
    public Command resetCommand;
    // 新建命令
    public Command newCommand = new Command(controller.getText((short)342), 1, 1);
    // 删除命令
    public Command deleteCommand = new Command(controller.getText((short)343), 1, 2);
    // 搜索命令
    public Command searchCommand = cmdDelete;
    // 完成命令
    public Command doneCommand;
    // 取消命令
    public Command okCommand;
    //退出命令
    public Command exitCommand;

    public BaseScreen4() {
        this.doneCommand = cmdCopy;
        this.okCommand = cmdSecondary;
        this.exitCommand = cmdSearch;
    }

    public void commandAction(Command cmd, Displayable d) {
        if(cmd == this.okCommand) {
            this.goBack();
        } else if(cmd == this.resetCommand) {
            this.resetState();
        } else if(cmd == this.searchCommand) {
            this.resetToStart();
        } else if(cmd == this.newCommand) {
            // refreshCommands runs after the state change, so the command set is rebuilt from the
            // new state.
            this.pauseNavigation();
            this.refreshCommands();
        } else if(cmd == this.deleteCommand) {
            this.resumeNavigation();
            this.refreshCommands();
        } else if(cmd == this.exitCommand) {
            super.exit();
        } else if(cmd == cmdSave) {
            this.handleExtraCommand();
        }

    }

    public abstract void refreshCommands();

    public abstract void handleExtraCommand();
}

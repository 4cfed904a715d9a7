package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

// 带确认和取消命令的屏幕基类 实现命令监听接口
/**
 * Screen base with an OK command (confirm, the subclass decides) and Cancel (back to the screen it
 * was opened from).
 */
public abstract class ActionScreen extends BaseScreen implements CommandListener {
   public Command okCommand;
   public Command cancelCommand = Constants.cancelCommand;// 取消命令

   /** Loads title image 1 and opens the city-centre start page; true when done. */
   public final boolean loadCityCentre() {
      controller.getIconImage(1);
      StartPageHandler cache = dataStore.getSettings();
      cache.openPage("bcityCentre");
      return true;
   }

   /** Nothing of this screen's own is kept, so there is nothing to reset: true. */
   public final boolean resetAll() {
      return true;
   }

   /** What OK does; the subclass decides. */
   public abstract void confirm();

   /** Returns to the screen this one was opened from. */
   public void goBack() {
      presenter.showScreen(mode, false);
   }

   // 分发确认和取消命令
   public final void commandAction(Command command, Displayable displayable) {
      if(command == this.okCommand) {
         this.confirm();
         return;
      }
      if(command == this.cancelCommand) {
         this.goBack();
         return;
      }
   }
}

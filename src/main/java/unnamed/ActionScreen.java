package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

// 带确认和取消命令的屏幕基类 实现命令监听接口
public abstract class ActionScreen extends BaseScreen2 implements CommandListener {
   public Command okCommand;
   public Command cancelCommand = Commands.cancelCommand;// 取消命令

   public final boolean loadCityCentre() { // 获取标题图像后打开城市中心页面并调用父类加载
      strings.getTitle(1);
      Cache cache = this.appState.cache;
      cache.openPage("bcityCentre");
      return super.loadCityCentre();
   }

   public final boolean resetAll() {
      return super.resetAll();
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

/*
 * Builds the home form: a home container with two place options and a route summary, and a
 * settings container with three entries. Tapping either place option swaps the form's contents for
 * an edit list and sets pendingAction to 1 or 2. The ok command, the exit row or a ready refresh
 * row bring back the home view, but only when tickRoute succeeds. inEditMode decides which command
 * set refreshCommands installs, so it must be set before that method runs. buildScreen refreshes
 * status and the summary each time the screen is shown.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

// 主菜单屏幕 扩展BaseScreen4 实现CommandHandler和ScreenHost接口
// 首页菜单和设置菜单 选择首页选项后切换到子菜单
public final class MainScreen extends BaseScreen4 implements ItemCommandListener, ScreenHost {
   private Form mainList;                  // 主列表容器
   private MenuItem firstOption;     // 第一个选项
   private MenuItem secondOption;    // 第二个选项
   private MenuItem menuItemOne;     // 设置子项一
   private MenuItem menuItemTwo;     // 设置子项二
   private MenuItem menuItemThree;   // 设置子项三
   private WrappedText summaryTop;         // 汇总顶栏
   private WrappedText summaryBottom;      // 汇总底栏
   private WrappedText refreshItem;        // 刷新选项
   /**
    * True when the first option opened the edit list; buildSubMenu then adds the refresh row.
    */
   private boolean firstModeSelected = true;         // 第一模式选择标志
   private WrappedText searchItem;         // 搜索选项
   private WrappedText backItem;           // 返回选项
   private WrappedText helpItem;           // 帮助选项
   private WrappedText exitItem;           // 退出选项
   private ListContainer homeMenu;        // 首页菜单容器
   private ListContainer settingsMenu;         // 设置菜单容器
   /**
    * True while the edit list replaces the home containers; commandAction, onShow and
    * refreshCommands branch on it.
    */
   private boolean inEditMode;              // 是否处于编辑模式
   /**
    * Holds the availability the icons were last set for, so refreshLabels acts only on a change;
    * it starts false.
    */
   private boolean labelsApplied;          // 标签是否已应用

   public MainScreen() {
      // 初始化重置命令
      this.resetCommand = new Command(controller.getText((short)214), 1, 3);
      // 创建主列表表单
      this.mainList = new Form(controller.getText((short)219), Resources.formStyle, true);

      // 首页菜单创建
      this.homeMenu = new ListContainer(false, Resources.menuStyle);
      this.homeMenu.options = 3;
      // 首页第一选项
      this.firstOption = this.createOption(controller.getText((short)61), controller.getIconImage(11), controller.getText((short)208));
      this.homeMenu.addItem(this.firstOption);
      // 首页第二选项
      this.secondOption = this.createOption(controller.getText((short)61), controller.getIconImage(12), controller.getText((short)209));
      this.homeMenu.addItem(this.secondOption);

      // 子容器创建 两个标签和汇总信息
      ListContainer subMenu = new ListContainer(false, Resources.subMenuStyle);
      subMenu.options = 0;
      // 文字标签
      WrappedText firstLabel = new WrappedText((String)null, controller.getText((short)62), Resources.labelStyle);
      WrappedText secondLabel = new WrappedText((String)null, controller.getText((short)63), Resources.labelStyle);
      // 汇总标签
      this.summaryTop = new WrappedText((String)null, (String)null, Resources.summaryStyle);
      this.summaryBottom = new WrappedText((String)null, (String)null, Resources.summaryStyle);
      subMenu.addItem(firstLabel);
      subMenu.addItem(secondLabel);
      subMenu.addItem(this.summaryTop);
      subMenu.addItem(this.summaryBottom);
      this.homeMenu.addItem(subMenu);

      // 设置列表创建
      this.settingsMenu = new ListContainer(false, Resources.settingsStyle);
      this.settingsMenu.options = 3;
      this.menuItemOne = this.createOption((String)null, controller.getIconImage(3), controller.getText((short)210));
      this.menuItemTwo = this.createOption((String)null, controller.getIconImage(12), controller.getText((short)213));
      this.menuItemThree = this.createOption((String)null, controller.getIconImage(19), controller.getText((short)473));
      this.settingsMenu.addItem(this.menuItemOne);
      this.settingsMenu.addItem(this.menuItemTwo);
      this.settingsMenu.addItem(this.menuItemThree);

      // 添加容器并设置命令监听
      this.mainList.append(this.homeMenu);
      this.homeMenu.applyStyle(this.homeMenu.defaultStyle);         // 应用主菜单样式
      this.mainList.append(this.settingsMenu);
      this.settingsMenu.applyStyle(this.settingsMenu.defaultStyle); // its focused row shows as the home rows do
      // The select key sends doneCommand, and each row carries the same command with this screen
      // as its listener, so row picks reach commandAction2.
      this.mainList.setDefaultCommand(this.doneCommand);
      this.mainList.addCommand(this.okCommand);
      // Besides the icons, refreshLabels installs the first command set through refreshCommands.
      this.refreshLabels();
      this.mainList.setCommandListener(this);
      this.firstOption.setFont(Font.getDefaultFont());
      this.secondOption.setFont(Font.getDefaultFont());
   }

   /**
    * Each option gets doneCommand and this screen as listener, so picking it calls commandAction2
    * with the option as the item.
    */
   private MenuItem createOption(String title, Image icon, String desc) { // 通用菜单选项
      MenuItem item = new MenuItem(title, icon, desc, Resources.itemStyle);
      item.setCommand(this.doneCommand);
      item.commandListener = this;
      return item;
   }

   private WrappedText createTextItem(String text) { // 搜索和返回用的标签项
      WrappedText label = new WrappedText((String)null, text, Resources.itemStyle);
      label.options = 2;
      label.setDefaultCommand(this.doneCommand);
      label.commandListener = this;
      return label;
   }

   /**
    * When displayMode is not 0, focus moves to the second home row. summaryInfo is read once after
    * showCurrentRoute. A null value blanks both summary lines and keeps this screen from being
    * registered with navHost. A failed tickRoute returns null, so no form is shown.
    */
   public final Displayable buildScreen() {
      this.refreshStatus();
      if(this.appState.displayMode != 0) {
         this.homeMenu.focusItemAt(1);
      }

      this.showCurrentRoute();
      GpsSession guidance = this.summaryInfo;
      this.refreshCommands();
      if(guidance == null) {
         this.summaryTop.setText3((String)null);
         this.summaryBottom.setText3((String)null);
      }
      if(!this.tickRoute()) {
         return null;
      }
      this.updateSummary();
      if(guidance != null) {
         this.navHost.setScreen(this);
      }
      this.mainList.content.setActive(this.available, this.getListStyle());
      return this.mainList;
   }

   /**
    * In edit mode, ok returns to the home view and never reaches the base class, whose ok would go
    * back. Otherwise pendingAction is cleared to 0 before going back.
    */
   public final void commandAction(Command cmd, Displayable d) {
      // 处理标准命令
      if(cmd == this.okCommand) {
         if(this.inEditMode) {
            this.showMainMenu();
            return;
         }
         this.appState.pendingAction = 0;
      }
      super.commandAction(cmd, d);
   }

   public final void commandAction2(Command cmd, Item item) {
      // 点击切换子菜单编辑模式
      if(item == this.firstOption) {
         this.firstModeSelected = true;
         this.openSubMenu();
         this.appState.pendingAction = 1;
         return;
      }

      if(item == this.secondOption) {
         this.firstModeSelected = false;
         this.openSubMenu();
         this.appState.pendingAction = 2;
         return;
      }

      // 设置子项处理
      if(item == this.menuItemOne) {
         this.handleCommand(2);
         return;
      }

      if(item == this.menuItemTwo) {
         this.handleCommand(20);
         return;
      }

      if(item == this.menuItemThree) {
         this.handleCommand(28);
         return;
      }

      // 搜索返回帮助刷新处理
      if(item == this.searchItem) {
         this.app.showScreen(1, true);
         return;
      }

      if(item == this.backItem) {
         this.app.showScreen(8, true);
         return;
      }

      if(item == this.helpItem) {
         this.app.showScreen(2, true);
         return;
      }

      if(item == this.exitItem) {
         this.showMainMenu();
         return;
      }

      // refreshItem is added only for the first option, and the home view returns only if
      // checkRouteReady agrees.
      if(item == this.refreshItem && this.checkRouteReady()) {
         this.showMainMenu();
      }

   }

   /**
    * If tickRoute fails, the edit list stays on screen and inEditMode stays true.
    */
   private void showMainMenu() { // 显示首页菜单
      if(!this.tickRoute()) {
         return;
      }
      this.restoreMainMenu();
   }

   /**
    * Back from a place chooser of the edit list (search, favourites, map), the normal view shows
    * the chosen place; buildScreen then asks for the route.
    */
   public final void onShow() {
      if(this.inEditMode) {
         this.restoreMainMenu();
      }
   }

   /**
    * Both containers are appended again in their original order. inEditMode is cleared before
    * refreshCommands so the home command set is built, not the edit one.
    */
   private void restoreMainMenu() { // 恢复首页菜单
      this.mainList.content.clear();
      this.mainList.append(this.homeMenu);
      this.mainList.append(this.settingsMenu);

      this.refreshStatus();
      if(this.appState.displayMode != 0) {
         this.homeMenu.focusItemAt(1);
      }

      this.inEditMode = false;
      this.refreshCommands();
      this.mainList.addCommand(this.exitCommand);
   }

   /**
    * Only ok and the default command are left here. A later refreshCommands in edit mode adds save
    * and exit back.
    */
   private void openSubMenu() { // 展开子菜单编辑模式
      this.mainList.content.clear();
      ListContainer sub = this.buildSubMenu();

      this.removeLocalCommands();
      this.mainList.removeCommand(this.exitCommand);
      this.mainList.removeCommand(cmdSave);

      this.mainList.append(sub);
      sub.applyStyle(sub.defaultStyle); // its focused row shows as the planner's rows do
      this.inEditMode = true;
   }

   /**
    * New rows are made on each call. With firstModeSelected the list holds 5 rows, refresh first;
    * otherwise it holds 4.
    */
   private ListContainer buildSubMenu() { // 构建编辑子菜单
      ListContainer container = new ListContainer(false, Resources.menuStyle);
      container.options = 3;
      this.backItem = this.createTextItem(controller.getText((short)32));
      this.searchItem = this.createTextItem(controller.getText((short)64));
      this.helpItem = this.createTextItem(controller.getText((short)65));
      this.exitItem = this.createTextItem(controller.getText((short)123));
      if(this.firstModeSelected) {
         this.refreshItem = this.createTextItem(controller.getText((short)147));
         container.addItem(this.refreshItem);
      }

      container.addItem(this.backItem);
      container.addItem(this.searchItem);
      container.addItem(this.helpItem);
      container.addItem(this.exitItem);
      return container;
   }

   /**
    * The bottom line gets fixTime formatted as a distance for appState.level; the top line gets
    * timeText. Nothing changes when summaryInfo is null.
    */
   public final void updateSummary() { // 更新路线汇总信息
      GpsSession guide = this.summaryInfo;
      if(guide != null) {
         this.textBuffer.setLength(0);
         GeoFormat.appendDistance(this.appState.level, this.summaryInfo.fixTime, this.textBuffer);
         this.summaryBottom.setText3(this.textBuffer.toString());

         this.textBuffer.setLength(0);
         this.textBuffer.append(this.summaryInfo.timeText);
         this.summaryTop.setText3(this.textBuffer.toString());
      }

   }

   public final Form getScreen() {
      return this.mainList;
   }

   public final ValueTable getListStyle() {
      return Resources.listStyle;
   }

   public final boolean handleBack() {
      this.navHost.setScreen((ScreenHost)null);
      return true;
   }

   /**
    * Leaves 60 pixels beside the text; a 240-pixel form gives 180.
    */
   public final int getItemWidth() {
      return this.mainList.getWidth() - 60;
   }

   /**
    * The bold font keeps the default face and size and adds STYLE_BOLD to its style.
    */
   public final Font getFont(boolean bold) {
      Font normal = Font.getDefaultFont();
      if(bold) {
         return Font.getFont(normal.getFace(), normal.getStyle() | Font.STYLE_BOLD, normal.getSize());
      }
      return normal;
   }

   /**
    * All five commands are removed first, so repeated calls do not stack them. The edit list gets
    * only save and exit. The home view adds delete when navState.count is 4 and new otherwise,
    * both only when summaryInfo is set. It also adds search when active and displayMode is not 0,
    * save always, reset when either holds, and exit last. For example, inactive with displayMode 0
    * and no summaryInfo gives save and exit.
    */
   public final void refreshCommands() {
      this.mainList.removeCommand(this.exitCommand);
      this.mainList.removeCommand(this.resetCommand);
      this.mainList.removeCommand(this.searchCommand);
      this.mainList.removeCommand(this.newCommand);
      this.mainList.removeCommand(this.deleteCommand);

      if(this.inEditMode) {
         this.mainList.addCommand(cmdSave);
         this.mainList.addCommand(this.exitCommand);
         return;
      }

      if(this.summaryInfo != null) {
         if(this.navState.count == 4) {
            this.mainList.addCommand(this.deleteCommand);
         } else {
            this.mainList.addCommand(this.newCommand);
         }
      }

      if(this.active && this.appState.displayMode != 0) {
         this.mainList.addCommand(this.searchCommand);
      }

      this.mainList.addCommand(cmdSave);
      if(this.active || this.appState.displayMode != 0) {
         this.mainList.addCommand(this.resetCommand);
      }

      this.mainList.addCommand(this.exitCommand);
   }

   public final void removeLocalCommands() {
      this.mainList.removeCommand(this.newCommand);
      this.mainList.removeCommand(this.deleteCommand);
      this.mainList.removeCommand(this.searchCommand);
      this.mainList.removeCommand(this.resetCommand);
   }

   /**
    * At displayMode 2 the text is not wrapped. Otherwise the value is wrapped with the normal font
    * and the sub-value with the bold font. A space is put in front of both.
    */
   public final void setFirstValue(String value) {
      String itemValue = value;
      String subValue = value;
      if(this.appState.displayMode != 2) {
         itemValue = wrapText(value, this.getItemWidth(), this.getFont(false));
         subValue = wrapText(value, this.getItemWidth(), this.getFont(true));
      }
      this.firstOption.setValue(" " + itemValue);
      this.firstOption.setSubValue(" " + subValue);
   }

   public final void setSecondValue(String value) {
      // Unlike setFirstValue, this always wraps, whatever the displayMode.
      this.secondOption.setValue(" " + wrapText(value, this.getItemWidth(), this.getFont(false)));
      this.secondOption.setSubValue(" " + wrapText(value, this.getItemWidth(), this.getFont(true)));
   }

   public final void handleExtraCommand() {
      this.app.showScreen(2, true);
   }

   /**
    * Icons are reset only when availability differs from labelsApplied. The commands are rebuilt
    * on every call.
    */
   public final void refreshLabels() {
      if(this.available && !this.labelsApplied) {
         this.labelsApplied = true;
         this.menuItemOne.setValue(controller.getIconImage(3));
         this.menuItemTwo.setValue(controller.getIconImage(12));
         this.menuItemThree.setValue(controller.getIconImage(19));
         this.secondOption.setValue(controller.getIconImage(12));
         this.firstOption.setValue(controller.getIconImage(11));
      } else if(!this.available && this.labelsApplied) {
         this.labelsApplied = false;
         this.menuItemOne.setValue(controller.getIconImage(3));
         this.menuItemTwo.setValue(controller.getIconImage(12));
         this.menuItemThree.setValue(controller.getIconImage(19));
         this.secondOption.setValue(controller.getIconImage(12));
         this.firstOption.setValue(controller.getIconImage(11));
      }
      this.refreshCommands();
   }

   /**
    * Both options show text 61 again, the text they are built with, and the summary lines are
    * blanked.
    */
   public final void resetState() {
      super.resetState();
      this.appState.displayMode = 0;
      this.setFirstValue(controller.getText((short)61));
      this.setSecondValue(controller.getText((short)61));
      this.summaryTop.setText3((String)null);
      this.summaryBottom.setText3((String)null);
      this.removeLocalCommands();
   }

}

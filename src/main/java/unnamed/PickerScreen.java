package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

// 分步骤的选择向导 根据当前步骤处理下一步和选择命令
public abstract class PickerScreen extends PickerBase implements CommandListener {
   public Command nextCommand;
   private Command selectCommand;
   public Command backCommand;

   public PickerScreen() {
      this.nextCommand = Commands.nextCommand;
      this.selectCommand = Commands.selectCommand;
      this.backCommand = Commands.backCommand;
   }

   /**
    * Steps: 0 picks the kind (kind 4 jumps to step 2 with pickType 1), 1 sets pickType from the
    * index, 4 picks an entry, 5 reads a typed name, 6 picks one of several values, 7 picks a
    * label, 8 writes to appState. finishStep runs after every step except an early return in step
    * 8.
    */
   public final void commandAction(Command command, Displayable d) {
      if(command == this.nextCommand || command == this.selectCommand) {
         int idx = this.getSelectedIndex();

         switch(this.state) {
         case 0:
            this.kind = this.getKind(idx);
            this.state = 1;
            if(this.kind == 4) {
               pickType = 1;
               this.state = 2;
            }
            break;
         case 1:
            if(idx == 0) {
               pickType = 1;
            } else {
               pickType = 2;
            }
            this.state = 3;
            break;
         case 2:
            this.state = 3;
            break;
         case 3:
            // With the default toll code, step 4 is skipped and the name is typed in step 5.
            if(this.appState.avoidTollCode == TollCodes.defaultCode) {
               this.state = 5;
            } else {
               this.state = idx == 0?4:5;
            }
            break;
         case 4:
            // A missing or empty entry list sends the wizard back to step 3.
            if(this.entries != null && this.entries.length != 0) {
               // fieldId is 'g' for pickType 1 and 's' otherwise. Records holding more than one
               // value for it go through step 6.
               this.fieldId = pickType == 1?'g':'s';
               if(this.entries[idx].countValues(this.fieldId) > 1) {
                  this.state = 6;
                  this.selectedRecord = this.entries[idx];
               } else {
                  this.state = 7;
                  this.pendingName = this.entries[idx].getString(this.fieldId, 0);
               }
               this.setPickerActive(false);
               break;
            }
            this.state = 3;
            break;
         case 5:
            this.pendingName = this.readName();
            // A null or empty name keeps the wizard at step 5.
            if(this.pendingName != null && this.pendingName.length() != 0) {
               this.state = 7;
            }
            break;
         case 6:
            this.pendingName = this.selectedRecord.getString(this.fieldId, idx);
            this.state = 7;
            break;
         case 7:
            this.selectedLabel = this.getLabelAt(idx);
            this.state = 8;
            break;
         case 8:
            this.appState.selectedLabel = this.selectedLabel;
            Place place;
            // pickType 1 uses phase 6 for kind 4, otherwise 17 (4 for kind 5). Other pick types
            // use phase 16 (15 for kind 5).
            if(pickType == 1) {
               this.appState.tripName = this.pendingName;
               this.appState.isCustom = false;

               // Any exception here is swallowed, so handleCommand(13) still runs.
               try {
                  if(this.kind == 4) {
                     this.appState.phase = 6;
                  } else {
                     this.appState.phase = 17;
                     place = null;
                     switch (this.kind) {
                         case 1:
                             if (GpsReceiver.getInstance().hasFix()) {
                                 place = GpsReceiver.getInstance().toLocation();
                             }
                             ((StoredRecord) place).name = strings.getString((short) 565);
                             ((StoredRecord) place).label = strings.getString((short) 565);
                             break;
                         case 2:
                             place = this.appState.cache.currentLocation();
                             break;
                         case 3:
                             place = this.appState.endPoint;
                             break;
                         case 5:
                             this.appState.phase = 4;
                             break;
                         default:
                             break;
                     }

                     // targetPlace keeps its previous value when no place is found.
                     if (place != null) {
                         this.appState.targetPlace = place;
                     }
                  }
               } catch (Exception e) {
               }
            } else {
               this.appState.tripName = this.pendingName + ":16235";
               this.appState.isCustom = true;
               // tripName and isCustom are already set when this returns; neither handleCommand
               // nor finishStep runs.
               if(this.pendingName == null) {
                  return;
               }

               place = null;
               this.appState.phase = 16;
               switch (this.kind) {
                   case 1:
                       if (GpsReceiver.getInstance().hasFix()) {
                           place = GpsReceiver.getInstance().toLocation();
                       }
                       break;
                   case 2:
                       place = this.appState.cache.currentLocation();
                       break;
                   case 3:
                       place = this.appState.endPoint;
                       break;
                   case 5:
                       this.appState.phase = 15;
                       break;
                   default:
                       break;
               }

               if (place != null) {
                  this.appState.targetPlace = place;
               }
            }

            this.app.handleCommand(13, true);
         }

         this.finishStep();
      } else if(command == this.backCommand) {
         this.goBack();
      }

   }

   public abstract String readName();

   public abstract void setPickerActive(boolean active);

   public abstract String getLabelAt(int index);

   public abstract int getKind(int index);

   public abstract int getSelectedIndex();  
}

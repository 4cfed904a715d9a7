/*
 * Runs a step-by-step picker whose current step is the state field. Next and select read the
 * selected index and move state on. A pick becomes a name (pendingName) and a label, and the last
 * step writes them into dataStore and opens screen 13. The abstract hooks give the index, kind,
 * typed name and labels for each step; finishStep runs after each handled step.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

// 分步骤的选择向导 根据当前步骤处理下一步和选择命令
public abstract class PickerScreen extends PickerBase implements CommandListener {
   public Command nextCommand;
   private Command selectCommand;
   public Command backCommand;

   /**
    * The roles follow the field names: nextCommand holds BaseScreen.cmdBack and backCommand holds
    * cmdNext.
    */
   public PickerScreen() {
      this.nextCommand = BaseScreen.cmdBack;
      this.selectCommand = BaseScreen.cmdCopy;
      this.backCommand = BaseScreen.cmdNext;
   }

   /**
    * Steps: 0 picks the kind (kind 4 jumps to step 2 with pickType 1), 1 sets pickType from the
    * index, 4 picks an entry, 5 reads a typed name, 6 picks one of several values, 7 picks a
    * label, 8 writes to dataStore. finishStep runs after every step except an early return in step
    * 8.
    */
   public final void commandAction(Command command, Displayable d) {
      // Next and select do the same thing; the index is read once, before the step runs.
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
         // Step 2 is reached only from kind 4 and moves straight on to step 3.
         case 2:
            this.state = 3;
            break;
         case 3:
            // A failed dataStore leaves only the typed-name step. Otherwise index 0 picks from
            // entries (step 4) and any other index types a name (step 5).
            if(dataStore.state == AppState.STATE_FAILED) {
               this.state = 5;
            } else {
               this.state = idx == 0?4:5;
            }
            break;
         case 4:
            // With no entries, the picker goes back to step 3.
            if(this.entries != null && this.entries.length != 0) {
               // pickType 1 reads field 'g' and other pick types read 's'. An entry with more than
               // one value for that field needs step 6 to choose one.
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
            // An empty or null name leaves state at 5, so the same step asks again.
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
            dataStore.extraText = this.selectedLabel;
            ListItem place;
            // pickType 1 uses requestType 6 for kind 4, otherwise 17 (4 for kind 5). Other pick types
            // use requestType 16 (15 for kind 5).
            if(pickType == 1) {
               // The plain name becomes requestBase, and loaded is cleared.
               dataStore.requestBase = this.pendingName;
               dataStore.loaded = false;

               // Any exception here is swallowed, so showScreen(13) still runs.
               try {
                  if(this.kind == 4) {
                     dataStore.requestType = 6;
                  } else {
                     dataStore.requestType = 17;
                     place = null;
                     switch (this.kind) {
                         case 1:
                             ScoreRecord fix = null;
                             if (AudioEngine.getInstance().isAudible()) {
                                 fix = AudioEngine.getInstance().toEvent();
                             }
                             // The fix is named with text 565 (title and subtitle).
                             place = new ScoreRecord(controller.getText((short) 565),
                                     controller.getText((short) 565), fix.width, fix.height, fix.flags);
                             break;
                         case 2:
                             place = dataStore.core.getCameraState();
                             break;
                         case 3:
                             place = dataStore.getEndPoint();
                             break;
                         case 5:
                             dataStore.requestType = 4;
                             break;
                         default:
                             break;
                     }

                     // selectedListItem keeps its previous value when no place is found.
                     if (place != null) {
                         dataStore.selectedListItem = place;
                     }
                  }
               } catch (Exception e) {
               }
            } else {
               // The name gets the suffix ":16235", and loaded is set.
               dataStore.requestBase = this.pendingName + ":16235";
               dataStore.loaded = true;
               // requestBase and loaded are already set when this returns; neither showScreen
               // nor finishStep runs.
               if(this.pendingName == null) {
                  return;
               }

               place = null;
               dataStore.requestType = 16;
               switch (this.kind) {
                   case 1:
                       if (AudioEngine.getInstance().isAudible()) {
                           place = AudioEngine.getInstance().toEvent();
                       }
                       break;
                   case 2:
                       place = dataStore.core.getCameraState();
                       break;
                   case 3:
                       place = dataStore.getEndPoint();
                       break;
                   case 5:
                       dataStore.requestType = 15;
                       break;
                   default:
                       break;
               }

               if (place != null) {
                  dataStore.selectedListItem = place;
               }
            }

            // Screen 13 opens after the request fields are written.
            presenter.showScreen(13, true);
         }

         // Runs after each handled step, including steps that did not move state.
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

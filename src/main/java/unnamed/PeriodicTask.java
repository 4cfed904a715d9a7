/*
 * Runs on its own thread, calling the task's onTick about every 500 ms and waiting while no task
 * is set; setTask wakes it, and exceptions are caught so the loop goes on.
 */
package unnamed;

public final class PeriodicTask implements Runnable {
  
  public final synchronized void setTask(KeyListener task) {
    this.task = task;
    notifyAll();
  }
  
  private synchronized void executeTask() {
    if(task != null)
      task.onTick();
    else
      try {
        wait();
      }
      catch(InterruptedException e) {
        
      }
  }

  public final void run() {
    while(true) {
      while(true) {
        try {
          executeTask();
          Thread.sleep(500L);
          continue;
        }
        catch(Exception e) {
          continue;
        }
      }
    }
  }

  private KeyListener task;
}

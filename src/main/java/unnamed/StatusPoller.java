/*
 * Calls poll on whatever Constants.currentScreen holds at each wake-up. Interruptions and all
 * other exceptions, including any thrown by poll, are swallowed, so the loop never ends.
 */
package unnamed;

/**
 * 轮询线程：有处理结果时每 100ms 轮询一次，
 * 连续多次无结果或无监听对象时放慢到 500ms。
 */
public final class StatusPoller extends Thread {

    public final void run() {
        long interval = 100;
        int idleCount = 0;
        while (true) {
            try {
                Thread.sleep(interval);

                FocusListener focus = Constants.currentScreen;
                if (focus == null) {
                    interval = 500;
                    continue;
                }
                if (focus.poll()) {
                    interval = 100;
                    idleCount = 0;
                    continue;
                }
                // Eleven false results in a row switch to 500 ms. The next true result returns to
                // 100 ms, so slowing starts after about 1.1 s of idle polls.
                if (++idleCount > 10) {
                    interval = 500;
                    idleCount = 0;
                }
            } catch (InterruptedException e) {
                continue;
            } catch (Exception e) {
                continue;
            }
        }
    }
}

/*
 * Holds a request with its render area, a creation time and a timeout in milliseconds. touch
 * restarts the time, and backOff doubles the timeout.
 */
package unnamed;

public final class TimedRequest {
   public ResourceType request;
   public LabelRenderer position;
   public long timestamp;
   public int timeoutMillis;

   // 通过资源类型与渲染区域构建带默认参数的请求
   public TimedRequest(ResourceType request, LabelRenderer position) {
      this.request = request;
      this.position = position;
      this.timestamp = System.currentTimeMillis();
      // The timeout starts at 30000 ms.
      this.timeoutMillis = 30000;
   }

   // 复用默认渲染区域参数快速构建资源请求
   public TimedRequest(ResourceType request) {
      // Gives an area of all zeros.
      this(request, new LabelRenderer(0, 0, 0, 0));
   }

   // 将字符串包装成资源类型并初始化请求
   public TimedRequest(String url) {
      this(new ResourceType(url));
   }

   // 重置时间戳
   public final void touch() {
      this.timestamp = System.currentTimeMillis();
   }

   // 超时时间加倍
   public final void backOff() {
      // Each call doubles the timeout: 30000, then 60000, then 120000.
      this.timeoutMillis <<= 1;
   }
}

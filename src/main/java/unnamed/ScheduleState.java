/*
 * Mutable holder of public fields with no methods, read and written directly by whoever shares the
 * instance; only count, the two times, the three flags, source, target, name and label have
 * explicit starting values.
 */
package unnamed;

// Holder of shared state values
public final class ScheduleState {
    public int width,
               height,
               rows,
               columns,
               
               count = 0,
               
               x,
               y,
               
               left,
               top,
               
               flags,
               
               total;
    public long startTime = 0,
                endTime = 0;
    public boolean active = false,
                   done = false,
                   failed = false;
    public GpsSession owner;
    
    public Node source = null,
                target = null
                ;
    
    public String name = null,
                  label = null;
}

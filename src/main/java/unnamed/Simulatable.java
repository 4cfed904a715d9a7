package unnamed;

/**
 * A position provider of GpsReceiver that can be started and stopped.
 */
public interface Simulatable {

    void start();

    void stop();
}

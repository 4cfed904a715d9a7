package unnamed;

public abstract class ServiceAction extends BaseScreen {

    private final String[] codes = {
            "f002", "f001", "f005", "f007", "f003",
            "f00c", "f008", "f009", "f006", "f00a"
    };

    public ServiceAction() {
        short[] indices = {555, 556, 557, 558, 559, 560, 561, 562, 563, 564};
    }

    /**
     * index selects one of the ten codes (0..9), which is stored as lastError before screen 13
     * opens.
     */
    public final void start(int index) {
        Object item = null;
        String phoneNumber = "+435550123456";

        dataStore.dialing = true;
        dataStore.requestBase = phoneNumber.trim();
        dataStore.lastError = codes[index];
        dataStore.requestType = 14;
        presenter.showScreen(13, true);
    }
}

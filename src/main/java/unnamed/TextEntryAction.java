package unnamed;

public abstract class TextEntryAction extends BaseScreen {

    public TextEntryAction() {
    }

    public final boolean isEnabled() {
        return true;
    }

    /**
     * Null or whitespace-only text does nothing. Otherwise the trimmed text is stored, and requestType
     * 13 is set before navigating to screen 13.
     */
    public final void submit() {
        String text = null;
        text = this.useAltText() ? this.getAltText() : this.getDefaultText();
        String trimmed;
        if (text != null && (trimmed = text.trim()).length() > 0) {
            dataStore.requestBase = trimmed;
            dataStore.requestType = 13;
            presenter.showScreen(13, false);
        }
    }

    public abstract String getDefaultText();

    public abstract String getAltText();

    public abstract boolean useAltText();
}

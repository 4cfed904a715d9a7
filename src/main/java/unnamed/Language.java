/*
 * Describes a language by an upper-case code, an English name, a native name, an image index and
 * an index, and derives a lower-case key and short name from the code. A static initializer
 * constructs one instance per listed language and keeps GERMAN and ENGLISH as constants. A second
 * constructor copies an existing language under a new code.
 */
package unnamed;

public final class Language {
    public static final Language GERMAN;
    public static final Language ENGLISH;

    static {
        new Language("CS", "czech", "Čeština", 75, 13);
        new Language("DA", "danish", "Dansk", 3, 3);
        GERMAN = new Language("DE", "german", "Deutsch", 2, 4);
        new Language("EL", "greek", "Ελληνικά", 77, 26);
        ENGLISH = new Language("EN", "english", "English", 0, 0);
        new Language("ES", "spanish", "Español", 65, 6);
        new Language("FI", "finnish", "Suomi", 4, 9);
        new Language("FR", "french", "Français", 64, 7);
        new Language("IT", "italian", "Italiano", 67, 4);
        new Language("HU", "hungarian", "Magyar", 74, 25);
        new Language("NL", "dutch", "Nederlands", 7, 5);
        new Language("NO", "norwegian", "Norsk", 5, 10);
        new Language("PL", "polish", "Polski", 76, 27);
        new Language("PT", "portuguese", "Português", 70, 11);
        new Language("SL", "slovenian", "Sloven\u009a\u00e8ina", 86, 23);
        new Language("SV", "swedish", "Svenska", 1, 1);
        new Language("TR", "turkish", "Türk", 82, 33);
        new Language("US", "eng_usa", "English (US)", 60, 12);
    }

    public final String code;
    public final String languageKey;
    public final String languageName;
    private final String nativeName;
    public String shortName;
    public final int imageIndex;
    public final int index;

    public Language(String code, String languageName, String nativeName, int imageIndex, int index) {
        this.code = code;
        this.languageName = languageName;
        this.nativeName = nativeName;
        this.imageIndex = imageIndex;
        this.index = index;

        // Only the parameter is lowercased, so the code field keeps its case: "DE" gives code DE
        // and key de.
        code = code.toLowerCase();

        int index2 = code.indexOf("_");

        // The key stops at the first underscore, so a code such as en_GB would give the key en;
        // codes without one use the whole lowercased code.
        if (index2 != -1) {
            languageKey = code.substring(0, index2);
        } else {
            languageKey = code;
        }

        shortName = languageKey;
    }

    /**
     * Every field except code comes from language, including whatever shortName it holds at the
     * time of the copy.
     */
    public Language(Language language, String newCode) {
        this.code = newCode;
        languageKey = language.languageKey;
        languageName = language.languageName;
        nativeName = language.nativeName;
        shortName = language.shortName;

        imageIndex = language.imageIndex;
        index = language.index;
    }
}

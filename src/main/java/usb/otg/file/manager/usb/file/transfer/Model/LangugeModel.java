package usb.otg.file.manager.usb.file.transfer.Model;

/**
 * One language of the language list: its name, its locale code and its flag.
 */
public class LangugeModel {

    private final String languageName;
    private final String languageCode;
    private final int languageImage;

    public LangugeModel(String languageName, String languageCode, int languageImage) {
        this.languageName = languageName;
        this.languageCode = languageCode;
        this.languageImage = languageImage;
    }

    public String getLanguageName() {
        return languageName;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public int getLanguageImage() {
        return languageImage;
    }
}

/*
 * Holds exactly one of a File or a DocumentFile; getName and isDirectory ask whichever was given,
 * choosing by whether documentFile is null.
 */
package usb.otg.file.manager.usb.file.transfer.Model;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

/**
 * One row of the explorer: either a local File or an OTG DocumentFile.
 */
public class FileTypeModel {

    private File file;
    private DocumentFile documentFile;

    public FileTypeModel(File file) {
        this.file = file;
    }

    public FileTypeModel(DocumentFile documentFile) {
        this.documentFile = documentFile;
    }

    public File getFile() {
        return file;
    }

    public DocumentFile getDocumentFile() {
        return documentFile;
    }

    public boolean isDocumentFile() {
        return documentFile != null;
    }

    /**
     * Same test as isDocumentFile: a row counts as coming from the OTG drive exactly when it wraps
     * a DocumentFile.
     */
    public boolean isFromOtg() {
        return isDocumentFile();
    }

    public String getName() {
        return isDocumentFile() ? documentFile.getName() : file.getName();
    }

    public boolean isDirectory() {
        return isDocumentFile() ? documentFile.isDirectory() : file.isDirectory();
    }
}

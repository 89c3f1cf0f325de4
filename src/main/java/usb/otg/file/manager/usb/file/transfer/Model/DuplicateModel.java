package usb.otg.file.manager.usb.file.transfer.Model;

import java.io.File;

/**
 * One file of a duplicate group; indexInGroup 0 is the copy that is kept.
 */
public class DuplicateModel {

    public File file;
    public int indexInGroup;

    public DuplicateModel(File file, int indexInGroup) {
        this.file = file;
        this.indexInGroup = indexInGroup;
    }
}

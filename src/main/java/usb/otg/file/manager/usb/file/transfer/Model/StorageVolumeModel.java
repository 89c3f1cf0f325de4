/*
 * Sizes are fixed in bytes when the storage list is built, and usedSize is total minus free, so a
 * 64,000,000,000-byte volume with 16,000,000,000 free stores 48,000,000,000.
 */
package usb.otg.file.manager.usb.file.transfer.Model;

/**
 * One storage volume of the storage list, with its sizes in bytes.
 */
public class StorageVolumeModel {

    private final String description;
    private final String path;
    /**
     * Copied from StorageVolume.isRemovable; the storage list test expects the label "Internal"
     * for a volume where this is false.
     */
    private final boolean removable;
    private final long totalSize;
    private final long usedSize;

    public StorageVolumeModel(String description, String path, boolean removable, long totalSize, long usedSize) {
        this.description = description;
        this.path = path;
        this.removable = removable;
        this.totalSize = totalSize;
        this.usedSize = usedSize;
    }

    public String getDescription() {
        return description;
    }

    public String getPath() {
        return path;
    }

    public boolean isRemovable() {
        return removable;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getUsedSize() {
        return usedSize;
    }
}

package usb.otg.file.manager.usb.file.transfer.OtherClasses;

import android.util.Pair;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * What copy or move put aside for the next paste, and the paste's queues, one per direction:
 * each pair holds a source and the folder it goes to.
 */
public class Clipboard {

    public static List<File> filesToCopy = new ArrayList<>();
    public static List<DocumentFile> otgFilesToCopy = new ArrayList<>();
    public static boolean isOtgSource = false;
    public static boolean isMoveOperation = false;

    public static Queue<Pair<File, File>> pendingFiles = new LinkedList<>();
    public static Queue<Pair<File, DocumentFile>> pendingOtgFiles = new LinkedList<>();
    public static Queue<Pair<DocumentFile, File>> pendingOtgToLocalFiles = new LinkedList<>();
    public static Queue<Pair<DocumentFile, DocumentFile>> pendingOtgToOtgFiles = new LinkedList<>();

    // The local-to-local item being pasted
    public static File currentCopyFile;
    public static File currentDestDir;
}

package usb.otg.file.manager.usb.file.transfer.OtherClasses;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import usb.otg.file.manager.usb.file.transfer.Model.DuplicateModel;

/**
 * Finds the files of the external storage whose contents are the same: files of equal size are
 * compared by the digest of their bytes. Each scan replaces the groups of the last one.
 */
public class FileScanner {

    private static volatile List<List<File>> duplicateGroups = new ArrayList<>();

    public static void scanForDuplicates() {
        Map<Long, List<File>> filesBySize = new HashMap<>();
        collectFiles(Environment.getExternalStorageDirectory(), filesBySize);

        List<List<File>> groups = new ArrayList<>();
        for (List<File> sameSize : filesBySize.values()) {
            // A size no other file has cannot be duplicated, so only these files are read.
            if (sameSize.size() < 2) continue;
            Map<String, List<File>> filesByDigest = new HashMap<>();
            for (File file : sameSize) {
                String digest = digestOf(file);
                if (digest != null) {
                    filesByDigest.computeIfAbsent(digest, key -> new ArrayList<>()).add(file);
                }
            }
            for (List<File> sameContent : filesByDigest.values()) {
                if (sameContent.size() > 1) {
                    sameContent.sort(Comparator.comparing(File::getPath));
                    groups.add(sameContent);
                }
            }
        }
        groups.sort(Comparator.comparing(group -> group.get(0).getPath()));
        duplicateGroups = groups;
    }

    /**
     * The groups of the last scan one after another; indexInGroup counts 0, 1, 2… within a group.
     */
    public static List<DuplicateModel> getStructuredDuplicateFiles() {
        List<DuplicateModel> list = new ArrayList<>();
        for (List<File> group : duplicateGroups) {
            for (int i = 0; i < group.size(); i++) {
                list.add(new DuplicateModel(group.get(i), i));
            }
        }
        return list;
    }

    private static void collectFiles(File dir, Map<Long, List<File>> filesBySize) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) {
                collectFiles(file, filesBySize);
            } else if (file.length() > 0) {
                // Empty files have no content to compare and are left out.
                filesBySize.computeIfAbsent(file.length(), key -> new ArrayList<>()).add(file);
            }
        }
    }

    private static String digestOf(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            return new BigInteger(1, digest.digest()).toString(16);
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
}

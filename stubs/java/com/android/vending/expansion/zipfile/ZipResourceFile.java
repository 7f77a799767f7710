// Stand-in for the APK expansion zip library's ZipResourceFile: opens an entry stored (not
// compressed) in a zip file as an AssetFileDescriptor on the zip at the entry's data.
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {
    private final File mFile;

    public ZipResourceFile(String zipFileName) throws IOException {
        mFile = new File(zipFileName);
        new ZipFile(mFile).close(); // not a zip: IOException here
    }

    /** Null when there is no such entry or it is compressed. */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) throws IOException {
        long offset;
        long length;
        try (ZipFile zip = new ZipFile(mFile); RandomAccessFile raf = new RandomAccessFile(mFile, "r")) {
            ZipEntry entry = zip.getEntry(assetPath);
            if (entry == null || entry.getMethod() != ZipEntry.STORED) {
                return null;
            }
            length = entry.getSize();
            offset = dataOffset(raf, assetPath);
        }
        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(mFile, ParcelFileDescriptor.MODE_READ_ONLY);
        return new AssetFileDescriptor(pfd, offset, length);
    }

    /** Where the entry's data starts: its local header's offset from the central directory, past that header. */
    private static long dataOffset(RandomAccessFile raf, String name) throws IOException {
        long end = raf.length() - 22; // end-of-central-directory record, before any archive comment
        while (end >= 0 && readInt(raf, end) != 0x06054b50) {
            end--;
        }
        int count = readShort(raf, end + 10);
        long pos = readInt(raf, end + 16) & 0xffffffffL;
        for (int i = 0; i < count; i++) {
            int nameLength = readShort(raf, pos + 28);
            int extraLength = readShort(raf, pos + 30);
            int commentLength = readShort(raf, pos + 32);
            long local = readInt(raf, pos + 42) & 0xffffffffL;
            byte[] entryName = new byte[nameLength];
            raf.seek(pos + 46);
            raf.readFully(entryName);
            if (name.equals(new String(entryName, StandardCharsets.UTF_8))) {
                return local + 30 + readShort(raf, local + 26) + readShort(raf, local + 28);
            }
            pos += 46 + nameLength + extraLength + commentLength;
        }
        throw new IOException("no entry " + name);
    }

    private static int readShort(RandomAccessFile raf, long pos) throws IOException {
        raf.seek(pos);
        return raf.readUnsignedByte() | raf.readUnsignedByte() << 8;
    }

    private static int readInt(RandomAccessFile raf, long pos) throws IOException {
        return readShort(raf, pos) | readShort(raf, pos + 2) << 16;
    }
}

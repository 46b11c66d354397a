/*
 * Reads the naming table of an sfnt (TrueType or OpenType) font file and keeps its strings keyed
 * by name ID, so a readable name can be shown for a font path. Callers use the shared instance:
 * load(path) clears the previous results and fills the map, then getName picks an entry. Because
 * the map lives in that one instance, getName reflects the file loaded last, and loads must not
 * overlap.
 */
package com.brinedor.myphotokeyboard.font;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class FontNameLoader {
    public static FontNameLoader instance = null;
    public static int PREFERRED_NAME_ID = 4;
    public static int FALLBACK_NAME_ID = 1;
    private Map<Integer, String> names = new HashMap<>();

    public static FontNameLoader getInstance() {
        if (instance == null) {
            instance = new FontNameLoader();
        }
        return instance;
    }

    public String getName() {
        // Returns the PREFERRED_NAME_ID string if the file had one, else the FALLBACK_NAME_ID
        // string, else null. Null also comes back when load failed or found no naming table.
        if (names.containsKey(PREFERRED_NAME_ID)) {
            return names.get(PREFERRED_NAME_ID);
        }
        if (names.containsKey(FALLBACK_NAME_ID)) {
            return names.get(FALLBACK_NAME_ID);
        }
        return null;
    }

    public void load(String fontFilePath) throws IOException {
        // Cleared first, so a file without a usable table leaves no names behind from the previous
        // load.
        names.clear();
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(fontFilePath, "r");
            parseNameTable(raf);
        } finally {
            try {
                // If the file could not be opened, raf is null. The exception from close is
                // swallowed here, so only the open failure propagates.
                raf.close();
            } catch (Exception e) {
                // Nothing to handle
            }
        }
    }

    private void parseNameTable(RandomAccessFile raf) throws IOException {
        int majorVersion, minorVersion, numTables;
        TableDirectoryEntry tde = new TableDirectoryEntry();
        boolean foundTableRecord = false;
        // The first four bytes are read as two 16-bit halves. Only version 1.0 is parsed; any
        // other version returns with no names.
        majorVersion = raf.readShort();
        minorVersion = raf.readShort();
        numTables = raf.readShort();
        if (majorVersion != 1 || minorVersion != 0) return;
        // The 16-byte table records start at byte 12. Each holds a four-byte tag followed by
        // checksum, offset and length.
        raf.seek(12);
        byte[] chars = new byte[4];
        // Look up the "name" table in the table directory
        for (int i = 0; i < numTables; i++) {
            raf.read(chars);
            tde.tag = new String(chars);
            tde.checksum = raf.readInt();
            tde.offset = raf.readInt();
            tde.length = raf.readInt();
            // The tag match ignores case. After the loop, tde holds the matched record, whose
            // offset counts from the start of the file.
            if ("name".equalsIgnoreCase(tde.tag)) {
                foundTableRecord = true;
                break;
            } else if (tde.tag == null || tde.tag.length() == 0) {
                break;
            }
        }
        if (!foundTableRecord) return;
        raf.seek(tde.offset);
        NameTableHeader nth = new NameTableHeader();
        nth.format = raf.readShort();
        nth.count = raf.readShort();
        nth.stringOffset = raf.readShort();
        NameRecord namerec = new NameRecord();
        // Each name record is six 16-bit fields, 12 bytes in all. Its string is read from
        // elsewhere, and the file pointer is then restored so the next record is read in sequence.
        for (int i = 0; i < nth.count; i++) {
            namerec.platformId = raf.readShort();
            namerec.encodingId = raf.readShort();
            namerec.languageId = raf.readShort();
            namerec.nameId = raf.readShort();
            namerec.length = raf.readShort();
            namerec.offset = raf.readShort();
            long curr = raf.getFilePointer();
            byte[] strBuff = new byte[namerec.length];
            // A string's position is table offset plus stringOffset plus record offset, for
            // example 1000 + 78 + 24 = byte 1102.
            raf.seek(tde.offset + namerec.offset + nth.stringOffset);
            raf.read(strBuff);
            // Java's UTF-16 decoder reads big-endian when the bytes have no byte-order mark.
            String str = new String(strBuff, Charset.forName("utf-16"));
            // Records that share a name ID overwrite each other, so the last one in the table
            // wins.
            names.put(namerec.nameId, str);
            raf.seek(curr);
        }
    }

    @Override
    public String toString() {
        return names.toString();
    }

    private static class TableDirectoryEntry {
        String tag;
        int checksum, offset, length;
    }

    private static class NameTableHeader {
        int format, count, stringOffset;
    }

    private static class NameRecord {
        int platformId, encodingId, languageId, nameId, length, offset;
    }
}

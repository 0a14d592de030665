/*
 * Provides shared file and data-set helpers. The reports and notes folders are created under
 * venice.home, or venice in the user's home, when the class loads. Text is written and read as
 * UTF-8, and column-keyed data sets from UseDB.selectSet are turned into row maps.
 */
package venice.utils;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

public class Utils {

    public static final String TMP = "attachment.tmp";
    /**
     * Fixed at class initialisation, so venice.home must be set before Utils is first used.
     */
    public static final String reportPath = dir("reports");
    public static final String notesDir = dir("notes");

    private static String dir(String name) {
        File dir = new File(System.getProperty("venice.home", System.getProperty("user.home") + "/venice"), name);
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }

    public static void initDataSetV(String[] columns, Hashtable<String, Vector<String>> dataSet) {
        for (String column : columns) {
            dataSet.put(column, new Vector<String>());
        }
    }

    /**
     * Transposes columns into rows: {Doc_No:[1,2], Total:[5,7]} gives [{Doc_No:1, Total:5},
     * {Doc_No:2, Total:7}]. The size check adds row i the first time any column reaches index i.
     */
    public static Vector<Hashtable<String, String>> mapHashtables(Hashtable<String, Vector<String>> dataSet) {
        Vector<Hashtable<String, String>> rows = new Vector<Hashtable<String, String>>();
        for (String column : dataSet.keySet()) {
            Vector<String> values = dataSet.get(column);
            for (int i = 0; i < values.size(); i++) {
                if (rows.size() == i) {
                    rows.add(new Hashtable<String, String>());
                }
                rows.get(i).put(column, values.get(i));
            }
        }
        return rows;
    }

    public static void appendToTheFile(File file, String text) {
        write(file, text, true);
    }

    public static void writeToTheFile(File file, String text) {
        write(file, text, false);
    }

    public static void pipeStringToFileA(File file, String text) {
        // Overwrites, as writeToTheFile does.
        write(file, text, false);
    }

    private static void write(File file, String text, boolean append) {
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String pipeFileToString(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * False for null and for a zero-length string, while whitespace counts as content.
     */
    public static boolean isNotEmpyStr(String text) {
        return text != null && text.length() > 0;
    }
}

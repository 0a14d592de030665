/*
 * Fills the product catalogue from a dataX.xml on Dropbox. The file is downloaded into the reports
 * folder using the token in notes/dropbox.txt. Each PRODUCT element's children named after the
 * StockTableModel columns become one MERGE into CatProduct, and the optional list is refreshed
 * afterwards.
 */
package venice.comms;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.*;

import venice.db.UseDB;
import venice.utils.Utils;
import venice.view.TheList;
import venice.view.stock.StockTableModel;

public class UploadService {

    /** Loads the products of the PC's dataX.xml into CatProduct, emptied first unless append. */
    public static void uploadDataFromPCDropbox(boolean append, boolean keepFile, TheList list) {
        File file = new File(Utils.reportPath, "dataX.xml");
        if (DropboxActivity.downloadFile(Utils.notesDir + "dropbox.txt", file.getPath(), "/ANDROID_PC/dataX.xml") != 0) {
            // A failed download returns quietly, before the table or the list is touched.
            return;
        }
        String[] columns = StockTableModel.attrStr;
        String sql = "MERGE INTO CatProduct (" + String.join(", ", columns) + ") VALUES (?, ?, ?, ?)";
        try {
            NodeList products = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
                    .getElementsByTagName("PRODUCT");
            // The file is parsed before this delete, so malformed XML leaves the catalogue as it
            // was.
            if (!append) {
                UseDB.getInstance().updateUnique("DELETE FROM CatProduct", null);
            }
            for (int i = 0; i < products.getLength(); i++) {
                String[] values = new String[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    // Only the first child of each name is read, and getTextContent undoes the
                    // escaping Stock.toXml added.
                    values[c] = ((Element) products.item(i)).getElementsByTagName(columns[c]).item(0).getTextContent();
                }
                UseDB.getInstance().updateUnique(sql, values);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            // This runs on failure too, while the list refresh below happens only on success.
            if (!keepFile) {
                file.delete();
            }
        }
        if (list != null) {
            list.refreshTheList("");
        }
    }
}

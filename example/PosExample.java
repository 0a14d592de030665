/*
 * Seeds two POS orders with no approval status and two catalogue products, then runs PosUtils
 * against the configured database, Dropbox and mail settings. It prints the printer list, uploads
 * the sales, uploads the inventory, asks for it back, and finally reads the catalogue back.
 */
import java.util.*;

import venice.db.UseDB;
import venice.utils.Utils;
import venice.view.pos.PosUtils;

public class PosExample {

    public static void main(String[] args) throws Exception {
        UseDB db = UseDB.getInstance();
        db.updateUnique("MERGE INTO OrdHeader VALUES (?, 'POS', NULL, ?, ?), (?, 'POS', NULL, ?, ?)",
                new String[] {"1", "Ann", "12.50", "2", "Bob", "7.00"});
        db.updateUnique("MERGE INTO CatProduct VALUES (?, ?, ?, ?), (?, ?, ?, ?)",
                new String[] {"P1", "Coffee & milk", "2.50", "40", "P2", "Tea", "1.80", "25"});
        System.out.println("Printers: " + PosUtils.getPrinterLis());
        PosUtils.uploadPosSales(filter -> System.out.println("Sales sent and marked UPLOADED"));
        PosUtils.uploadInventoryXML("request_example");
        // Fixed pauses come before each read-back, while the test polls for these same results
        // instead.
        Thread.sleep(3000);
        PosUtils.requestInventoryData();
        Thread.sleep(3000);
        Hashtable<String, Vector<String>> products = new Hashtable<String, Vector<String>>();
        Utils.initDataSetV(new String[] {"Description"}, products);
        // Only Description is keyed, so selectSet collects just that column from SELECT *.
        db.selectSet("SELECT * FROM CatProduct", products);
        System.out.println("Catalogue loaded back: " + products.get("Description"));
    }
}

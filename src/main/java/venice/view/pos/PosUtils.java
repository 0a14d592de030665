/*
 * Packages POS data from the local database and sends it off the device. uploadPosSales and
 * uploadInventoryXML each query a table and write the rows between BULKUPLOAD tags, after a DEVICE
 * line, into the same "attachment" path under Utils.reportPath. Each then renames that file and
 * starts a background thread that uploads it and deletes it. Sales are marked UPLOADED only after
 * a send reports success. requestInventoryData uploads a small REQUEST file and, when that
 * succeeds, pulls data back through UploadService.
 */
package venice.view.pos;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import venice.comms.DropboxActivity;
import venice.comms.MailUtilities;
import venice.comms.UploadService;
import venice.db.UseDB;
import venice.model.order.Order;
import venice.model.stock.Stock;
import venice.utils.CriptUtils;
import venice.utils.LicenseAdmin;
import venice.utils.MessagesUtils;
import venice.utils.Utils;
import venice.utils.posPropUtils;
import venice.view.TheList;
import venice.view.order.InvoiceDetails;
import venice.view.stock.StockTableModel;

public class PosUtils {

    public static final String POS_PRINTER = "POS_PRINTER";
    public static final String POS_HEADER_FEED = "POS_HEADER_FEED";
    public static final String POS_FOOTER_FEED = "POS_FOOTER_FEED";

    /**
     * Collects every POS order not yet uploaded into one file and sends it on a new thread, so the
     * call returns before the send finishes. The orders are marked and docList is refreshed from
     * that thread, and only when the send succeeded.
     */
    public static void uploadPosSales(final TheList docList) {
        String filename = Utils.reportPath + "attachment";

        File attachment = new File(filename);
        // Every write below appends, so any leftover file from an earlier run is removed first to
        // keep its rows out of this upload.
        if (attachment.exists()) {
            attachment.delete();
        }

        Hashtable<String, Vector<String>> dtaList = new Hashtable<String, Vector<String>>();
        Utils.initDataSetV(InvoiceDetails.attrStr, dtaList);

        // A null or empty Approval_Status means not yet uploaded.
        String query = "SELECT * FROM OrdHeader  WHERE   Document_Type='POS' AND (Approval_Status IS NULL OR Approval_Status='') ";

        UseDB.getInstance().selectSet(query, dtaList);

        Vector<Hashtable<String, String>> dtaH;
        // Converts the column vectors filled by selectSet into one map per row. The loop below and
        // the upload thread both use this same row set.
        dtaH = Utils.mapHashtables(dtaList);

        String deviceId = LicenseAdmin.getCpuIdShort();
        String content = "<DEVICE>" + deviceId + "</DEVICE>";

        Utils.appendToTheFile(attachment, "<BULKUPLOAD>" + "\n");
        Utils.appendToTheFile(attachment, content + "\n");

        // Keeps at most the first three characters of the short CPU id; for example "X7Q9" gives
        // "POSX7Q-", and an id of three or fewer characters is kept whole.
        String prefix = LicenseAdmin.getCpuIdShort();
        if (prefix.length() > 3) {
            prefix = prefix.substring(0, 3);
        }
        prefix = "POS" + prefix + "-";

        for (Hashtable<String, String> map : dtaH) {
            Order order = Order.fromHash(map);
            // Each order is written on its own line, using the device prefix built above.
            String string = order.toStringWrk(prefix) + "\n";
            Utils.appendToTheFile(attachment, string);
        }

        Utils.appendToTheFile(attachment, "</BULKUPLOAD>" + "\n");

        // "ssS" is seconds plus milliseconds only, e.g. 7 s and 45 ms gives "0745", so the file
        // becomes "attachment_0745.xml".
        SimpleDateFormat df = new SimpleDateFormat("ssS");
        String timeStamp = "_" + df.format(new Date()) + ".xml";

        final String fileName = attachment.getName() + timeStamp;
        final File newFile = new File(attachment.getParent(), fileName);

        // From here on only newFile and fileName are used. The thread captures both, which is why
        // they are final.
        attachment.renameTo(newFile);

        Thread newThread = new Thread() {
            @Override
            public void run() {
                if (newFile == null) {
                    return;
                }
                try {
                    String emailAddress = posPropUtils.getInstance().getDetAttr3();
                    String emailPassword = posPropUtils.getInstance().getDetAttr4();
                    // Email is chosen when either the address or the password setting is
                    // non-empty. Only when both are empty does the file go to Dropbox instead.
                    boolean typeEmail = Utils.isNotEmpyStr(emailAddress) || Utils.isNotEmpyStr(emailPassword);
                    boolean sent = false;

                    if (typeEmail) {

                        boolean res = MailUtilities.configureMailAccount(emailAddress, emailPassword, true);
                        if (res) {
                            try {
                                String text = Utils.pipeFileToString(newFile);

                                if (Utils.isNotEmpyStr(text)) {
                                    // uploadDataByEmail returns 1 only when sendEmail completed
                                    // without throwing. Its other results, 0 and -1, leave sent
                                    // false.
                                    sent = uploadDataByEmail(text, emailAddress) == 1;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        // For Dropbox, a result of 0 counts as success, and the remote name is
                        // /ANDROID_PC/ plus the timestamped file name.
                        sent = DropboxActivity.uploadFile(Utils.notesDir + "dropbox.txt", newFile.getAbsolutePath(),
                                "/ANDROID_PC/" + fileName) == 0;
                    }
                    if (sent) {
                        // Only the rows read earlier are marked, by Doc_No. POS orders saved after
                        // the query stay pending for the next upload.
                        for (Hashtable<String, String> map : dtaH) {
                            UseDB.getInstance().updateUnique("UPDATE OrdHeader SET Approval_Status='UPLOADED' WHERE Doc_No=?", new String[] {map.get("Doc_No")});
                        }
                        docList.refreshTheList("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The file is deleted whether or not the send worked; unsent orders keep an
                    // empty status, so the next call picks them up again.
                    newFile.delete();
                }

            }
        };
        newThread.start();

    }

    /**
     * Sends text as an encrypted attachment from the configured mail account to recipient. It
     * returns 0 when no account is set, -1 when encoding gives nothing or sending throws, and 1
     * otherwise.
     */
    public static int uploadDataByEmail(String text, String recipient) {
        String currentMailAccount = posPropUtils.getInstance().getDetAttr3();

        String prefix = LicenseAdmin.getCpuIdShort();
        if (prefix.length() > 3) {
            prefix = prefix.substring(0, 3);
        }
        prefix = "B" + prefix + "-";
        String subject = prefix + "POS";

        subject = "POS B2B";
        boolean isEncryptedB = true;

        if (currentMailAccount == null || currentMailAccount.length() == 0) {
            return 0;
        }

        String bodyText = "B2B: ATTACHMENT ENCRYPTED" + "\n" + MessagesUtils.baseURLMessage;

        if (isEncryptedB) {
            subject = subject.replaceAll("#", " ");
            // The text is Base64-encoded through CriptUtils before being written, and a null or
            // empty result stops the send with -1.
            text = CriptUtils.encriptBase64(text);
            if (text == null || text.length() == 0) {
                return -1;
            }

            subject = "B2B: ATTACHMENT ENCRYPTED: theBusinesSoft";
        }

        try {
            // The encoded text goes to the Utils.TMP file under reportPath. That file is sent with
            // the name and value pair "V-BuS-Upload" and "bulkUpload".
            File attachmentTmp = new File(Utils.reportPath, Utils.TMP);
            Utils.pipeStringToFileA(attachmentTmp, text);

            String header = "V-BuS-Upload";
            String headerVal = "bulkUpload";
            MailUtilities.sendEmail(currentMailAccount, recipient, header, headerVal, subject, bodyText, attachmentTmp);
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;

    }

    /**
     * Exports every CatProduct row as dataX.xml to Dropbox on a background thread. The upload
     * result is not checked, and the file is deleted afterwards in every case.
     */
    public static void uploadInventoryXML(String requestId) {
        String clientId = "";
        if (requestId != null && requestId.startsWith("request_")) {
            clientId = requestId.replaceAll("request_", "");
        }

        String filename = Utils.reportPath + "attachment";

        File attachment = new File(filename);
        if (attachment.exists()) {
            attachment.delete();
        }

        Hashtable<String, Vector<String>> dtaList = new Hashtable<String, Vector<String>>();
        Utils.initDataSetV(StockTableModel.attrStr, dtaList);

        String query = "SELECT * FROM CatProduct  ";

        UseDB.getInstance().selectSet(query, dtaList);

        Vector<Hashtable<String, String>> dtaH;
        dtaH = Utils.mapHashtables(dtaList);

        String deviceId = LicenseAdmin.getCpuIdShort();
        String content = "<DEVICE>" + deviceId + "</DEVICE>";

        Utils.appendToTheFile(attachment, "<BULKUPLOAD>" + "\n");
        Utils.appendToTheFile(attachment, content + "\n");

        for (Hashtable<String, String> map : dtaH) {
            Stock stock = Stock.fromHashWrk(map);
            String string = stock.toString() + "\n";
            Utils.appendToTheFile(attachment, string);
        }

        Utils.appendToTheFile(attachment, "</BULKUPLOAD>" + "\n");

        final String fileName = "dataX.xml";
        final File newFile = new File(attachment.getParent(), fileName);

        // File.renameTo can fail when the target already exists, so any earlier dataX.xml is
        // removed first.
        newFile.delete();
        attachment.renameTo(newFile);

        Thread newThread = new Thread() {

            @Override
            public void run() {
                if (newFile == null) {
                    return;
                }
                try {
                    DropboxActivity.uploadFile(Utils.notesDir + "dropbox.txt", newFile.getAbsolutePath(),
                            "/ANDROID_PC/" + "dataX.xml");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    newFile.delete();
                }

            }
        };
        newThread.start();

    }

    /**
     * Returns the name of every print service found by a lookup with no flavor or attribute
     * filter. The list is empty when none is installed.
     */
    public static Vector<String> getPrinterLis() {
        Vector<String> out = new Vector<String>();
        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        for (PrintService service : services) {
            out.add(service.getName());
        }

        return out;
    }

    /**
     * Builds a REQUEST message holding a timestamp, the full CPU id and the subsystem INV, and
     * uploads it as request_ plus the short id. If Dropbox returns 0, processRequest then fetches
     * the reply. All of this runs on a new thread.
     */
    public static void requestInventoryData() {
        final String SUBSYSTEM_INVENTORY = "INV";
        Thread newThread = new Thread() {
            @Override
            public void run() {
                String deviceId = LicenseAdmin.getCpuId();
                String shortId = LicenseAdmin.getCpuIdShort();

                String fileName = "request_" + shortId;
                File requestFile = new File(Utils.reportPath, fileName);

                // Like the sales file name, the timestamp holds only seconds and milliseconds; for
                // example 7 s and 45 ms gives "0745".
                SimpleDateFormat dfS = new SimpleDateFormat("ssS");
                String timestamp = dfS.format(new Date());

                String content = "<REQUEST>";
                content += "<TIMESTAMP>" + timestamp + "</TIMESTAMP>";
                content += "<DEVICE>" + deviceId + "</DEVICE>";
                content += "<SUBSYSTEM>" + SUBSYSTEM_INVENTORY + "</SUBSYSTEM>";

                content += "</REQUEST>" + "\n";

                Utils.writeToTheFile(requestFile, content);

                if (requestFile == null) {
                    return;
                }
                try {

                    int res = DropboxActivity.uploadFile(Utils.notesDir + "dropbox.txt", requestFile.getAbsolutePath(),
                            "/ANDROID_PC/" + fileName);

                    if (res == 0) {
                        processRequest();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The local request file is removed whether or not the upload worked.
                    requestFile.delete();
                }

            }
        };
        newThread.start();

    }

    static void processRequest() {
        UploadService.uploadDataFromPCDropbox(false, false, null);
    }

    /**
     * Marks every pending POS order UPLOADED in one statement without sending anything, then
     * refreshes docList. Unlike uploadPosSales, it runs on the caller's thread and covers all rows
     * pending at the moment of the call.
     */
    public static void markPosSalesUploaded(TheList docList) {

        String query = "UPDATE OrdHeader  SET Approval_Status='UPLOADED' WHERE   Document_Type='POS' AND (Approval_Status IS NULL OR Approval_Status='') ";

        UseDB.getInstance().updateUnique(query, null);
        docList.refreshTheList("");
    }
}

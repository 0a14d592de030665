/*
 * Runs PosUtils on a fresh temporary venice.home against a local HTTP file server for Dropbox and
 * a GreenMail SMTP server, both wired in once through system properties. Each test starts from
 * four orders and no mail account. The tests check which orders reach the bulk XML and get marked
 * UPLOADED, and that the catalogue survives a Dropbox round trip. Background results are awaited
 * through the refresh latch or the waitFor poll.
 */
package venice.view.pos;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;

import javax.mail.internet.*;

import org.junit.*;

import com.icegreen.greenmail.util.*;

import dropbox.DropboxStub;
import venice.db.UseDB;
import venice.utils.*;

public class PosUtilsTest {

    static File dropbox;
    static GreenMail mail;
    static UseDB db;
    final CountDownLatch refreshed = new CountDownLatch(1);

    @BeforeClass
    public static void startServers() throws Exception {
        // This must come before anything touches Utils, whose folders are fixed when it loads.
        System.setProperty("venice.home", Files.createTempDirectory("venice").toString());
        db = UseDB.getInstance();
        dropbox = Files.createTempDirectory("dropbox").toFile();
        // Port 0 takes a free port, and uploaded files land in the dropbox folder under their
        // remote paths.
        System.setProperty("dropbox.url", "http://127.0.0.1:" + DropboxStub.start(0, dropbox).getAddress().getPort());
        Utils.writeToTheFile(new File(Utils.notesDir, "dropbox.txt"), "token");
        mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        mail.start();
        // MailUtilities builds its session from system properties, so these point it at GreenMail
        // and make it log in.
        System.setProperty("mail.smtp.port", "" + mail.getSmtp().getPort());
        System.setProperty("mail.smtp.auth", "true");
    }

    @Before
    public void addOrders() {
        new File(Utils.notesDir, "pos.properties").delete();
        db.updateUnique("DELETE FROM OrdHeader", null);
        // Only orders 1 and 2, POS with null or empty status, are expected in uploads, while the
        // SENT and INV orders stay out.
        for (String[] order : new String[][] {{"1", "POS", null}, {"2", "POS", ""}, {"3", "POS", "SENT"}, {"4", "INV", null}}) {
            db.updateUnique("INSERT INTO OrdHeader (Doc_No, Document_Type, Approval_Status) VALUES (?, ?, ?)", order);
        }
    }

    @Test
    public void uploadPosSalesSendsUnsentOrdersToDropbox() throws Exception {
        PosUtils.uploadPosSales(filter -> refreshed.countDown());
        // Order 5 is added after the call and must not appear, so the bulk should hold just two
        // orders.
        db.updateUnique("INSERT INTO OrdHeader (Doc_No, Document_Type) VALUES ('5', 'POS')", null);
        assertTrue(refreshed.await(10, TimeUnit.SECONDS));
        File[] sent = new File(dropbox, "ANDROID_PC").listFiles((dir, name) -> name.startsWith("attachment_"));
        assertSalesSent(Utils.pipeFileToString(sent[0]));
    }

    @Test
    public void uploadPosSalesMailsUnsentOrders() throws Exception {
        Utils.writeToTheFile(new File(Utils.notesDir, "pos.properties"), "DetAttr3=pos@shop.test\nDetAttr4=secret");
        PosUtils.uploadPosSales(null);
        // The first run happens before GreenMail has the user, and the test only waits for its
        // attachment_ files in reports to disappear.
        waitFor(() -> new File(Utils.reportPath).list((dir, name) -> name.startsWith("attachment_")).length == 0);
        mail.setUser("pos@shop.test", "pos@shop.test", "secret");
        PosUtils.uploadPosSales(filter -> refreshed.countDown());
        assertTrue(refreshed.await(10, TimeUnit.SECONDS));
        MimeMessage sent = mail.getReceivedMessages()[0];
        assertEquals("B2B: ATTACHMENT ENCRYPTED: theBusinesSoft", sent.getSubject());
        assertEquals("bulkUpload", sent.getHeader("V-BuS-Upload")[0]);
        Scanner file = new Scanner(((MimeMultipart) sent.getContent()).getBodyPart(1).getInputStream());
        // Body part 1 is the attachment, and its first token decodes from Base64 to the bulk XML.
        assertSalesSent(new String(Base64.getDecoder().decode(file.next()), "UTF-8"));
    }

    private void assertSalesSent(String bulk) {
        // With a short id of 1A2B3C4D, the prefix is <Doc_No>POS1A2-.
        String prefix = "<Doc_No>POS" + LicenseAdmin.getCpuIdShort().substring(0, 3) + "-";
        // Splitting on <ORDER> gives three pieces only when exactly two ORDER elements are
        // present.
        assertTrue(bulk, bulk.startsWith("<BULKUPLOAD>\n<DEVICE>" + LicenseAdmin.getCpuIdShort() + "</DEVICE>\n<ORDER>")
                && bulk.contains(prefix + "1<") && bulk.contains(prefix + "2<") && bulk.split("<ORDER>").length == 3);
        assertEquals(Arrays.asList("1", "2"), column("SELECT * FROM OrdHeader WHERE Approval_Status='UPLOADED' ORDER BY Doc_No", "Doc_No"));
    }

    @Test
    public void uploadDataByEmailNeedsAnAccount() {
        assertEquals(0, PosUtils.uploadDataByEmail("text", "pos@shop.test"));
    }

    @Test
    public void inventoryGoesToDropboxAndComesBack() throws Exception {
        // The &, < and > characters check escaping on upload and unescaping on reload.
        db.updateUnique("INSERT INTO CatProduct VALUES (?, ?, ?, ?)", new String[] {"P1", "Nuts & <Bolts>", "2.5", "10"});
        PosUtils.uploadInventoryXML("request_X");
        waitFor(() -> !new File(Utils.reportPath, "dataX.xml").exists());
        assertTrue(Utils.pipeFileToString(new File(dropbox, "ANDROID_PC/dataX.xml")).contains("<Description>Nuts &amp; &lt;Bolts&gt;<"));
        // The reload must bring back the description and drop the changed row, leaving one row and
        // not two.
        db.updateUnique("UPDATE CatProduct SET Product_Code=?, Description=?", new String[] {"P2", ""});
        PosUtils.requestInventoryData();
        waitFor(() -> column("SELECT * FROM CatProduct", "Description").equals(Arrays.asList("Nuts & <Bolts>")));
        File request = new File(dropbox, "ANDROID_PC/request_" + LicenseAdmin.getCpuIdShort());
        assertTrue(Utils.pipeFileToString(request).contains("<SUBSYSTEM>INV<"));
    }

    private static Vector<String> column(String sql, String column) {
        Hashtable<String, Vector<String>> set = new Hashtable<String, Vector<String>>();
        Utils.initDataSetV(new String[] {column}, set);
        db.selectSet(sql, set);
        return set.get(column);
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls at most 100 times 100 ms apart, about ten seconds, and the final assert fails the
        // test on timeout.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue(done.call());
    }
}

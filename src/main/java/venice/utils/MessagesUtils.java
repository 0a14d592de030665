package venice.utils;

public class MessagesUtils {

    public static final String baseURLMessage = "Sent by the POS of this shop; the attachment is the bulk upload file.";
}

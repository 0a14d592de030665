/*
 * Holds one fixed sentence announcing the attached bulk upload file.
 */
package venice.utils;

public class MessagesUtils {

    public static final String baseURLMessage = "The bulk upload file of this shop's POS is attached.";
}

/*
 * Wraps an order header row and renders it as an ORDER element over the InvoiceDetails columns.
 */
package venice.model.order;

import java.util.Hashtable;

import venice.model.stock.Stock;
import venice.view.order.InvoiceDetails;

public class Order {

    private Hashtable<String, String> values;

    public static Order fromHash(Hashtable<String, String> row) {
        Order order = new Order();
        order.values = row;
        return order;
    }

    public String toStringWrk(String prefix) {
        // Escaping in toXml leaves one literal <Doc_No>, so the prefix lands once: prefix POSX-
        // and Doc_No 1 give <Doc_No>POSX-1</Doc_No>.
        return Stock.toXml("ORDER", InvoiceDetails.attrStr, values).replace("<Doc_No>", "<Doc_No>" + prefix);
    }
}

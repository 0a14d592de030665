/*
 * Order header column names, in the order they are written as XML.
 */
package venice.view.order;

public class InvoiceDetails {

    public static final String[] attrStr = {"Doc_No", "Document_Type", "Approval_Status", "Customer", "Total"};
}

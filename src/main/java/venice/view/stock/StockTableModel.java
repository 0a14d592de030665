/*
 * Catalogue column names, whose order fixes the XML children and MERGE values.
 */
package venice.view.stock;

public class StockTableModel {

    public static final String[] attrStr = {"Product_Code", "Description", "Price", "Quantity"};
}

/*
 * Wraps a catalogue row and renders it as a PRODUCT element whose children follow the
 * StockTableModel columns, the shape UploadService reads back.
 */
package venice.model.stock;

import java.util.Hashtable;

import venice.view.stock.StockTableModel;

public class Stock {

    private Hashtable<String, String> values;

    public static Stock fromHashWrk(Hashtable<String, String> row) {
        Stock stock = new Stock();
        stock.values = row;
        return stock;
    }

    /** A tag element with a child element per column, values XML-escaped. */
    public static String toXml(String tag, String[] columns, Hashtable<String, String> values) {
        StringBuilder out = new StringBuilder("<" + tag + ">");
        for (String column : columns) {
            // Ampersand is replaced first so later entities are not escaped twice, and every
            // column needs a value in the map. Nuts & <Bolts> becomes Nuts &amp; &lt;Bolts&gt;.
            String value = values.get(column).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            out.append("<" + column + ">" + value + "</" + column + ">");
        }
        return out.append("</" + tag + ">").toString();
    }

    @Override
    public String toString() {
        return toXml("PRODUCT", StockTableModel.attrStr, values);
    }
}

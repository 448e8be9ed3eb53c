/*
 * Exposes a Receipt's items as a Swing table with one row per ReceiptItem. Columns are found by
 * reflection from ReceiptItem's one-argument setters. The CommissionInfo setter is split into two
 * synthetic columns, CommissionerTIN and CommissionerPINFL. Columns are sorted by the fixed
 * fieldOrder ranking and then paired with getters and setters by case-insensitive name. Cell edits
 * parse text into the setter's parameter type and change the receipt's items in place.
 */
package uz.yt.ofd.client.sample.app.gui;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import uz.yt.ofd.codec.receipt10.CommissionInfo;
import uz.yt.ofd.codec.receipt10.Receipt;
import uz.yt.ofd.codec.receipt10.ReceiptItem;

public class ReceiptTableModel extends AbstractTableModel {
    /**
     * Column list, with index 0 the synthetic "Num" row-number column. Position in this list is
     * the table column index.
     */
    final List<String> fieldNames = new LinkedList<>();
    Map<String, Method> getters = new HashMap<>();
    Map<String, Method> setters = new HashMap<>();
    Map<String, Integer> fieldOrder = new HashMap<>();

    private final Receipt receipt;

    public ReceiptTableModel(Receipt receipt) {
        this.receipt = receipt;

        this.fieldNames.add("Num");
        for (Method method : ReceiptItem.class.getMethods()) {
            // Any public method whose name starts with "set" in any case and takes one parameter
            // yields a column named after the rest of its name, e.g. setPrice gives "Price".
            if (method.getName().toUpperCase().startsWith("SET")) {
                Type[] types = method.getGenericParameterTypes();
                if (types.length == 1) {
                    if (method.getName().substring(3).equals("CommissionInfo")) {
                        this.fieldNames.add("CommissionerTIN");
                        this.fieldNames.add("CommissionerPINFL");
                    } else {
                        this.fieldNames.add(method.getName().substring(3));
                    }
                }
            }
        }

        // Every name put into fieldNames needs an entry here, because the comparator unboxes the
        // looked-up rank.
        fieldOrder.put("Num", 0);
        fieldOrder.put("Name", 1);
        fieldOrder.put("Barcode", 2);
        fieldOrder.put("Label", 3);
        fieldOrder.put("Spic", 4);
        fieldOrder.put("Units", 5);
        fieldOrder.put("PackageCode", 6);
        fieldOrder.put("OwnerType", 7);
        fieldOrder.put("Price", 8);
        fieldOrder.put("VatPercent", 9);
        fieldOrder.put("Vat", 10);
        fieldOrder.put("Amount", 11);
        fieldOrder.put("Discount", 12);
        fieldOrder.put("Other", 13);
        fieldOrder.put("CommissionerTIN", 14);
        fieldOrder.put("CommissionerPINFL", 15);

        this.fieldNames.sort(new Comparator<String>() {

            @Override
            public int compare(String o1, String o2) {
                return ReceiptTableModel.this.fieldOrder.get(o1).compareTo(ReceiptTableModel.this.fieldOrder.get(o2));
            }
        });


        // Matching ignores case, so getPrice pairs with column "Price". Num and the two
        // commissioner columns are handled directly in getValueAt and setValueAt before these maps
        // are consulted.
        for (Method method : ReceiptItem.class.getMethods()) {
            for (String name : this.fieldNames) {
                if (method.getName().toUpperCase().equals("GET" + name.toUpperCase())) {
                    getters.put(name, method);
                }
                if (method.getName().toUpperCase().equals("SET" + name.toUpperCase())) {
                    setters.put(name, method);
                }
            }
        }
    }

    @Override
    public int getRowCount() {
        return this.receipt.getItems().size();
    }

    @Override
    public int getColumnCount() {
        return fieldNames.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // A null item in the receipt's list shows as an empty row, and edits to it are ignored.
        ReceiptItem item = this.receipt.getItems().get(rowIndex);
        if (item == null) {
            return null;
        }
        if (columnIndex == 0) {
            // Row numbers are right-aligned to width 3 and are 1-based, e.g. rowIndex 0 shows "
            // 1".
            return String.format("%3s", rowIndex + 1 + "");
        }
        try {
            String fieldName = fieldNames.get(columnIndex);
            if (fieldName.equals("CommissionerTIN")) {
                // A missing CommissionInfo shows as an empty string rather than null.
                return item.getCommissionInfo() != null ? item.getCommissionInfo().getTin() : "";
            }
            if (fieldName.equals("CommissionerPINFL")) {
                return item.getCommissionInfo() != null ? item.getCommissionInfo().getPinfl() : "";
            }
            // Any reflective failure is printed and the cell shows null.
            return getters.get(fieldName).invoke(item);
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        ReceiptItem item = this.receipt.getItems().get(rowIndex);
        if (item == null) {
            return;
        }
        if (columnIndex == 0) {
            return;
        }

        try {
            String fieldName = fieldNames.get(columnIndex);
            if (fieldName.equals("CommissionerTIN")) {
                // Editing either commissioner column creates the CommissionInfo on demand, so the
                // other field may stay null.
                if (item.getCommissionInfo() == null) {
                    item.setCommissionInfo(new CommissionInfo());
                }
                item.getCommissionInfo().setTin(aValue.toString());
                return;
            }
            if (fieldName.equals("CommissionerPINFL")) {
                if (item.getCommissionInfo() == null) {
                    item.setCommissionInfo(new CommissionInfo());
                }
                item.getCommissionInfo().setPinfl(aValue.toString());
                return;
            }
            // The text is parsed to match the setter's first parameter, e.g. "12" on a long setter
            // becomes 12L. A NumberFormatException is printed and the value stays unchanged.
            // Parameter types outside these cases leave the value untouched.
            Type[] types = setters.get(fieldName).getGenericParameterTypes();
            Type paramType = types[0];
            if (paramType == int.class || paramType == Integer.class) {
                setters.get(fieldName).invoke(item, Integer.parseInt(aValue.toString()));
            } else if (paramType == long.class || paramType == Long.class) {
                setters.get(fieldName).invoke(item, Long.parseLong(aValue.toString()));
            } else if (paramType == short.class || paramType == Short.class) {
                setters.get(fieldName).invoke(item, Short.parseShort(aValue.toString()));
            } else if (paramType == byte.class || paramType == Byte.class) {
                setters.get(fieldName).invoke(item, Byte.parseByte(aValue.toString()));
            } else if (paramType == String.class) {
                setters.get(fieldName).invoke(item, aValue.toString());
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    @Override
    public String getColumnName(int column) {
        return fieldNames.get(column);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Every column except the row number can be edited.
        return columnIndex != 0;
    }

    /**
     * The same Receipt given to the constructor is returned, including any edits made through the
     * table.
     */
    public Receipt getReceipt() {
        return receipt;
    }
}

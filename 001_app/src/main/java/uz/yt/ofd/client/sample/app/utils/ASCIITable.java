/*
 * Renders a header and rows as a bordered plain-text table, padding each column to its widest
 * cell. All output goes through one shared instance that holds no state.
 */
package uz.yt.ofd.client.sample.app.utils;

/**
 * Prints rows as a bordered plain-text table, each column as wide as its widest cell.
 */
public class ASCIITable {
    private static final ASCIITable INSTANCE = new ASCIITable();

    public static ASCIITable getInstance() {
        return INSTANCE;
    }

    /**
     * The column count comes from the header, so every row needs at least that many cells, and any
     * extra cells are dropped. For header Key, Value and the row ReceiptSeq, 4, the widths are 10
     * and 5 and the border is +------------+-------+. A null cell prints as null and counts as
     * four wide.
     */
    public String getTable(String[] header, String[][] data) {
        int[] widths = new int[header.length];
        for (int i = 0; i < header.length; i++) {
            widths[i] = header[i].length();
            for (String[] row : data) {
                widths[i] = Math.max(widths[i], String.valueOf(row[i]).length());
            }
        }
        StringBuilder line = new StringBuilder("+");
        for (int width : widths) {
            line.append("-".repeat(width + 2)).append('+');
        }
        line.append('\n');
        StringBuilder sb = new StringBuilder(line);
        appendRow(sb, header, widths);
        sb.append(line);
        for (String[] row : data) {
            appendRow(sb, row, widths);
        }
        sb.append(line);
        return sb.toString();
    }

    private void appendRow(StringBuilder sb, String[] row, int[] widths) {
        sb.append('|');
        for (int i = 0; i < widths.length; i++) {
            sb.append(' ').append(String.format("%-" + widths[i] + "s", row[i])).append(" |");
        }
        sb.append('\n');
    }
}

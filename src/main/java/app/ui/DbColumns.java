/*
 * Fixed column-name lists for the item and cart tables, reached through the single instance.
 */
package app.ui;

public final class DbColumns {
    public static final DbColumns instance = new DbColumns();
    /**
     * The getters return these same arrays, not copies, so a caller that writes into one changes
     * it for every later caller.
     */
    private static final String[] itemColumns = {
            "item_id",
            "cart_id",
            "item_name",
            "item_state",
            "item_count",
            "item_price",
            "item_desc",
            "item_created_date",
            "item_completed_date",
            "item_category"
    };
    private static final String[] cartColumns = {
            "cart_id",
            "cart_name",
            "cart_state",
            "cart_created_date",
            "cart_completed_date",
            "cart_item_count",
            "cart_total_price",
            "cart_buying_price",
            "cart_buying_discount_price"
    };
    /**
     * Holds the last three names of cartColumns, in the same order, for reading prices alone.
     */
    private static final String[] cartPriceColumns = {
            "cart_total_price",
            "cart_buying_price",
            "cart_buying_discount_price"
    };

    private DbColumns() {
    }

    public final String[] getItemColumns() {
        return itemColumns;
    }

    public final String[] getCartColumns() {
        return cartColumns;
    }

    public final String[] getCartPriceColumns() {
        return cartPriceColumns;
    }
}

/*
 * Mutable holder for one buying item, filled field by field through setters and read by the
 * adapters and screens.
 */
package app.model;

/**
 * One row of tb_buying_item. The dates are display texts, and checked is only screen state.
 */
public final class BuyingItem {
    private int id;
    private int cartId;
    private String name;
    /**
     * BuyingAdapter ticks the row's check when state is 1 and sends the item's id along with any
     * change of that check.
     */
    private int state;
    private int count;
    /**
     * This is the unit price. RowHolder shows it beside count, so a count of 2 at 1500 displays
     * both numbers rather than their product.
     */
    private float price;
    /**
     * May be null or empty, and BuyingAdapter hides the detail line in either case.
     */
    private String description;
    private String createdDate;
    private String completedDate;
    private int category;
    /**
     * BuyingHistoryAdapter sets this when its row's check changes, to mark the item for copying.
     * It starts false.
     */
    private boolean checked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCartId() {
        return cartId;
    }

    public void setCartId(int cartId) {
        this.cartId = cartId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getCompletedDate() {
        return completedDate;
    }

    public void setCompletedDate(String completedDate) {
        this.completedDate = completedDate;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

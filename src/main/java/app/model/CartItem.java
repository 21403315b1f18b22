/*
 * Mutable holder that puts a search hit into one object: the cart's id, name and dates sit beside
 * the item's own fields. A single list of hits therefore carries both what SearchResultAdapter
 * shows and where each item came from.
 */
package app.model;

/**
 * A search hit: an item of tb_buying_item with the cart it belongs to.
 */
public final class CartItem {
    /**
     * This is the id of the cart the hit belongs to. The cart that results would be added to is
     * the adapter's cartId, not this.
     */
    private int cartId;
    private String cartName;
    /**
     * Display text that SearchResultAdapter puts with cartName in the detail line.
     */
    private String cartCreatedDate;
    private String cartCompletedDate;
    private int itemId;
    private String itemName;
    /**
     * Holds the found item's state, in the same form as BuyingItem's state.
     */
    private int itemState;
    private int itemCount;
    /**
     * Unit price, shown with itemCount in the row's count × price text.
     */
    private float itemPrice;
    private String itemDescription;
    private int itemCategory;
    /**
     * Set by the row's check in SearchResultAdapter. It starts false.
     */
    private boolean checked;

    public int getCartId() {
        return cartId;
    }

    public void setCartId(int cartId) {
        this.cartId = cartId;
    }

    public String getCartName() {
        return cartName;
    }

    public void setCartName(String cartName) {
        this.cartName = cartName;
    }

    public String getCartCreatedDate() {
        return cartCreatedDate;
    }

    public void setCartCreatedDate(String cartCreatedDate) {
        this.cartCreatedDate = cartCreatedDate;
    }

    public String getCartCompletedDate() {
        return cartCompletedDate;
    }

    public void setCartCompletedDate(String cartCompletedDate) {
        this.cartCompletedDate = cartCompletedDate;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getItemState() {
        return itemState;
    }

    public void setItemState(int itemState) {
        this.itemState = itemState;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public float getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(float itemPrice) {
        this.itemPrice = itemPrice;
    }

    public String getItemDescription() {
        return itemDescription;
    }

    public void setItemDescription(String itemDescription) {
        this.itemDescription = itemDescription;
    }

    public int getItemCategory() {
        return itemCategory;
    }

    public void setItemCategory(int itemCategory) {
        this.itemCategory = itemCategory;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

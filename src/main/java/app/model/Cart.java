/*
 * Mutable holder for one cart and its sums, filled through setters and shown by CartAdapter.
 */
package app.model;

/**
 * One row of tb_cart. The dates are display texts.
 */
public final class Cart {
    private int id;
    private String name;
    /**
     * CartAdapter shows the ticked mark only for state 1. MainActivity passes the value on to the
     * buying list as the "State" extra.
     */
    private int state;
    private String createdDate;
    private String completedDate;
    /**
     * Shown in the row's detail line next to createdDate.
     */
    private int itemCount;
    private float totalPrice;
    /**
     * CartAdapter shows this as the bought part beside totalPrice, with both formatted by
     * AppUtils.formatNumber.
     */
    private float buyingPrice;
    private float buyingDiscountPrice;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public float getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(float totalPrice) {
        this.totalPrice = totalPrice;
    }

    public float getBuyingPrice() {
        return buyingPrice;
    }

    public void setBuyingPrice(float buyingPrice) {
        this.buyingPrice = buyingPrice;
    }

    public float getBuyingDiscountPrice() {
        return buyingDiscountPrice;
    }

    public void setBuyingDiscountPrice(float buyingDiscountPrice) {
        this.buyingDiscountPrice = buyingDiscountPrice;
    }
}

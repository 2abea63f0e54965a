package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A service (pricing option) the client can buy, as read from a Service element, a
 * services-for-client row or a cart item. Two services are equal when they have the same service
 * id, so the general list and the client's list can be matched. A promo code can be applied to it
 * with applyPromo.
 */
public class Service implements Serializable {

    /**
     * Fixed so that instances stored or passed earlier can still be read back. Changing it, or
     * changing a field's type, makes those stored objects fail to deserialize.
     */
    private static final long serialVersionUID = 8238017624159794456L;

    // The back end's service id, read from the ID tag.
    private String serviceID;
    private Long productID;
    private Long categoryID;
    // Location the service is sold at; null or empty for every location.
    private String locationID;
    private Double price;
    // Price charged in the app.
    private Double onlinePrice;
    // Tax rate as a fraction of the price, for example 0.08.
    private Double taxRate;
    // Tax already included in the price.
    private Double taxIncluded;
    // May contain HTML.
    private String name;
    // Number of sessions the service gives.
    private Integer count;
    private String description;
    // Id of the program the service belongs to.
    private Long typeGroupID;
    // Name of the program the service belongs to; the section title of the store.
    private String typeGroup;
    // The promo applied to this service; null when none.
    private MBOPromo appliedPromo;

    public String getServiceID() {
        return serviceID;
    }

    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }

    public void setProductID(Long productID) {
        this.productID = productID;
    }

    public Long getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(Long categoryID) {
        this.categoryID = categoryID;
    }

    public String getLocationID() {
        return locationID;
    }

    public void setLocationID(String locationID) {
        this.locationID = locationID;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    /** Returns the price charged in the app: the online price, else the regular price, else 0. */
    public Double getOnlinePrice() {
        // Only a null online price falls back to the price; an online price of 0 is returned as 0.
        if (onlinePrice != null) {
            return onlinePrice;
        }
        return price != null ? price : Double.valueOf(0);
    }

    public void setOnlinePrice(Double onlinePrice) {
        this.onlinePrice = onlinePrice;
    }

    /**
     * Returns the tax rate, or 0 when none was sent, so that it can be compared and multiplied
     * directly.
     */
    public Double getTaxRate() {
        return taxRate != null ? taxRate : Double.valueOf(0);
    }

    public void setTaxRate(Double taxRate) {
        this.taxRate = taxRate;
    }

    /** Returns the tax included in the price, or 0 when none was sent. */
    public Double getTaxIncluded() {
        return taxIncluded != null ? taxIncluded : Double.valueOf(0);
    }

    public void setTaxIncluded(Double taxIncluded) {
        this.taxIncluded = taxIncluded;
    }

    /**
     * Returns the name, or an empty string when none was sent, so that it can be rendered as HTML
     * directly.
     */
    public String getName() {
        return name != null ? name : "";
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Long getTypeGroupID() {
        return typeGroupID;
    }

    public void setTypeGroupID(Long typeGroupID) {
        this.typeGroupID = typeGroupID;
    }

    public String getTypeGroup() {
        return typeGroup;
    }

    public void setTypeGroup(String typeGroup) {
        this.typeGroup = typeGroup;
    }

    public MBOPromo getAppliedPromo() {
        return appliedPromo;
    }

    /**
     * Applies the promo to this service if it fits, and reports whether it did. A null promo
     * removes any applied promo and returns false. A promo fits unless it has expired or is used
     * up, or it names a product, a category or a program (ids above 0) that is not this service's
     * own. A promo that does not fit leaves no promo applied.
     */
    public boolean applyPromo(MBOPromo promo) {
        // Cleared first, so a promo that does not fit also removes one applied earlier.
        appliedPromo = null;
        if (promo == null || !promoFits(promo)) {
            return false;
        }
        appliedPromo = promo;
        return true;
    }

    private boolean promoFits(MBOPromo promo) {
        // Compared with the device clock at the time of the call. A close date equal to now still
        // fits.
        if (promo.getCloseDate() != null && promo.getCloseDate().before(new Date())) {
            return false;
        }
        Integer maxUses = promo.getMaxNumberOfUses();
        Integer used = promo.getNumPromoUsed();
        // A maximum of null or 0 means no limit. Example: with a maximum of 5, a promo used 5
        // times no longer fits.
        if (maxUses != null && maxUses > 0 && used != null && used >= maxUses) {
            return false;
        }
        return idFits(promo.getProductID(), productID)
                && idFits(promo.getCategoryID(), categoryID)
                && idFits(promo.getProgramID(), typeGroupID);
    }

    /** An id the promo leaves unset (null or not above 0) fits every service. */
    private static boolean idFits(Long promoId, Long serviceId) {
        // A service whose own id is null fits only promos that leave that id unset.
        return promoId == null || promoId <= 0 || promoId.equals(serviceId);
    }

    /**
     * Returns the app price reduced by the applied promo: by its percentage when it has one,
     * otherwise by its amount, and never below 0. Without a promo it is the app price.
     */
    public double getPriceWithPromo() {
        // Never null, since getOnlinePrice falls back to 0.
        double price = getOnlinePrice();
        if (appliedPromo == null) {
            return price;
        }
        Double percent = appliedPromo.getDiscPerc();
        Double amount = appliedPromo.getDiscAmt();
        // The percentage wins: when it is above 0 the amount is ignored. Example: price 50 at 20
        // percent gives 50 × 80 / 100 = 40. A percentage of 150 is capped at 100 and gives 0.
        if (percent != null && percent > 0) {
            price = price * (100 - Math.min(percent, 100)) / 100;
        } else if (amount != null && amount > 0) {
            // Example: an amount of 60 on a price of 50 gives -10, which the floor below turns
            // into 0.
            price = price - amount;
        }
        return Math.max(price, 0);
    }

    /**
     * Services are equal when they have the same service id. Services without a service id are
     * equal when they have the same product id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Service)) {
            return false;
        }
        Service other = (Service) o;
        // Once either side has a service id, only service ids are compared. A service with an id
        // never equals one without, even with the same product id. Two services with neither id
        // are equal only when they are the same object.
        if (serviceID != null || other.serviceID != null) {
            return serviceID != null && serviceID.equals(other.serviceID);
        }
        return productID != null && productID.equals(other.productID);
    }

    /** Agrees with equals. */
    @Override
    public int hashCode() {
        // Equal services have the same service id, or both lack one and share a product id, so
        // their hashes match. Service id and product id must not change while the object is held
        // in a hash set or as a map key.
        if (serviceID != null) {
            return serviceID.hashCode();
        }
        return productID != null ? productID.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Service["
                + "serviceID=" + serviceID
                + ", productID=" + productID
                + ", categoryID=" + categoryID
                + ", locationID=" + locationID
                + ", price=" + price
                + ", onlinePrice=" + onlinePrice
                + ", taxRate=" + taxRate
                + ", taxIncluded=" + taxIncluded
                + ", name=" + name
                + ", count=" + count
                + ", description=" + description
                + ", typeGroupID=" + typeGroupID
                + ", typeGroup=" + typeGroup
                + ", appliedPromo=" + appliedPromo
                + "]";
    }
}

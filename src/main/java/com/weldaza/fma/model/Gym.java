package com.weldaza.fma.model;

import java.io.Serializable;

/** One gym (studio location) the app can be configured for, as listed by the app server. */
public class Gym implements Serializable {

    /**
     * Fixed so that instances stored or passed earlier can still be read back. Changing it, or
     * changing a field's type, makes those stored objects fail to deserialize.
     */
    private static final long serialVersionUID = -7465027472701527838L;

    // The app server's gym id, the key of the gym selection.
    private String id;
    /**
     * Part of the serialized form. With serialVersionUID fixed, renaming this field leaves it null
     * in objects stored under the old name.
     */
    private String name;
    // Studio name shown in pickers and spinners.
    private String studio;
    // The back end's site id; gyms of one business share it.
    private Integer studioID;
    // The back end's location id, offered as a home location.
    private Integer locationID;
    // Country used to group gyms in the location picker.
    private String country;
    // State or province used to group gyms in the location picker.
    private String state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStudio() {
        return studio;
    }

    public void setStudio(String studio) {
        this.studio = studio;
    }

    /**
     * Boxed, so a gym without a site id stays null instead of 0; unboxing it into an int throws
     * NullPointerException.
     */
    public Integer getStudioID() {
        return studioID;
    }

    public void setStudioID(Integer studioID) {
        this.studioID = studioID;
    }

    /**
     * Boxed like studioID; null means no location id was given.
     */
    public Integer getLocationID() {
        return locationID;
    }

    public void setLocationID(Integer locationID) {
        this.locationID = locationID;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    @Override
    public String toString() {
        // Every field is printed, and null values appear as "null".
        return "Gym["
                + "id=" + id
                + ", name=" + name
                + ", studio=" + studio
                + ", studioID=" + studioID
                + ", locationID=" + locationID
                + ", country=" + country
                + ", state=" + state
                + "]";
    }
}

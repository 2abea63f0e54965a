/*
 * A serializable bean that groups a gym's id with its contact details, settings, promo groups and
 * live-edit data. Each field is set and read through plain accessors with no validation.
 */
package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.List;

public class GymInfo implements Serializable {

	/**
	 * A fixed version id lets earlier serialized instances still deserialize as long as the field
	 * layout stays compatible.
	 */
	private static final long serialVersionUID = 6016333513054812001L;
	
	private String gymId;
	private Contact contact;
	private GymSettings settings;
	private List<PromosGroup> promosGroups;
    private GymLiveEdit liveEdit;

	public String getGymId() {
		return gymId;
	}
	public void setGymId(String gymId) {
		this.gymId = gymId;
	}
	public Contact getContact() {
		return contact;
	}
	public void setContact(Contact contact) {
		this.contact = contact;
	}
	
	public GymSettings getSettings() {
		return settings;
	}
	public void setSettings(GymSettings settings) {
		this.settings = settings;
	}
	public List<PromosGroup> getPromosGroups() {
		return promosGroups;
	}
	public void setPromosGroups(List<PromosGroup> promosGroups) {
		this.promosGroups = promosGroups;
	}

    public GymLiveEdit getLiveEdit() {
        return liveEdit;
    }

    public void setLiveEdit(GymLiveEdit liveEdit) {
        this.liveEdit = liveEdit;
    }

    /**
     * Builds a one-line description from all five fields and prints null for any field that is
     * unset.
     */
    @Override
	public String toString() {
		return "GymInfo[gymId=" + gymId + ", contact= " + contact + 
				", settings=" + settings +
				", promosGroups=" + promosGroups + ", liveEdit=" + liveEdit + "]";
	}

}

/*
 * Wraps one class's data with the inherited response status and paging fields, and finds a
 * client's visit in that class's visit list.
 */
package com.weldaza.fma.model;

import java.util.List;

public class GetClassVisitsResponse extends BaseMindBodyResponse {

	private ClassData classData;

	public ClassData getClassData() {
		return classData;
	}

	public void setClassData(ClassData classData) {
		this.classData = classData;
	}
	
	/**
	 * Returns true at the first visit whose client id equals clientId, even if that visit was
	 * late-cancelled; returns false when the class data or its visit list is null.
	 */
	public boolean hasVisit(String clientId) {
		if (null != classData) {
			List<Visit> visits = classData.getVisits();
			if (null != visits) {
				for (Visit visit : visits) {
					if (visit.getClient().getId().equals(clientId)) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	public Visit getVisit(String clientId) {
		if (null != classData) {
			List<Visit> visits = classData.getVisits();
			if (null != visits) {
				for (Visit visit : visits) {
					Client client = visit.getClient();

					// Passes over a visit when clientId is null, the visit has no client, or the
					// ids differ.
					if (null == clientId || !(null != client && clientId.equals(visit.getClient().getId()))) {
						continue;
					}

					// Only an explicit FALSE qualifies, so late-cancelled visits and visits with a
					// null flag are skipped while the search goes on.
					if (Boolean.FALSE.equals(visit.getLateCancelled())) {
                        return visit;
                    }
				}
			}
		}

		return null;
	}
	
	@Override
	public String toString() {
		return "GetClassVisitsResponse [classData=" + classData + ", getStatus()=" + getStatus()
				+ ", getMessage()=" + getMessage() + ", getXmlDetail()=" + getXmlDetail()
				+ ", getResultCount()=" + getResultCount() + ", getCurrentPageIndex()="
				+ getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount()
				+ ", isSuccess()=" + isSuccess() + "]";
	}

}

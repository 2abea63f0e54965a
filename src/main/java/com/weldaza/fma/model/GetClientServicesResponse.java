/*
 * Carries the client's services with the inherited status and paging fields, plus a comparator
 * that lists services by newest payment first.
 */
package com.weldaza.fma.model;

import java.util.Comparator;
import java.util.List;

public class GetClientServicesResponse extends BaseMindBodyResponse {

	List<ClientService> clientServices;

	public List<ClientService> getClientServices() {
		return clientServices;
	}

	public void setClientServices(List<ClientService> clientServices) {
		this.clientServices = clientServices;
	}
	
	/**
	 * Services without a payment date sort after all dated ones, and two undated services count as
	 * equal.
	 */
	public static Comparator<ClientService> getSaleItemComparatorByDate() {
		return new Comparator<ClientService>() {
			@Override
			public int compare(ClientService lhs, ClientService rhs) {
				if (null == lhs.getPaymentDate() && null == rhs.getPaymentDate()) {
					return 0;
				} else if (null == lhs.getPaymentDate() && null != rhs.getPaymentDate()) {
					return 1;
				} else if (null != lhs.getPaymentDate() && null == rhs.getPaymentDate()) {
					return -1;
				} else {
					// The arguments are reversed, so a later payment date sorts before an earlier
					// one.
					int differenceByDate = rhs.getPaymentDate().compareTo(lhs.getPaymentDate());
					if (0 == differenceByDate) {
					    // Equal dates fall back to names in reverse natural order, so "Yoga" comes
					    // before "Pilates"; if either name is null, the pair stays tied at 0.
					    if (lhs.getName() != null && rhs.getName() != null) {
					        return rhs.getName().compareTo(lhs.getName());
                        } else {
                            return differenceByDate;
                        }
					} else {
						return differenceByDate;
					}
				}
			}
		};
	}
	
	@Override
	public String toString() {
		return "GetClientServicesResponse [clientServices=" + clientServices + ", getStatus()=" + getStatus() + 
				", getMessage()=" + getMessage() + ", getXmlDetail()=" + getXmlDetail() + 
				", getResultCount()=" + getResultCount() + ", getCurrentPageIndex()=" + getCurrentPageIndex() + 
				", getTotalPageCount()=" + getTotalPageCount() + "]";
	}

}

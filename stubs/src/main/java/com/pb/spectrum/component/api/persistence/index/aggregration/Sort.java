package com.pb.spectrum.component.api.persistence.index.aggregration;

/**
 * Stand-in for the host's sort order; it serialises as {"order": "asc"} or {"order": "desc"}.
 */
public class Sort {
	public enum SortOrder {
		asc, desc
	}

	private final SortOrder order;

	public Sort(SortOrder order) {
		this.order = order;
	}

	public SortOrder getOrder() {
		return order;
	}
}

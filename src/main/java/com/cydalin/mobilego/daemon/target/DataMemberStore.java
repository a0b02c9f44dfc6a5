package com.cydalin.mobilego.daemon.target;

/**
 * The datamember module's data layer.
 */
public interface DataMemberStore {
	void update(GroupChange member);

	GroupChange query(GroupChange filter);

	boolean queryPaged(GroupChange filter, PageCallback callback);
}

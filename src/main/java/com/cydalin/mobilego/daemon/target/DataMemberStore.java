package com.cydalin.mobilego.daemon.target;

/**
 * The datamember module's data layer.
 */
public interface DataMemberStore {
	void update(DataMemberChange member);

	DataMemberChange query(DataMemberChange filter);

	boolean queryPaged(DataMemberChange filter, PageCallback callback);
}

package com.cydalin.mobilego.daemon.target;

/**
 * A text-only row (group membership, SIP address, website, nickname, note): its text is data1.
 */
public class DataItem extends RatedChange implements SyncableItem {
  public String data;

  @Override
  public String getId() {
    return getValue();
  }

  @Override
  public void setId(String id) {
    setValue(id);
  }

  @Override
  public String getOldId() {
    return getOldValue();
  }
}

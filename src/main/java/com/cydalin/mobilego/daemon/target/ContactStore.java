package com.cydalin.mobilego.daemon.target;

/**
 * The phone's contacts (raw contacts with their data rows) and accounts.
 */
public interface ContactStore {
  int insertContact(DataRecord contact);

  int updateContact(DataRecord contact);

  int deleteContact(DataRecord contact);

  int deleteRawContacts(DataRecord[] contacts);

  int deleteAllRawContacts();

  int countRawContacts();

  ContactChange loadContact(ContactChange contact);

  ContactChange loadPhoto(ContactChange contact);

  ContactChange[] readAllContacts(boolean light);

  void streamContacts(PageCallback callback, boolean light);

  ContactAccount[] listAccounts();
}

package com.cydalin.mobilego.daemon.target;

/**
 * Counts what ContactChange.compact copies from one contact.
 */
class CopyCounter {
  final ContactChange contact;
  int count;

  CopyCounter(ContactChange contact) {
    this.contact = contact;
  }
}

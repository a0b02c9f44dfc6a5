/*
 * Declares an empty package-private class with no members.
 */
package com.cydalin.mobilego.daemon.target.android;

class ReservedSlotB
{
}

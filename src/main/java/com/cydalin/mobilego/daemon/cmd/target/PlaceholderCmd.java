package com.cydalin.mobilego.daemon.cmd.target;

/**
 * Empty class with no members.
 */
class PlaceholderCmd {
}

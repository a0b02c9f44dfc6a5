package com.cydalin.mobilego.daemon.cmd.target;

class PlaceholderCmdClass {
}

/*
 * Wraps the list of path pairs under the JSON key lines; MyReceiver reads and writes the config
 * file through this class.
 */
package com.cydalin.mobilego.convert.bean;

import java.util.List;

public class UrlPathBean {

    private List<PathBean> lines;

    public List<PathBean> getLines() {
        return lines;
    }

    public void setLines(List<PathBean> lines) {
        this.lines = lines;
    }

    public UrlPathBean(List<PathBean> lines) {
        this.lines = lines;
    }

}

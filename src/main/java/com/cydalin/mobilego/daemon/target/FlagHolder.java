package com.cydalin.mobilego.daemon.target;

/**
 * {@link FlagHolder} holds an enabled and a visible flag.
 *
 */
public class FlagHolder implements DataRecord {
  @SuppressWarnings("unused")
  private int count=0;
  /**
   * Both flags are false until a setter is called.
   */
  private boolean enabled=false;
  private boolean visible=false;

  /**
   * set enabled state; any non-zero value means enabled.
   * @param enabled
   */
  public void setEnabled(int enabled) {
    // Any non-zero value, including a negative one, counts as true; for example 2 or -1 both
    // enable.
    this.enabled = (enabled!=0);
  }

  /**
   * check enabled state.
   * @return enabled state.
   */
  public boolean isEnabled() {
    return enabled;
  }

  /**
   * set visible state; any non-zero value means visible.
   * @param visible
   */
  public void setVisible(int visible) {
    this.visible = (visible!=0);
  }

  /**
   * check visible state.
   * @return visible state.
   */
  public boolean isVisible() {
    return visible;
  }
}

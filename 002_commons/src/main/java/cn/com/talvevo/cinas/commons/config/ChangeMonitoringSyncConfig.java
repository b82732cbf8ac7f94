/*
 * SyncConfig whose monitors hear set events only, never reads.
 */
package cn.com.talvevo.cinas.commons.config;

public class ChangeMonitoringSyncConfig extends SyncConfig {

  protected final boolean needNotifyMonitors(ConfigEvent configEvent) {
    return configEvent.getAction() == ConfigEvent.ACTION_SET;
  }
}

package cn.com.talvevo.cinas.commons.config;

import java.util.EventObject;

public final class ConfigEvent extends EventObject {
  
  private static final long serialVersionUID = -479853663899434291L;
  
  public static final int UNKNOW = 0;
  
  public static final int ACTION_GET = 1;
  
  public static final int ACTION_SET = 2;

  private final int action;

  private final String propertyName;

  private final Class propertyClass;
  
  /**
   * SyncConfig passes the value itself as source, so getSource() returns the value, and a null
   * value cannot be carried.
   */
  public ConfigEvent(int action, String propertyName, Class propertyClass, Object source) {
    super(source);
    this.action = action;
    this.propertyName = propertyName;
    this.propertyClass = propertyClass;
  }

  public int getAction() {
    return action;
  }

  public String getPropertyName() {
    return propertyName;
  }

  public Class getPropertyClass() {
    return propertyClass;
  }

}

/*
 * String-keyed property store with paired setters and getters for boolean, int, long, String and
 * Object values; the shown SyncConfig keeps them in one map, so each key holds one value whichever
 * setter wrote it.
 */
package cn.com.talvevo.cinas.commons.config;

public interface Configurable {

  public void setBooleanProperty(String key, boolean value);
  
  public boolean getBooleanProperty(String key);
  
  public void setIntProperty(String key, int value);
  
  public int getIntProperty(String key);
  
  public void setLongProperty(String key, long value);
  
  public long getLongProperty(String key);
            
  public void setStringProperty(String key, String value);
  
  public String getStringProperty(String key);
  
  public void setObjectProperty(String key, Object value);
  
  public Object getObjectProperty(String key);
  
}

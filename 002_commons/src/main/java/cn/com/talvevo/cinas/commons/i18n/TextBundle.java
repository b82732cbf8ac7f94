/*
 * Wraps a named ResourceBundle for one locale and hands out its texts by key, optionally filling
 * MessageFormat placeholders from parameters. getInstance builds wrappers and caches them per name
 * and locale under a shared lock. Every getText overload goes through getTextInternal, which
 * throws MissingResourceException when the bundle or key is absent. The public methods catch that
 * exception, log it and return a fallback text naming the key instead of throwing. A null key is
 * not caught and reaches the caller as IllegalArgumentException.
 */
package cn.com.talvevo.cinas.commons.i18n;

import cn.com.talvevo.cinas.commons.lang.CharBuffer;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * International Text Bundle Invoked Wraper For java.util.ResourceBundle
 */
public final class TextBundle {
  private static final Logger LOG = Logger.getLogger(TextBundle.class);
  private static final String DEFAUT_MESSAGE = "Text Not Found ! (java.util.MissingResourceException) ";
  private static final String DESCRIPTION = " Text Key = ";
  private static final Object LOCK = new Object();
  /**
   * Cache keyed by name plus "_" plus locale.toString(), e.g. "messages" with Locale.US gives
   * "messages_en_US".
   */
  private static final Map bundles = new Hashtable();
  /**
   * Stays null when the constructor's lookup failed; such an instance is still cached, so later
   * getInstance calls return it without retrying the lookup.
   */
  private ResourceBundle bundle;

  private TextBundle(String name, Locale locale) {
    try {
      bundle = ResourceBundle.getBundle(name, locale);
    }
    catch (MissingResourceException e) {
      LOG.error("", e);
    }
  }

  public String getText(String key) {
    try {
      return getTextInternal(key);
    }
    catch (MissingResourceException e) {
      LOG.error("", e);
      CharBuffer temp = new CharBuffer();
      temp.append(DEFAUT_MESSAGE);
      temp.append(DESCRIPTION);
      temp.append(key);
      return temp.toString();
    }
  }

  /**
   * The single argument is wrapped in a one-element array, so a null param is printed as "null".
   */
  public String getText(String key, Object param) {
    return getText(key, new Object[] { param });
  }

  private String getTextInternal(String key) {
    if (key == null) {
      throw new IllegalArgumentException("Text Key is NULL !");
    }
    if (bundle == null) {
      // no bundle was found for this name and locale, so every key is missing
      throw new MissingResourceException(DEFAUT_MESSAGE, TextBundle.class.getName(), key);
    }
    return bundle.getString(key);
  }

  public String getText(String key, Object[] params) {
    try {
      String message = getTextInternal(key);
      try {
        // Copy-on-write: the caller's array is cloned only at the first null entry and is never
        // modified, e.g. {"a", null} is formatted from the copy {"a", "null"}.
        Object[] temp = params;
        for (int i=0; i<params.length; i++) {
          if (params[i] == null) {
            if (temp == params) {
              temp = (Object[])params.clone();
            }
            temp[i] = "null";
          }
        }
        return MessageFormat.format(message, temp);
      }
      catch (IllegalArgumentException e) {
        CharBuffer temp = new CharBuffer();
        temp.append(message);
        for (int i=0; i<params.length; i++) {
          temp.append(" arg[" + i + "]" + "=" + params[i]);
        }
        return temp.toString();
      }
    }
    catch (MissingResourceException e) {
      LOG.error("", e);
      CharBuffer temp = new CharBuffer();
      temp.append(DEFAUT_MESSAGE);
      temp.append(DESCRIPTION);
      temp.append(key);
      return temp.toString();
    }
  }

  public static TextBundle getInstance(String name) {
    synchronized (LOCK) {
      // Uses the JVM default locale at call time; the nested call takes LOCK again, which Java
      // monitors allow.
      return getInstance(name, Locale.getDefault());
    }
  }

  public static TextBundle getInstance(String name, Locale locale) {
    synchronized (LOCK) {
      String cache_name = new StringBuffer(name).append("_").append(
        locale.toString()).toString();
      TextBundle bundle = (TextBundle) bundles.get(cache_name);
      if (bundle == null) {
        // If construction throws, nothing is cached and null is returned, so the next call tries
        // again.
        try {
          bundle = new TextBundle(name, locale);
          bundles.put(cache_name, bundle);
        }
        catch (Exception e) {
          LOG.error("", e);
        }
      }
      return bundle;
    }
  }
}

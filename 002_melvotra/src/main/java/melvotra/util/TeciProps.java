package melvotra.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class TeciProps extends Properties
{
  private static interface IParser<T>
  {
    T parse(String val);
  }
  
  /**
   * Maps each value class to its string parser. A class missing here makes get fall back to the
   * default value.
   */
  private static final Map<Class, IParser> s_parsers = new HashMap<Class, IParser>();
  
  static {
    s_parsers.put(Boolean.class, new IParser<Boolean>() {
      public Boolean parse(String val) {
        return Boolean.valueOf(val);
      }
    });
    s_parsers.put(Integer.class, new IParser<Integer>() {
      public Integer parse(String val) {
        return Integer.parseInt(val);
      }
    });
    s_parsers.put(Long.class, new IParser<Long>() {
      public Long parse(String val) {
        return Long.parseLong(val);
      }
    });
    s_parsers.put(Float.class, new IParser<Float>() {
      public Float parse(String val) {
        return Float.parseFloat(val);
      }
    });
    s_parsers.put(Double.class, new IParser<Double>() {
      public Double parse(String val) {
        return Double.parseDouble(val);
      }
    });
    s_parsers.put(String.class, new IParser<String>() {
      public String parse(String val) {
        return val;
      }
    });
  }
  
  public static class Prop<T>
  {
    public final String key;
    public final T defVal;
    
    public Prop(String key, T defVal)
    {
      this.key = key;
      this.defVal = defVal;
    }
  }
  
  public TeciProps()
  {
    super();
  }
  
  public TeciProps(Properties defProps)
  {
    super(defProps);
  }
  
  /**
   * Gets a typed backing value based on a string&#46;
   * Derives the return type automatically.
   * 
   * @param key
   * @param defVal
   * @return the derived-from-string value, or defaults if the string conversion couldn't be found
   */
  protected <T> T get(String key, T defVal)
  {
    assert defVal != null;
    
    // The parser is chosen from the default value's runtime class. For example, a default of 5
    // picks the Integer parser.
    return get(key, defVal, (Class<T>) defVal.getClass());
  }
  
  /**
   * Gets a typed backing value based on a string&#46;
   * Uses the given class to pick the conversion.
   * 
   * @param key
   * @param defVal
   * @param cls
   * @return the derived-from-string value, or defaults if the string conversion couldn't be found
   */
  protected <T> T get(String key, T defVal, Class<T> cls)
  {
    String val = getProperty(key);
    
    // if property didn't exist, we're done
    if(val == null)
      return defVal;
    
    // Lookup uses the exact class, so a subclass of a registered type finds no parser.
    IParser<T> parser = s_parsers.get(cls);
    
    // no parser for type, return defaults
    if(parser == null)
      return defVal;
    
    // attempt parsing; if it fails for any reason, return defaults
    try {
      // Any parse failure, such as "abc" read as an Integer, is printed and the default is
      // returned.
      return parser.parse(val);
    } catch(Throwable x) {
      x.printStackTrace();
      return defVal;
    }
  }
  
  protected <T> T get(Prop<T> prop)
  {
    return get(prop.key, prop.defVal);
  }
  protected <T> T get(Prop<T> prop, Class<T> cls)
  {
    return get(prop.key, prop.defVal, cls);
  }
  
  
  // Specific-word access
  
  public boolean getBoolean(String key, boolean defVal)
  {
    // The primitive default is autoboxed, so the Boolean parser is selected.
    return get(key, defVal).booleanValue();
  }
  
  public boolean getBoolean(Prop<Boolean> prop)
  {
    return get(prop).booleanValue();
  }
  
  public int getInt(String key, int defVal)
  {
    return get(key, defVal).intValue();
  }
  
  public int getInt(Prop<Integer> prop)
  {
    return get(prop).intValue();
  }
  
  public long getLong(String key, long defVal)
  {
    return get(key, defVal).longValue();
  }
  
  public long getLong(Prop<Long> prop)
  {
    return get(prop).longValue();
  }
  
  public float getFloat(String key, float defVal)
  {
    return get(key, defVal).floatValue();
  }
  
  public float getFloat(Prop<Float> prop)
  {
    return get(prop).floatValue();
  }
  
  public double getDouble(String key, double defVal)
  {
    return get(key, defVal).doubleValue();
  }
  
  public double getDouble(Prop<Double> prop)
  {
    return get(prop).doubleValue();
  }
  
  public String getString(String key, String defVal)
  {
    // String.class is passed explicitly, so a null default does not hit the assert or the getClass
    // call in the two-argument get.
    return get(key, defVal, String.class);
  }
  
  public String getString(Prop<String> prop)
  {
    return get(prop, String.class);
  }
  
  public Object getObject(String key, Object defVal)
  {
    return get(key, defVal);
  }
  
  public Object getObject(Prop<?> prop)
  {
    return get(prop);
  }
  
  // End specific-word access
  
  /**
   * Invokes {@link Object#toString} on <code>val</code>.
   * @param val a probably non-null value to set
   * @param prop the property whose key is set
   */
  public <T> void set(Prop<T> prop, T val)
  {
    set(prop.key, val);
  }
  
  /**
   * Invokes {@link Object#toString} on <code>val</code>.
   * @param val a probably non-null value to set
   * @param key the key of the value
   */
  public void set(String key, Object val)
  {
    // A null value reaches setProperty unchanged. In Hashtable-based Properties, a null value
    // throws NullPointerException.
    setProperty(key, (val == null) ? null : val.toString());
  }
}

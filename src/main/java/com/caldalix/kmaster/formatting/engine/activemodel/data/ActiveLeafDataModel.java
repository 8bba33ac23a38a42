package com.caldalix.kmaster.formatting.engine.activemodel.data;

import com.caldalix.kmaster.formatting.engine.activemodel.format.FormatException;
import com.caldalix.kmaster.formatting.engine.runtimeobject.RuntimeObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * <p>ActiveLeafDataModel class.</p>
 *  ActiveLeafDataModel represents an active leaf data object.
 *
 */
public class ActiveLeafDataModel extends ActiveDataModel {
  
  /**
   * Fully qualified class name that picks the conversion in makeValue; it must be set before
   * makeValue runs, since makeValue calls equals on it.
   */
  private String valueClass = null;

  private String sqlFieldType = null;

  /**	 Default constructor */
  public ActiveLeafDataModel() {
  }

  /**
   * <p>Constructor for ActiveLeafDataModel.</p>
   *
   * @param id a int.
   */
  public ActiveLeafDataModel(int id) {
    super(id);
  }


  /**
   * <p>Setter for the field <code>sqlFieldType</code>.</p>
   *
   * @param type a {@link java.lang.String} object.
   */
  public void setSQLFieldType(String type) {
    this.sqlFieldType = type;
  }

  /**
   * <p>Setter for the field <code>valueClass</code>.</p>
   *
   * @param valueClass a {@link java.lang.String} object.
   */
  public void setValueClass(String valueClass) {
    this.valueClass = valueClass;
  }

  /**
   * <p>Getter for the field <code>valueClass</code>.</p>
   *
   * @return a {@link java.lang.String} object.
   */
  public String getValueClass() {
    return this.valueClass;
  }

  /**
   * <p>newInstance.</p>
   *
   * @param rawValue a {@link java.lang.Object} object.
   * @return a {@link com.caldalix.kmaster.formatting.engine.runtimeobject.RuntimeObject} object.
   */
  public RuntimeObject newInstance(Object rawValue) {
  	RuntimeObject obj = newInstance();
    obj.setValue(makeValue(rawValue));
    return obj;
  }

  /**
   * <p>makeValue.</p>
   *
   * @param rawValue a {@link java.lang.Object} object.
   * @return a {@link java.lang.Object} object.
   */
  public Object makeValue(Object rawValue) {
    // Translate the value according to the value class
    if (rawValue == null)
      return null;
    // Handle the case of number we want to create
    if (rawValue instanceof Number || rawValue instanceof Boolean)
      rawValue = rawValue.toString();
    // If this is an numeric field
    if (this.valueClass.equals("java.lang.Number")) {
      // Numbers and booleans were turned into text above, so the branches from here parse a
      // String; non-numeric text throws NumberFormatException.
      return new Double((String) rawValue);
      // If this is as string 
    } else if (this.valueClass.equals("java.lang.String")) {
      // Numeric input comes back as its toString text, e.g. a Double 5 as "5.0".
      return rawValue;
      // If this is as date
    } else if (this.valueClass.equals("java.util.Date")) {
      if( rawValue instanceof String )
      {
        // Non-lenient, so 31/02/20 is rejected. Two-digit years fall into the SimpleDateFormat
        // window around the current date; longer years are taken literally and never shifted.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yy");
        dateFormatter.setLenient(false);
        try {
          Date date=dateFormatter.parse((String)rawValue);
          //Workaround for Y2K problem - if the year is < 1980 add 100 to the year.
          Date firstOfJanuar = null;
          SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd");
          try {
             // Cut-off parsed with the same two-digit rule. An earlier date given with a two-digit
             // year gets 100 years added; 01/01/1950 stays as it is.
             firstOfJanuar = sdf.parse("80/01/01");
          } catch (ParseException e) 
          {
             throw new FormatException("Can't format 1/1/1980 date", e);
          }
          String yearText = ((String)rawValue).substring(((String)rawValue).lastIndexOf('/') + 1);
          if( date.compareTo(firstOfJanuar) < 0 && yearText.trim().length() <= 2 )
          {
             GregorianCalendar c = (GregorianCalendar)Calendar.getInstance();
             c.setTime(date);
             c.set(Calendar.YEAR, c.get(Calendar.YEAR) + 100);
             date = c.getTime();
          }
          return date;
        } catch (ParseException e) {
          String message = "The date value is in wrong format: " + rawValue + ". " +
				  "The format should be dd/MM/yyyy\"";
				throw new RuntimeException(message, e);        
        }
      } 
      
      else if (rawValue instanceof Date) 
        return rawValue; 
      else {
        return new Date(((Long)rawValue).longValue());
      } 
        
      // If this is as boolean	
    } else if (this.valueClass.equals("java.lang.Boolean")) {
      // True only for "true" in any letter case; other text, including "1", gives false.
      return new Boolean((String) rawValue);
      // If this is as double
    } else if (this.valueClass.equals("java.lang.Double")) {
      return new Double((String) rawValue);
      // If this is as long
    } else if (this.valueClass.equals("java.lang.Long")) {
      // Text with a fraction, such as "5.0" from a Double input, throws NumberFormatException.
      return new Long((String) rawValue);
    }
    // Reached for any value class not listed above.
    throw new RuntimeException("Make value not implemented for plugin class name " + this.valueClass);
  }

}

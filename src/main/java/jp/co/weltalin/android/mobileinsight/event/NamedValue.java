/*
 * Holds a JSON key together with a typed value, so each event field carries its own key. Events
 * set the key once at construction and later replace only the value. With the no-argument
 * constructor, the name stays Constants.DEFAULT_VALUE and the value stays null.
 */
package jp.co.weltalin.android.mobileinsight.event;

import jp.co.weltalin.android.mobileinsight.util.Constants;

public class NamedValue<T> {
    private String name = Constants.DEFAULT_VALUE;
    private T value = null;

    public NamedValue() {}

    public NamedValue(String name, T value)
    {
        this.setNameAndValue(name, value);
    }

    public void setNameAndValue(String name, T value)
    {
        this.name = name;
        this.value = value;
    }

    public void setValue(T value){this.value = value;}

    //getters
    public String getName(){return this.name;}
    public T getValue(){return  this.value;}
}

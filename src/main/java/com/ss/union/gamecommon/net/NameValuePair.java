package com.ss.union.gamecommon.net;

import com.ss.union.gamecommon.util.DimenUtils;

import java.io.Serializable;

/**
 * A simple class encapsulating an attribute/value pair.
 */
public class NameValuePair implements NameValue, Serializable, Cloneable {

  /**
   * Serial version UID.
   */
  private static final long serialVersionUID = -6437800749411518984L;

  /**
   * Name.
   */
  private final String name;

  /**
   * Value.
   */
  private final String value;

  /**
   * Default Constructor taking a name and a value. The value may be null.
   *
   * @param name The name.
   * @param value The value.
   */
  public NameValuePair(final String name, final String value) {
    super();
    if (name == null) {
      throw new IllegalArgumentException("Name may not be null");
    }
    this.name = name;
    this.value = value;
  }

  /**
   * Returns the name.
   *
   * @return String name The name
   */
  @Override
  public String getName() {
    return this.name;
  }

  /**
   * Returns the value.
   *
   * @return String value The current value.
   */
  @Override
  public String getValue() {
    return this.value;
  }

  /**
   * Get a string representation of this pair.
   *
   * @return A string representation.
   */
  @Override
  public String toString() {
    return this.value == null ? this.name : this.name + "=" + this.value;
  }

  @Override
  public boolean equals(final Object object) {
    boolean result = false;
    if (object != null) {
      if (this == object) {
        return true;
      }
      if (object instanceof NameValuePair) {
        final NameValuePair that = (NameValuePair) object;
        result = this.name.equals(that.name)
            && ((this.value == that.value)
            || (this.value != null)
            && this.value.equals(that.value));
      }
    }
    return result;
  }

  /**
   * Get the hash code.
   *
   * @return The hash code.
   */
  @Override
  public int hashCode() {
    int hash = 17;
    hash = DimenUtils.hash(hash, this.name);
    hash = DimenUtils.hash(hash, this.value);
    return hash;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}

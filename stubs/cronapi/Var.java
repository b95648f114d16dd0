// Stand-in for the platform's API: only what this library calls.
package cronapi;

import java.io.Serializable;

/** A value passed between blocks. */
public class Var implements Serializable {
  public static final Var VAR_NULL = new Var(null);

  private final Object object;

  private Var(Object object) {
    this.object = object;
  }

  /** A Var comes back as it is; null gives VAR_NULL. */
  public static Var valueOf(Object object) {
    if (object instanceof Var) return (Var) object;
    return object == null ? VAR_NULL : new Var(object);
  }

  public String getObjectAsString() {
    return object == null ? null : object.toString();
  }
}

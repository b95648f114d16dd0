// Stand-in for the platform's API: only what this library calls.
package cronapi.util;

import cronapi.Var;

public class Operations {
  /** A system parameter, read from the Java system properties; VAR_NULL where it is not set. */
  public static Var getSystemParameter(Var name) {
    return Var.valueOf(System.getProperty(name.getObjectAsString()));
  }
}

// Stand-in for the platform's API: only what this library calls.
package cronapi;

import java.util.UUID;

public class AppConfig {
  private static final String GUID = UUID.randomUUID().toString();

  /** The application's guid, one value for the life of the process. */
  public static String guid() {
    return GUID;
  }
}

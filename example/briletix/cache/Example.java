package briletix.cache;

import cronapi.Var;

/**
 * Does the platform's part from the command line:
 * put namespace key value [seconds], or get namespace key default.
 */
public class Example {
  public static void main(String[] args) throws Exception {
    HazelcastContext context = BriletixHazelCast.configure(args[1], "");
    if ("put".equals(args[0])) {
      Long expiration = args.length > 4 ? Long.valueOf(args[4]) : null;
      BriletixHazelCast.put(context, args[2], Var.valueOf(args[3]), expiration);
    } else {
      System.out.println(BriletixHazelCast.get(context, args[2], Var.valueOf(args[3])).getObjectAsString());
    }
    System.exit(0);
  }
}

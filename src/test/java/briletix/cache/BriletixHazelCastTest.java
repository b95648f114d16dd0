/*
 * Exercises the cache against real Hazelcast members started in this JVM. It covers puts with and
 * without an expiry in seconds, host and namespace selection from system properties, and a context
 * recovering after its cluster stops and restarts. Each test starts members through startMember,
 * and stopMembers shuts all of them down afterwards.
 */
package briletix.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;

import cronapi.AppConfig;
import cronapi.Var;

import org.junit.After;
import org.junit.Test;

public class BriletixHazelCastTest {

  private static String startMember() {
    HazelcastInstance member = Hazelcast.newHazelcastInstance();
    // Clients are pointed at the member's actual port, which can vary from one member to the next.
    return "127.0.0.1:" + member.getCluster().getLocalMember().getAddress().getPort();
  }

  private static String get(HazelcastContext context, String key) throws Exception {
    return BriletixHazelCast.get(context, key, Var.valueOf("default")).getObjectAsString();
  }

  @After
  public void stopMembers() {
    Hazelcast.shutdownAll();
  }

  @Test
  public void putThenGetUntilExpiry() throws Exception {
    HazelcastContext context = BriletixHazelCast.configure("jobs", startMember());
    BriletixHazelCast.put(context, "kept", Var.valueOf("one"), null);
    BriletixHazelCast.put(context, "brief", Var.valueOf("two"), 1L);
    assertEquals("one", get(context, "kept"));
    assertEquals("two", get(context, "brief"));
    assertEquals("default", get(context, "missing"));
    // 2.5 seconds gives a clear margin past the one-second expiry of "brief".
    Thread.sleep(2500);
    assertEquals("default", get(context, "brief"));
    assertEquals("one", get(context, "kept"));
  }

  @Test
  public void hostAndNamespaceRules() {
    String port = startMember().split(":")[1];
    System.setProperty("cache.server", "localhost:" + port);
    // For namespace "rules" the test expects cache.rules.server to win over cache.server.
    System.setProperty("cache.rules.server", "127.0.0.1:" + port);
    HazelcastContext context = BriletixHazelCast.configure("rules", "");
    assertEquals("127.0.0.1:" + port, context.host);
    // Configuring the same namespace again returns the cached context and ignores the new host.
    assertSame(context, BriletixHazelCast.configure("rules", "localhost:1"));
    // A blank host falls back to cache.server.
    assertEquals("localhost:" + port, BriletixHazelCast.configure("fallback", " ").host);
    assertEquals(AppConfig.guid(), BriletixHazelCast.configure("", null).namespace);
  }

  @Test(timeout = 60000)
  public void workAgainAfterClusterComesBack() throws Exception {
    String address = startMember();
    HazelcastContext context = BriletixHazelCast.configure("return", address);
    BriletixHazelCast.put(context, "key", Var.valueOf("before"), null);
    Hazelcast.shutdownAll();
    // Waits up to 10 seconds (100 × 100 ms) for the context to notice the loss.
    for (int i = 0; i < 100 && context.connected; i++) Thread.sleep(100);
    // While disconnected, get yields VAR_NULL rather than the default.
    assertSame(Var.VAR_NULL, BriletixHazelCast.get(context, "key", Var.valueOf("default")));
    assertEquals(address, startMember());
    for (int i = 0; i < 100 && !context.connected; i++) Thread.sleep(100);
    BriletixHazelCast.put(context, "key", Var.valueOf("after"), null);
    assertEquals("after", get(context, "key"));
    context.client.shutdown();
    assertFalse(context.client.getLifecycleService().isRunning());
    Hazelcast.shutdownAll();
    // The context is configured before any member runs, then must connect once one starts.
    HazelcastContext late = BriletixHazelCast.configure("late", address);
    startMember();
    for (int i = 0; i < 100 && !late.connected; i++) Thread.sleep(100);
    // The restarted member holds no data, so the default comes back.
    assertEquals("default", get(late, "key"));
  }
}

/*
 * Keeps one Hazelcast client context per namespace in a shared concurrent map, and reads and
 * writes values in a distributed map named after that namespace. configure must be called first:
 * it resolves the host, registers the context, then connects, or falls back to a background retry
 * loop. A lifecycle listener keeps the connected flag current and starts reconnecting when a
 * disconnected client shuts down. put and get check that flag and do nothing, or return null,
 * while it is false.
 */
package briletix.cache;

import com.hazelcast.client.HazelcastClient;
import com.hazelcast.client.config.ClientConfig;
import com.hazelcast.core.LifecycleEvent.LifecycleState;
import com.hazelcast.map.IMap;

import cronapi.AppConfig;
import cronapi.CronapiMetaData;
import cronapi.ParamMetaData;
import cronapi.Var;
import cronapi.util.Operations;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Cache fetures com memória */
@CronapiMetaData(categoryName = "Hazelcast", categoryTags = {"Hazelcast", "Cache", "Memory Cache"})
public class BriletixHazelCast {

  private static final Logger log = LoggerFactory.getLogger(BriletixHazelCast.class);

  // Shared by all callers so that each namespace maps to one context and one client.
  private static Map<String, HazelcastContext> CACHE = new ConcurrentHashMap<>();

  // The flag is set only after the client exists and the listener is attached; if
  // newHazelcastClient throws, the flag stays false.
  private static void connect(HazelcastContext context) {
    context.client = HazelcastClient.newHazelcastClient(context.clientConfig);
    context.client.getLifecycleService().addLifecycleListener(context.lifecycleListener);
    context.connected = true;
  }

  // Runs on its own thread and retries every 3 seconds until connect succeeds; an interrupt ends
  // the loop unconnected, and any other exception leads to another try.
  private static void reconnect(HazelcastContext context) {
    context.connected = false;
    while (!context.connected) {
      try {
        Thread.sleep(3000);
        connect(context);
      } catch (InterruptedException e) {
        break;
      } catch (Exception e) {
        // connection failed, try again
      }
    }
  }

  @CronapiMetaData()
  public static HazelcastContext configure(
                            String namespace, 
                            @ParamMetaData(blockType="cloudservices:service:type=hazelcast")
                            String host) {
    if (StringUtils.isEmpty(namespace))
      namespace = AppConfig.guid();

    HazelcastContext cachedContext = CACHE.get(namespace);
    if (cachedContext != null) return cachedContext;

    // Host lookup order is the argument, then cache.<namespace>.server, then cache.server; for
    // namespace sessions, cache.sessions.server is read first.
    if (StringUtils.isBlank(host)) {
      host = Operations.getSystemParameter(Var.valueOf("cache." + namespace + ".server")).getObjectAsString();
      if (StringUtils.isBlank(host))
        host = Operations.getSystemParameter(Var.valueOf("cache.server")).getObjectAsString();
    }

    HazelcastContext context = new HazelcastContext();
    context.namespace = namespace;
    context.host = host;

    // A disconnect marks the context unavailable and a reconnect of the same client available
    // again; a shutdown after a disconnect means the client gave up, and reconnecting starts.
    context.lifecycleListener = lifecycleEvent -> {
      if (lifecycleEvent.getState() == LifecycleState.CLIENT_DISCONNECTED) {
        context.connected = false; 
      } else if (lifecycleEvent.getState() == LifecycleState.CLIENT_CONNECTED) {
        context.connected = true;
      } else if (lifecycleEvent.getState() == LifecycleState.SHUTTING_DOWN && !context.connected) {
        new Thread(() -> reconnect(context)).start();
      }
    };

    context.clientConfig = new ClientConfig();
    context.clientConfig.getNetworkConfig().addAddress(host);
    // A client without the cluster gives up after 20 seconds instead of waiting forever.
    context.clientConfig.getConnectionStrategyConfig().getConnectionRetryConfig().setClusterConnectTimeoutMillis(20000);

    // When two callers configure the same namespace at once, the later one returns the stored
    // context and never connects its own.
    cachedContext = CACHE.putIfAbsent(namespace, context);
    if (cachedContext != null) return cachedContext;

    // A failed first connect does not fail configure: the context is returned disconnected while a
    // background thread retries.
    try { 
      connect(context); 
    } catch (Exception e) {
      new Thread(() -> {
        reconnect(context);
      }).start();
    }

    return context;
  }

  @CronapiMetaData()
  public static void put(HazelcastContext context, String key, Var value, @ParamMetaData(type = CronapiMetaData.ObjectType.LONG) Long expiration) throws Exception {
    // Writes are dropped without error while disconnected.
    if (!context.connected || context.client == null) return;
    IMap<String, Var> map = context.client.getMap(context.namespace);
    // A null expiration becomes a TTL of 0 seconds, which Hazelcast treats as no expiry.
    map.put(key, Var.valueOf(value), expiration == null ? 0 : expiration, TimeUnit.SECONDS);
  }

  @CronapiMetaData()
  public static Var get(HazelcastContext context, String key, Var defaultValue) throws Exception {
    // While disconnected this returns VAR_NULL, not defaultValue.
    if (!context.connected || context.client == null) return Var.VAR_NULL;
    IMap<String, Var> map = context.client.getMap(context.namespace);
    // defaultValue is used only when the key is absent from the namespace's map.
    return Var.valueOf(map.getOrDefault(key, defaultValue));
  }

}

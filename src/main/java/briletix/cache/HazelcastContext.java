/*
 * Holds one namespace's client, its config and listener, and a connected flag read and written
 * across threads.
 */
package briletix.cache;

import com.hazelcast.client.config.ClientConfig;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.LifecycleListener;

public class HazelcastContext {
  String host;
  String namespace;
  ClientConfig clientConfig;
  LifecycleListener lifecycleListener;
  HazelcastInstance client;
  volatile Boolean connected = false;
}

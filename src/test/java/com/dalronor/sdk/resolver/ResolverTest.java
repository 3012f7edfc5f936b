/*
 * Drives Resolver lookups of scan events against a local StubServer and collects each outcome
 * through a listener. resolve builds an entry event for a beacon, starts its resolution and waits
 * for a BeaconEvent or a Throwable on the results queue. The tests tell a server answer from a
 * cached one by changing the API token that the server checks.
 */
package com.dalronor.sdk.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalronor.sdk.action.UriMessageAction;
import com.dalronor.sdk.cluster.BeaconId;
import com.dalronor.sdk.scanner.ScanEvent;
import com.dalronor.sdk.scanner.ScanEventType;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/**
 * Lookups against the resolver of the server stand-in, which knows the sample beacons and their key.
 */
@RunWith(RobolectricTestRunner.class)
public class ResolverTest {
	static final UUID REGION = UUID.fromString("f7826da6-4fa2-4e98-8024-bc5b71e0893e");

	/**
	 * Shared by the listener thread and the test: a failure lands as its Throwable, a success as
	 * its BeaconEvent.
	 */
	private final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
	private Resolver resolver;

	@Before
	public void startResolver() {
		ResolverConfiguration configuration = new ResolverConfiguration();
		configuration.setApplication(RuntimeEnvironment.getApplication());
		configuration.setApiToken("expo2036-beacons-key");
		configuration.setBaseUrl(StubServer.start().url("/resolver"));
		// getInstance hands back the stored instance, so that instance is dropped first to make
		// the resolver use this test's configuration.
		Resolver.instance = null;
		resolver = Resolver.getInstance(configuration);
		resolver.addResolverListener(new ResolverListener() {
			public void onResolutionFailed(Resolution resolution, Throwable failure) {
				results.add(failure);
			}
			public void onResolutionFinished(Resolution resolution, BeaconEvent event) {
				results.add(event);
			}
		});
	}

	@After
	public void stopResolver() {
		// Interrupts the resolver's queue thread and drops the instance, so the next test gets a
		// new one.
		resolver.queueHandler.interrupt();
		Resolver.instance = null;
	}

	private Object resolve(int major, int minor) throws InterruptedException {
		ResolutionConfiguration configuration = new ResolutionConfiguration();
		long now = System.currentTimeMillis();
		configuration.setScanEvent(new ScanEvent(new BeaconId(REGION, major, minor), now, now, ScanEventType.ENTRY.getMask(), -60, null) {
		});
		resolver.startResolution(resolver.createResolution(configuration));
		// Waits at most 5 s; on a timeout null comes back, and the caller's cast or instanceof
		// check then fails.
		return results.poll(5, TimeUnit.SECONDS);
	}

	@Test
	public void aKnownBeaconIsResolvedOnceAndThenServedFromTheCache() throws Exception {
		BeaconEvent resolved = (BeaconEvent) resolve(1, 1);
		UriMessageAction message = (UriMessageAction) resolved.getAction();
		assertEquals("Welcome to Hall 1", message.getTitle());
		assertEquals("meglink://booths/collection", message.getUri());

		// the server would refuse this key now: the answer comes from the cache, once the lookup
		// thread has stored it there
		for (int i = 0; i < 100 && resolver.cache.get(resolved.hashCode()) == null; i++) {
			Thread.sleep(20);
		}
		resolver.configuration.setApiToken("wrong-key");
		assertEquals("Welcome to Hall 1", ((UriMessageAction) ((BeaconEvent) resolve(1, 1)).getAction()).getTitle());
		resolver.clearCache();
		// With the cache empty, the wrong token reaches the server and is refused.
		assertTrue(resolve(1, 1) instanceof Throwable);
	}

	@Test
	public void anUnknownBeaconOrAWrongKeyIsRefused() throws Exception {
		// Beacon 9/9 is refused even with the right token, then 1/2 with a wrong one.
		assertTrue(resolve(9, 9) instanceof Throwable);
		resolver.configuration.setApiToken("wrong-key");
		assertTrue(resolve(1, 2) instanceof Throwable);
	}
}

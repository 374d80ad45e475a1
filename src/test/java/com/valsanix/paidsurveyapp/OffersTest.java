package com.valsanix.paidsurveyapp;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The offer list and details against a small server on this machine, which the hosts file that
 * the test run is given points the offer hosts at.
 */
public class OffersTest extends AppTestCase {

	private static final String FEED = "www.panelrewards.example/m_paidsurveys_jason.php?country=US";
	private static final String OFFERS = "{\"posts\":["
			+ "{\"id\":\"7\",\"title\":\"Panel A\",\"image\":\"http://www.panelrewards.example/a.png\",\"url\":\"http://www.panelrewards.example/join/7\"},"
			+ "{\"id\":\"8\",\"title\":\"Panel B\",\"image\":\"http://www.panelrewards.example/b.png\",\"url\":\"http://www.panelrewards.example/join/8\"}]}";

	private final Map<String, String> answers = new ConcurrentHashMap<String, String>();
	private final List<String> asked = new CopyOnWriteArrayList<String>();
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			String address = exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI();
			asked.add(address);
			byte[] body = answers.getOrDefault(address, "").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(answers.containsKey(address) ? 200 : 404, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Answers one request on a bare socket in place of the server, keeping the connection open,
	 * then runs the screen and returns what the app sends next: -1 once it has closed the connection.
	 */
	private int readAfterAnswer(String body, Callable<Activity> screen) throws Exception {
		server.stop(0);
		ExecutorService thread = Executors.newSingleThreadExecutor();
		try (ServerSocket raw = new ServerSocket(80, 1, InetAddress.getByName("127.0.0.1"))) {
			Future<Integer> next = thread.submit(() -> {
				try (Socket socket = raw.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
					for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
					}
					OutputStream out = socket.getOutputStream();
					out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length() + "\r\n\r\n" + body).getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
					socket.setSoTimeout(5000);
					return in.read();
				}
			});
			screen.call();
			return next.get();
		} finally {
			thread.shutdownNow();
		}
	}

	@Test
	public void feedAndDescriptionConnectionsCloseOnceRead() throws Exception {
		setCountry("US");
		assertEquals(-1, readAfterAnswer("{\"posts\":[]}", () -> follow(tap(open(PaidSurveys.class), 0))));
		assertEquals(-1, readAfterAnswer("{\"posts\":[{\"desc\":\"Earn points.\"}]}", () -> openDetails("Top Picks")));
	}

	private Activity openPaidSurveysList() throws Exception {
		setCountry("US");
		answers.put(FEED, OFFERS);
		return follow(tap(open(PaidSurveys.class), 0));
	}

	@Test
	public void offerListShowsFeedOfStoredCountry() throws Exception {
		GridView grid = (GridView) openPaidSurveysList().findViewById(R.id.gridview);
		assertTrue(asked.contains(FEED));
		assertEquals(2, grid.getAdapter().getCount());
		View tile = grid.getAdapter().getView(1, null, grid);
		assertEquals("Panel B", ((TextView) tile.findViewById(R.id.text)).getText().toString());

		Intent details = tap((Activity) grid.getContext(), 1);
		assertEquals(SurveyDetailActivity.class.getName(), details.getComponent().getClassName());
		assertArrayEquals(new String[] { "7", "8" }, details.getStringArrayExtra(Constants.Extra.IDS));
		assertArrayEquals(new String[] { "Panel A", "Panel B" }, details.getStringArrayExtra(Constants.Extra.TITLE));
		assertEquals(1, details.getIntExtra(Constants.Extra.IMAGE_POSITION, -1));
		assertEquals("Survey Panels", details.getStringExtra(Constants.Extra.PAGETITLE));
	}

	@Test
	public void malformedFeedLeavesGridEmpty() throws Exception {
		setCountry("DE");
		answers.put("www.panelrewards.example/m_new_jason.php?country=DE", "{\"posts\":[{\"id\":");
		Activity list = follow(tap(open(PaidSurveys.class), 2));
		assertEquals(0, ((GridView) list.findViewById(R.id.gridview)).getAdapter().getCount());
	}

	@Test
	public void detailsShowDescriptionAndJoinNowOpensOffer() throws Exception {
		Activity list = openPaidSurveysList();
		answers.put("www.panelrewards.example/m_paidsurveys_desc_jason.php?id=8", "{\"posts\":[{\"desc\":\"Earn points.\"}]}");
		Activity details = follow(tap(list, 1));
		assertEquals("Panel B", ((TextView) details.findViewById(R.id.title)).getText().toString());
		assertEquals("Earn points.", ((TextView) details.findViewById(R.id.description)).getText().toString());

		details.findViewById(R.id.btnJoinNow).performClick();
		assertEquals("http://www.panelrewards.example/join/8", shownPage(follow(next(details))));
	}

	private Activity openDetails(String pageTitle) throws Exception {
		Intent intent = new Intent()
				.putExtra(Constants.Extra.IMAGES, new String[] { "" })
				.putExtra(Constants.Extra.TITLE, new String[] { "Offer" })
				.putExtra(Constants.Extra.IDS, new String[] { "5" })
				.putExtra(Constants.Extra.URLS, new String[] { "http://www.panelrewards.example/join/5" })
				.putExtra(Constants.Extra.PAGETITLE, pageTitle);
		return launch(SurveyDetailActivity.class, intent).get();
	}

	@Test
	public void pageTitlePicksDescriptionEndpoint() throws Exception {
		String[][] cases = { { "Free Stuff", "www.giveaways.panelrewards.example/m_freestuff_desc_jason.php?id=5" },
				{ "Free Offers", "www.giveaways.panelrewards.example/m_freestuff_desc_jason.php?id=5" },
				{ "Popular Freebies", "www.giveaways.panelrewards.example/m_freestuff_desc_jason.php?id=5" },
				{ "Currently Open Surveys", "www.panelrewards.example/m_currentlyopensurveys_desc_jason.php?id=5" },
				{ "Paid Email", "www.panelrewards.example/m_paidsurveys_desc_jason.php?id=5" } };
		for (String[] c : cases) {
			asked.clear();
			openDetails(c[0]);
			assertEquals(c[0], List.of(c[1]), asked);
		}
	}

	@Test
	public void nullDescriptionShowsEmpty() throws Exception {
		answers.put("www.panelrewards.example/m_paidsurveys_desc_jason.php?id=5", "{\"posts\":[{\"desc\":\"null\"}]}");
		Activity details = openDetails("Top Picks");
		assertEquals("", ((TextView) details.findViewById(R.id.description)).getText().toString());
	}

	@Test
	public void browserSwitchOpensOfferOutside() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("browse_checkbox", true).commit();
		Activity details = openDetails("Top Picks");
		details.findViewById(R.id.btnJoinNow).performClick();
		Intent outside = next(details);
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("http://www.panelrewards.example/join/5", outside.getDataString());
	}
}

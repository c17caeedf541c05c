/*
 * Stand-in for the app's backend, the "tc/app" HTTP API that HttpConfig names and that cannot be
 * had here: a small server on 127.0.0.1 (nanohttpd) that serves every path of HttpConfig under
 * http://127.0.0.1:PORT/tc/app/ and does the work on its own state, in memory (Api). It answers
 * {"status":1|0,"msg":"...","data":...}. Parameters come in the URL (POST and GET) or a form body
 * (POST), upload fields and files in a multipart body; uploaded files are kept and served back under files/.
 * Its data (parameter lists, price table, notices, help, newest version, coupons) is in
 * stubs/resources/stubdata/. Every time it sends (add_time, go_time, ...) is epoch milliseconds as a
 * string of digits; go_time arrives as "yyyy-MM-dd HH:mm".
 *
 * Order status model (order.status):
 *   1 waiting: new, pushed to the drivers online when it is placed; drivers take it at its freight
 *     or offer an own price (common/editPrice); the owner may cancel it (user/cancelOrder)
 *   2 driver chosen (委托, stage "wait" 待装货): common/changeStatus value 1 by the owner; that
 *     driver's entry in user/queryDriver gets status "1", the others "0"; an offered price
 *     becomes the freight
 *   3 loaded / in transit (stage "truck"), 4 arrived (stage "arrive"), 5 delivered = completed
 *     (stage "parcel"): common/changeStatus value 3, 4, 5 by the chosen driver, each only from
 *     value - 1
 *   0 cancelled by the owner
 *   7 expired: active_time hours passed after go_time with status 1 (checked when orders are read)
 *   driver/driverCancelOrder: the chosen driver gives the order up (back to 1, driver unchosen) or
 *     a driver withdraws his offer; the owner is told in news.
 *   common/getOrders flag: 0 in progress (1..4), 1 completed (5), 2 cancelled or expired (0, 7).
 *   pay_status: 0 unpaid, 1 paid (user/doWeiXinRequest, then WeChat's notification
 *   user/paySuccess credits the chosen driver's balance with the freight).
 *   appraise_status: 0 none, else the appraise_type given (common/appraise, on a completed order).
 */
package com.brimetec.tchd.stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import com.alibaba.fastjson.JSONObject;

import fi.iki.elonen.NanoHTTPD;

public class StubServer {
	static final String PREFIX = "/tc/app/";
	static final String FILES = "files/";
	static final String DOWNLOAD = "download/tchd.apk";
	private static Http server;
	private static String url;

	/** Starts the server once on a free port and points the app's setting (tchd.server) at it. */
	public static synchronized String start() {
		if (server == null) {
			try {
				server = launch(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return url;
	}

	/** Runs the server alone on port args[0] (default 8080) until the process is stopped. */
	public static void main(String[] args) throws Exception {
		synchronized (StubServer.class) {
			server = launch(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		}
		System.out.println("tc/app server replacement at " + url);
		Thread.currentThread().join();
	}

	private static Http launch(int port) throws IOException {
		Http s = new Http(port);
		s.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
		url = "http://127.0.0.1:" + s.getListeningPort() + PREFIX;
		System.setProperty("tchd.server", url);
		return s;
	}

	/** The HTTP side: hands each request to Api, keeps uploaded files and serves them back. */
	private static class Http extends NanoHTTPD {
		private final Api api = new Api();
		private final File fileDir;

		Http(int port) throws IOException {
			super("127.0.0.1", port);
			fileDir = Files.createTempDirectory("tchd-stub").toFile();
			fileDir.deleteOnExit();
		}

		@Override
		public Response serve(IHTTPSession session) {
			Map<String, String> uploads = new HashMap<String, String>();
			try {
				if (session.getMethod() == Method.POST || session.getMethod() == Method.PUT) {
					session.parseBody(uploads);
				}
			} catch (Exception e) {
				return answer(Response.Status.BAD_REQUEST, Api.fail("请求格式错误"));
			}
			String uri = session.getUri();
			int at = uri.indexOf(PREFIX);
			String path = at < 0 ? "" : uri.substring(at + PREFIX.length());
			String base = "http://" + session.getHeaders().get("host") + PREFIX;
			try {
				if (path.startsWith(FILES)) {
					File file = new File(fileDir, new File(path.substring(FILES.length())).getName());
					if (file.isFile()) {
						return newFixedLengthResponse(Response.Status.OK, "image/jpeg", new FileInputStream(file), file.length());
					}
				} else if (path.equals(DOWNLOAD)) {
					return newFixedLengthResponse(Response.Status.OK, "application/vnd.android.package-archive",
							"tchd " + api.newestVersionName() + "\n");
				} else {
					Map<String, String> params = new HashMap<String, String>();
					for (Map.Entry<String, List<String>> e : session.getParameters().entrySet()) {
						params.put(e.getKey(), e.getValue().isEmpty() ? "" : e.getValue().get(0));
					}
					// nanohttpd names the n-th file part (from 0) of a request name + n, the first one name
					TreeMap<Integer, String[]> files = new TreeMap<Integer, String[]>();
					for (Map.Entry<String, String> e : uploads.entrySet()) {
						if (!"postData".equals(e.getKey()) && new File(e.getValue()).isFile()) {
							String name = e.getKey().replaceAll("\\d+$", "");
							String index = e.getKey().substring(name.length());
							String kept = UUID.randomUUID() + ".jpg";
							Files.copy(new File(e.getValue()).toPath(), new File(fileDir, kept).toPath());
							new File(fileDir, kept).deleteOnExit();
							files.put(index.isEmpty() ? 0 : Integer.parseInt(index), new String[] { name, base + FILES + kept });
						}
					}
					JSONObject answer = api.handle(path, params, new ArrayList<String[]>(files.values()), base);
					if (answer != null) {
						return answer(Response.Status.OK, answer);
					}
				}
			} catch (IOException e) {
				return answer(Response.Status.INTERNAL_ERROR, Api.fail(e.toString()));
			}
			return answer(Response.Status.NOT_FOUND, Api.fail("接口不存在"));
		}

		private static Response answer(Response.Status status, JSONObject json) {
			return newFixedLengthResponse(status, "application/json; charset=UTF-8", json.toJSONString());
		}
	}

	static String read(String name) {
		try {
			return new String(StubServer.class.getResourceAsStream("/stubdata/" + name).readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}

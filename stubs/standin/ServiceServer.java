// Stand-in for the app's service: a small local HTTP server (the JDK's) on 127.0.0.1 only, keeping each user's data
// in memory. The user store and note store answer thrift's binary protocol at /edam/*; the REST paths answer JSON in
// the shapes that the app's beans read. Start: ServiceServer.main (--port N), or start(0) in a test (a free port).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class ServiceServer {

    private final HttpServer server;
    /** Handlers by path prefix; the longest prefix that a request's path starts with takes it. */
    private final TreeMap<String, HttpHandler> routes = new TreeMap<>();
    public final Accounts accounts = new Accounts();
    /** The parts of this server that other parts call, one of each type (the note store's data, the discovery feed, ...). */
    private final Map<Class<?>, Object> parts = new ConcurrentHashMap<>();

    private ServiceServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::dispatch);
        UserStoreService.register(this);
        NoteStoreService.register(this);
        CollectorService.register(this);
        OtherServices.register(this);
        MessageSocket.register(this);
    }

    public static ServiceServer start(int port) throws IOException {
        ServiceServer s = new ServiceServer(port);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        MessageSocket socket = (MessageSocket) parts.get(MessageSocket.class);
        if (socket != null) socket.close();
    }

    /** The base URL, such as http://127.0.0.1:8080, that the app's custom-service setting takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** This server's part of {@code type}, made by {@code make} on first use. */
    <T> T part(Class<T> type, Function<ServiceServer, T> make) {
        return type.cast(parts.computeIfAbsent(type, t -> make.apply(this)));
    }

    public void route(String pathPrefix, HttpHandler handler) {
        routes.put(pathPrefix, handler);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            for (Map.Entry<String, HttpHandler> e = routes.floorEntry(path); e != null; e = routes.lowerEntry(e.getKey())) {
                if (path.startsWith(e.getKey())) {
                    e.getValue().handle(exchange);
                    return;
                }
            }
            Http.send(exchange, 404, "text/plain", ("no such path: " + path).getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            Http.send(exchange, 500, "text/plain", String.valueOf(e).getBytes());
        } finally {
            exchange.close();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = 8080;
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
        }
        ServiceServer s = start(port);
        System.out.println("Service stand-in listening on " + s.url());
    }
}

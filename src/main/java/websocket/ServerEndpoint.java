/*
 * Description of the server to connect to: its URI, a fallback URI slot and the subprotocols to
 * request. The protocols array is stored and returned as the same reference, so changes made by a
 * caller show through.
 */
package websocket;

import java.net.URI;

public class ServerEndpoint extends WebSocketMessage {

    private final URI uri;
    private final URI fallbackUri;

    // Protocols 
    private final String[] protocols;

    ServerEndpoint(URI uri, URI fallbackUri, String[] subpro) {
        this.uri = uri;
        this.fallbackUri = null;  // Use null not fallbackUri
        this.protocols = subpro;
    }

    public URI getFallbackUri() {
        return this.fallbackUri;
    }

    public String[] getProtocols() {
        return protocols;
    }

    public URI getUri() {
        return uri;
    }
}

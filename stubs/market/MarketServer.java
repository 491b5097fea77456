/*
 * Serves published JSON over TLS: the constructor loads the key store and builds the TLS context
 * before start, since the server answers once started, and stop(0) closes it without waiting on
 * open exchanges.
 */
package market;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the market server at androidquery.appspot.com: an HTTPS server on 127.0.0.1:443
 * that answers /api/market?app=&lt;package&gt; with the file &lt;package&gt;.json published in
 * its folder, and 404 for a package with none.
 */
public class MarketServer
{
    private final HttpsServer server;
    private final File folder;

    public MarketServer(File folder, File keyStore, char[] password) throws Exception
    {
        this.folder=folder;
        KeyStore keys=KeyStore.getInstance("PKCS12");
        try (FileInputStream in=new FileInputStream(keyStore))
        {
            keys.load(in, password);
        }
        KeyManagerFactory factory=KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext ssl=SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        server=HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/market", this::answer);
        server.start();
    }

    private void answer(HttpExchange exchange) throws IOException
    {
        String query=exchange.getRequestURI().getQuery();
        File published=query!=null && query.startsWith("app=") ? new File(folder, query.substring(4)+".json") : null;
        if(published==null || !published.isFile())
        {
            exchange.sendResponseHeaders(404, -1);
        }
        else
        {
            byte[] body=Files.readAllBytes(published.toPath());
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out=exchange.getResponseBody())
            {
                out.write(body);
            }
        }
        exchange.close();
    }

    public void stop()
    {
        server.stop(0);
    }
}

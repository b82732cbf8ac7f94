package cn.com.talvevo.cinas.authentication;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.ocsp.BasicOCSPRespGenerator;
import org.bouncycastle.ocsp.CertificateStatus;
import org.bouncycastle.ocsp.OCSPReq;
import org.bouncycastle.ocsp.OCSPRespGenerator;
import org.bouncycastle.ocsp.Req;
import org.bouncycastle.ocsp.RevokedStatus;

/**
 * The peers the jobs talk to, on loopback ports chosen at run time: an in-memory LDAP directory,
 * a file server for CRLs and an OCSP responder. Callers stop what they start.
 */
public final class Peers {

    /**
     * This extra bind identity is registered on every directory made by ldap(), so it can serve as
     * the principal for searches.
     */
    public static final String ADMIN_DN = "cn=admin";
    public static final String ADMIN_PASSWORD = "admin-secret";

    private Peers() {
    }

    /** An in-memory directory holding {@code base} and {@code ldif} entries, started on 127.0.0.1. */
    public static InMemoryDirectoryServer ldap(String base, String... ldif) throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(base);
        config.addAdditionalBindCredentials(ADMIN_DN, ADMIN_PASSWORD);
        // Port 0 lets the system choose a free port, and ldapUrl reads the actual port after
        // startListening.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("loopback",
                InetAddress.getByName("127.0.0.1"), 0, null));
        // With no schema, entries with any object classes and attributes are accepted, so the
        // entry strings need not follow a standard schema.
        config.setSchema(null);
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        server.add("dn: " + base, "objectClass: top", "objectClass: domain");
        for (String entry : ldif) {
            // Each entry is one string whose lines are separated by a newline, such as a dn line
            // followed by objectClass and attribute lines.
            server.add(entry.split("\n"));
        }
        server.startListening();
        return server;
    }

    public static String ldapUrl(InMemoryDirectoryServer server) {
        // No base DN is appended, so callers supply the base separately.
        return "ldap://127.0.0.1:" + server.getListenPort();
    }

    /** Serves each path of {@code files} with GET. */
    public static HttpServer files(Map<String, byte[]> files) throws IOException {
        HttpServer server = server();
        server.createContext("/", exchange -> {
            // Only the path is looked up, so query strings are ignored, and unknown paths get a
            // 404 with no body.
            byte[] body = files.get(exchange.getRequestURI().getPath());
            reply(exchange, body == null ? 404 : 200, body == null ? new byte[0] : body);
        });
        server.start();
        return server;
    }

    /**
     * An OCSP responder signing with the CA's key: "revoked" for the serials listed, "good" for
     * every other.
     */
    public static HttpServer ocsp(X509Certificate ca, PrivateKey key, BigInteger... revoked)
            throws IOException {
        // The responder signs through the BC provider, which must be registered before generate is
        // called with "BC".
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        List<BigInteger> revokedList = Arrays.asList(revoked);
        HttpServer server = server();
        server.createContext("/", exchange -> {
            try {
                OCSPReq request = new OCSPReq(exchange.getRequestBody().readAllBytes());
                BasicOCSPRespGenerator generator = new BasicOCSPRespGenerator(ca.getPublicKey());
                for (Req req : request.getRequestList()) {
                    // Each requested certificate ID gets its own status, and serials are compared
                    // with BigInteger.equals, so a listed serial of 5 matches a request for serial
                    // 5; revoked entries carry the current time and keyCompromise.
                    generator.addResponse(req.getCertID(),
                            revokedList.contains(req.getCertID().getSerialNumber())
                                    ? new RevokedStatus(new Date(), CRLReason.keyCompromise)
                                    : CertificateStatus.GOOD);
                }
                // The basic response is signed with SHA256withRSA using the given key, with the
                // responder identified by the CA public key given to the generator, and it is
                // wrapped in a successful OCSP response.
                byte[] body = new OCSPRespGenerator().generate(OCSPRespGenerator.SUCCESSFUL,
                        generator.generate("SHA256withRSA", key, null, new Date(), "BC"))
                        .getEncoded();
                exchange.getResponseHeaders().set("Content-Type", "application/ocsp-response");
                reply(exchange, 200, body);
            } catch (Exception e) {
                // Any failure, such as an undecodable request body, is answered with a 500 and no
                // body.
                reply(exchange, 500, new byte[0]);
            }
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** A loopback URL where nothing listens. */
    public static String deadUrl() throws IOException {
        // The socket binds a free port and is closed on return, so nothing listens on that port
        // when the URL is used.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    private static HttpServer server() throws IOException {
        // A backlog of 0 asks for the system default queue length.
        return HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        // A length of -1 tells HttpServer there is no body, whereas 0 would announce a chunked
        // body of unknown length.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

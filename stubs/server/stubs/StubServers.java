/*
 * Stand-in for the app's servers, run by Maven while the tests run (see pom.xml):
 *  - the web request center (RequestCenter) over HTTPS on port 443;
 *  - the two FTP servers ftp.example (tips, news, version) and ftp.tracker.example (GPX
 *    uploads), one Apache FtpServer on port 21 (explicit TLS, AUTH TLS) serving a working
 *    copy of stubs/ftp.
 * Usage: java stubs.StubServers <repo>/stubs <work dir holding stubs.p12>
 * Prints "stubs ready" and creates <work dir>/ready once everything listens; runs until killed.
 */
package stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServers {

    private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();

    public static void main(String[] args) throws Exception {
        Path stubs = Paths.get(args[0]).toAbsolutePath();
        Path work = Paths.get(args[1]).toAbsolutePath();
        Files.createDirectories(work);
        Path ready = work.resolve("ready");
        Files.deleteIfExists(ready);

        // a) the request center over HTTPS
        RequestCenter center = new RequestCenter(stubs.resolve("users.txt"));
        HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(work.resolve("stubs.p12"))));
        https.createContext("/requestcenter/", center);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();

        // b) FTP on a fresh copy of stubs/ftp, so uploads never touch the repository
        Path ftpHome = work.resolve("ftp");
        deleteTree(ftpHome);
        copyTree(stubs.resolve("ftp"), ftpHome);
        startFtp(ftpHome, work.resolve("stubs.p12"));

        // c) ready
        Files.createFile(ready);
        System.out.println("stubs ready");
        Thread.currentThread().join();
    }

    private static SSLContext sslContext(Path keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            ks.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    /** User FTP_USERNAME / FTP_PASSWORD, may write, home = ftpHome; passive ports on 127.0.0.1; TLS. */
    private static void startFtp(Path ftpHome, Path keystore) throws Exception {
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassivePorts("30000-30009");
        data.setPassiveAddress("127.0.0.1");
        data.setPassiveExternalAddress("127.0.0.1");
        ListenerFactory listener = new ListenerFactory();
        listener.setPort(21);
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(keystore.toFile());
        ssl.setKeystoreType("PKCS12");
        ssl.setKeystorePassword("changeit");
        listener.setSslConfiguration(ssl.createSslConfiguration());

        PropertiesUserManagerFactory usersFactory = new PropertiesUserManagerFactory();
        usersFactory.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager users = usersFactory.createUserManager();
        BaseUser user = new BaseUser();
        user.setName("FTP_USERNAME");
        user.setPassword("FTP_PASSWORD");
        user.setHomeDirectory(ftpHome.toString());
        user.setAuthorities(List.of(new WritePermission(),
                new ConcurrentLoginPermission(0, 0), new TransferRatePermission(0, 0)));
        users.save(user);

        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        factory.setUserManager(users);
        factory.createServer().start();
    }

    private static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Files.copy(p, to.resolve(from.relativize(p).toString()));
            }
        }
    }

    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> paths = Files.walk(dir)) {
            for (Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(p);
            }
        }
    }
}

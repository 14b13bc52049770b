/*
 * Runs SubmitServer in a child Java process for the tests. copyData makes a fresh data folder,
 * start launches this class's main there, connect waits for the registry stub, and stop ends the
 * process. main installs this class as the RMI socket factory before handing over, so server
 * sockets listen on the loopback address while outgoing sockets are plain.
 */
package ua.lorridor.dimalit.drjava;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMISocketFactory;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * Starts SubmitServer.main in its own java process, in a copy of data/ under target/,
 * with its RMI sockets listening on the loopback address only.
 */
public class TestServer extends RMISocketFactory
{
	// ---------- Launcher ----------

	public static void main(String[] args) throws IOException
	{
		RMISocketFactory.setSocketFactory(new TestServer());
		SubmitServer.main(args);
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException
	{
		return new Socket(host, port);
	}

	@Override
	public ServerSocket createServerSocket(int port) throws IOException
	{
		// Uses a backlog of 50 and binds to the loopback address only.
		return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	// ---------- Helpers ----------

	static File copyData(String name) throws IOException
	{
		Path from = Paths.get("data");
		// Each call gets a new folder under target, which must already exist, named from the given
		// prefix.
		Path to = Files.createTempDirectory(Paths.get("target"), name);
		try (Stream<Path> paths = Files.walk(from)) {
			// Files.walk lists a folder before its contents, so directories exist before files are
			// copied into them; paths containing student_ are left out, so no earlier submissions
			// are copied.
			for (Path p : (Iterable<Path>) paths.filter(p -> !p.toString().contains("student_"))::iterator) {
				// The data root relativizes to the empty path and resolves to the new folder
				// itself, which already exists, hence REPLACE_EXISTING.
				Files.copy(p, to.resolve(from.relativize(p)), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		return to.toFile();
	}

	static Process start(File dir) throws IOException
	{
		return new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
			"-Djava.rmi.server.hostname=127.0.0.1", "-cp", System.getProperty("java.class.path"),
			TestServer.class.getName())
			.directory(dir)
			.redirectErrorStream(true)
			.redirectOutput(new File(dir, "server.log"))
			.start();
	}

	static SubmitServerInterface connect() throws Exception
	{
		// Retries every 100 ms; the 101st failed lookup, at i == 100, is rethrown, about ten
		// seconds in all.
		for (int i = 0; ; ++i) {
			try {
				return (SubmitServerInterface) LocateRegistry.getRegistry("localhost", 28401).lookup("SubmitServer");
			} catch (RemoteException | NotBoundException e) {
				if (i == 100) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	static void stop(Process process) throws InterruptedException
	{
		process.destroy();
		// Waits up to ten seconds and ignores the result, so a process still running is not
		// reported.
		process.waitFor(10, TimeUnit.SECONDS);
	}
}

/*
 * Starts the client on the event thread. It looks up the submission server in an RMI registry,
 * then builds and shows the submit window only if the lookup produced a server; closing that
 * window exits the program.
 */
package ua.lorridor.dimalit.drjava;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class SubmitClient
{
	static Registry registry = null;
	static SubmitServerInterface server = null;
	
	public static SubmitServerInterface prepareServer()
	{
		_MyRMISwingWorker my_worker = new _MyRMISwingWorker(4000) {
			@Override
			void start() throws Exception
			{
				// The host comes from the submit.host system property, with a fixed default, and
				// the port matches the one on which the server creates its registry.
				registry = LocateRegistry.getRegistry(System.getProperty("submit.host", "203.0.113.10"), 28401);
				server = (SubmitServerInterface) registry.lookup("SubmitServer");
			}
		};

		my_worker.execute();
		// Waits at most 4000 ms, so if the lookup fails or times out, server can still be null
		// here and main shows no window.
		my_worker.get();

		return server;
	}

	public static SubmitForm createSubmitForm(SubmitServerInterface server)
	{
		SubmitForm f = null;
		try {
			f = new SubmitForm(server);
			f.pack();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return f;
	}

	public static void main(String[] args)
	{

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run()
			{
				SubmitServerInterface server = prepareServer();
				if (server != null) {
					JFrame f = createSubmitForm(server);
					if (f != null) {
						f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
						f.setVisible(true);
					}
				}
			}
		});

	}
}

/*
 * Runs one blocking remote call off the event thread and reports its outcome on the event thread.
 * A subclass puts the call in start(), and execute() launches an inner SwingWorker with a one-shot
 * timer that cancels it after timeout milliseconds. On success the subclass's done() runs. A
 * timeout, an interrupt or a thrown exception instead shows an error dialog and calls fail().
 * get() waits on the calling thread instead of relying on the timer.
 */
package ua.lorridor.dimalit.drjava;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.Timer;

abstract class _MyRMISwingWorker
{
	/**
	 * Milliseconds before the call is cancelled, used both by the timer in execute() and by the
	 * bounded wait in get().
	 */
	private int timeout;
	
	private class MyWorkerSubclass extends SwingWorker<Void, Void>
	{
		@Override
		public Void doInBackground() throws Exception
		{
			_MyRMISwingWorker.this.start();
			return null;
		}

		@Override
		public void done()
		{
			try {
				get();
				_MyRMISwingWorker.this.done();
			} catch (InterruptedException | CancellationException e) {
				JOptionPane.showMessageDialog(null, "Нет ответа от сервера", "Ошибка сети", JOptionPane.ERROR_MESSAGE);
				_MyRMISwingWorker.this.fail();

			} catch (ExecutionException e) {
				// The cause picks the message: a network error for RemoteException, a wrong
				// password for AccessException, and otherwise the exception's class name.
				Throwable ex = e.getCause();
				if (ex instanceof RemoteException) {
					JOptionPane.showMessageDialog(null, ex.getMessage(), "Ошибка сети", JOptionPane.ERROR_MESSAGE);
				} else if (ex instanceof AccessException) {
					JOptionPane.showMessageDialog(null, "Неправильный пароль", "Ошибка доступа", JOptionPane.ERROR_MESSAGE);
				} else {
					JOptionPane.showMessageDialog(null, ex.getClass().getName(), "Ошибка сервера", JOptionPane.ERROR_MESSAGE);
				}

				_MyRMISwingWorker.this.fail();
			}
		}
	}

	/**
	 * Set by execute(), so get() may only be called after execute().
	 */
	private MyWorkerSubclass worker = null;

	_MyRMISwingWorker(int timeout)
	{
		this.timeout = timeout;
	}

	abstract void start() throws Exception;

	void done()
	{
	}
	
	void fail()
	{
	}

	void execute()
	{
		worker = new MyWorkerSubclass();

		// cancel the worker if it takes longer than the timeout
		Timer timer = new Timer(timeout, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				worker.cancel(true);
			}
		});
		// Fires once; cancelling a worker that has already finished has no effect.
		timer.setRepeats(false);
		timer.start();

		worker.execute();
	}

	void get() {
		// the timer cannot fire while this blocks the event thread, so wait no longer than the timeout
		try {
			worker.get(timeout, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			// On a timeout or any failed wait, cancelling sends the worker's done() into the
			// cancellation branch, which shows the no-response dialog and calls fail().
			worker.cancel(true);
		}
	}
}

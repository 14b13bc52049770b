/*
 * Drives the Swing submission form and SubmitClient.prepareServer against a real server process,
 * started once per class through TestServer on a private copy of the data that the tests then
 * inspect on disk. Widgets are changed on the event thread with invokeAndWait. The test thread
 * polls with waitFor for effects that arrive asynchronously, and closeDialog reads and dismisses
 * any message dialog. The static dir and process are shared by all tests, while form holds the
 * current test's form and is disposed after it.
 */
package ua.lorridor.dimalit.drjava;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/** Needs a display: skipped without one. */
public class SubmitClientTest
{
	private static final String CODE = "public class Main\n{\n}\n";

	private static File dir;
	private static Process process;

	private SubmitForm form;

	@BeforeClass
	public static void startServer() throws Exception
	{
		// Without a display no Swing window can open, so this assumption skips the whole class
		// before any server starts.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		dir = TestServer.copyData("client");
		process = TestServer.start(dir);
		// connect returns only once the registry answers, so the property set next is used against
		// a server that is already up.
		TestServer.connect();
		System.setProperty("submit.host", "localhost");
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		// process stays null when the class was skipped before start ran.
		if (process != null) {
			TestServer.stop(process);
		}
	}

	@After
	public void closeForm() throws Exception
	{
		if (form != null) {
			SwingUtilities.invokeAndWait(form::dispose);
		}
	}

	// ---------- Helpers ----------

	private static <T> List<T> components(Container parent, Class<T> type)
	{
		// Walks the tree depth first and includes nested containers, so list order follows the
		// layout of the whole form; submit relies on that order for its three boxes.
		List<T> list = new ArrayList<T>();
		for (Component c : parent.getComponents()) {
			if (type.isInstance(c)) {
				list.add(type.cast(c));
			}
			if (c instanceof Container) {
				list.addAll(components((Container) c, type));
			}
		}
		return list;
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception
	{
		// Polls up to 100 times with 100 ms pauses, about ten seconds, then checks once more so a
		// condition that never holds fails the test.
		for (int i = 0; i < 100 && !condition.call(); ++i) {
			Thread.sleep(100);
		}
		assertTrue(condition.call());
	}

	/** Fills the form for the given student of the first group and the first problem, and presses «Отправить». */
	private void submit(int student, String password) throws Exception
	{
		SubmitServerInterface server = SubmitClient.prepareServer();
		SwingUtilities.invokeAndWait(() -> form = SubmitClient.createSubmitForm(server));
		List<JComboBox> comboBoxes = components(form, JComboBox.class);

		// Index 0 of each box is passed over, so index 1 picks the first group, and student k sits
		// at index k + 1.
		SwingUtilities.invokeAndWait(() -> comboBoxes.get(0).setSelectedIndex(1));
		// The student box fills only after the group choice is handled, so this waits until it
		// holds the first group's two students plus the leading item.
		waitFor(() -> comboBoxes.get(1).getItemCount() == 3);

		SwingUtilities.invokeAndWait(() -> {
			comboBoxes.get(1).setSelectedIndex(student + 1);
			comboBoxes.get(2).setSelectedIndex(1);
			components(form, JPasswordField.class).get(0).setText(password);
			form.setText(CODE);
		});
		for (JButton b : components(form, JButton.class)) {
			if (b.getText().equals("Отправить")) {
				// invokeLater rather than invokeAndWait, since the click may show a modal dialog
				// that would block until closeDialog dismisses it from the test thread.
				SwingUtilities.invokeLater(b::doClick);
			}
		}
	}

	/** Waits for the message dialog, closes it and gives its title and message. */
	private static String closeDialog() throws Exception
	{
		// The one-element array lets the lambda store what it finds; the last visible JDialog
		// found wins.
		JDialog[] dialog = new JDialog[1];
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isVisible()) {
					dialog[0] = (JDialog) w;
				}
			}
			return dialog[0] != null;
		});
		// The result has the form "title: message", which the tests compare against.
		String text = dialog[0].getTitle() + ": " + components(dialog[0], JOptionPane.class).get(0).getMessage();
		SwingUtilities.invokeAndWait(dialog[0]::dispose);
		return text;
	}

	// ---------- Connect ----------

	@Test
	public void prepareServerReachesServerOfSetting() throws Exception
	{
		// This reaches the test server only because the system property set at class start points
		// the client there.
		assertArrayEquals(Files.readAllLines(new File(dir, "groups.txt").toPath()).toArray(),
			SubmitClient.prepareServer().getGroups());
	}

	@Test
	public void prepareServerOnEventThreadGivesUpOnSilentHost() throws Exception
	{
		// takes connections and never answers
		System.setProperty("submit.host", "127.0.0.2");
		// The socket accepts connections into its backlog but never reads or writes, so the
		// client's lookup waits until it gives up.
		try (ServerSocket silent = new ServerSocket(28401, 50, InetAddress.getByName("127.0.0.2"))) {
			// Cleared so prepareServer has no server left from earlier tests to return.
			SubmitClient.server = null;
			// Starts as "" rather than null, so the wait below can tell both that prepareServer
			// has returned and that it returned null.
			Object[] server = { "" };
			SwingUtilities.invokeLater(() -> server[0] = SubmitClient.prepareServer());
			assertEquals("Ошибка сети: Нет ответа от сервера", closeDialog());
			waitFor(() -> server[0] == null);
		} finally {
			// Restores the host so later tests reach the test server again.
			System.setProperty("submit.host", "localhost");
		}
	}

	// ---------- Submit from the form ----------

	@Test
	public void formSubmitsCode() throws Exception
	{
		submit(1, "petrov-pass");
		// The form is emptied after a successful submission, so an empty text marks completion.
		waitFor(() -> form.getText().isEmpty());

		// Student index 1 of the first group is saved under student_02, because folders are
		// numbered from one.
		File[] saved = new File(dir, "group_01/student_02/problem_01").listFiles();
		assertEquals(1, saved.length);
		assertEquals(CODE, new String(Files.readAllBytes(saved[0].toPath())));
	}

	@Test
	public void emptyPasswordIsMissingData() throws Exception
	{
		submit(0, "");
		assertTrue(closeDialog().startsWith("Не хватает данных!"));
		assertFalse(new File(dir, "group_01/student_01").exists());
	}

	@Test
	public void wrongPasswordKeepsCode() throws Exception
	{
		// petrov-pass is the second student's password, so it is wrong for student 0.
		submit(0, "petrov-pass");
		assertEquals("Ошибка доступа: Неправильный пароль", closeDialog());
		assertFalse(new File(dir, "group_01/student_01").exists());
		// The code stays in the form after the refusal.
		assertEquals(CODE, form.getText());
	}
}

/*
 * Builds the submission window, with the selection panel on top, a source-code area in the middle,
 * and a password field and send button below. Pressing Enter in the password field or clicking the
 * button runs on_submit(). It checks that every choice, the password and the code are present,
 * then sends them through the server's submit call on a worker with a 4000 ms limit. The window is
 * disabled while the call runs. On success it fires a window-closing event that clears the problem
 * choice and the code; on failure it is re-enabled for a retry.
 */
package ua.lorridor.dimalit.drjava;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public class SubmitForm extends JFrame
{
	private SubmitServerInterface server;

	private JPasswordField textField_password;
	private NameChooserPanel nameChooserPanel;
	private JTextArea textArea;
	private JButton button;

	// ---------- Getters and setters -------
	
	public String getText()
	{
		return textArea.getText();
	}

	public void setText(String text)
	{
		textArea.setText(text);
	}

	public SubmitServerInterface getServer()
	{
		return server;
	}
	
	// ---------- Constructors ------------------------------

	public SubmitForm(SubmitServerInterface server_) throws RemoteException
	{
		server = server_;

		setTitle("Submit Client");
		
		nameChooserPanel = new NameChooserPanel(server);
		getContentPane().add(nameChooserPanel, BorderLayout.NORTH);

		JPanel panel = new JPanel();
		getContentPane().add(panel, BorderLayout.SOUTH);

		JLabel label = new JLabel("Пароль");
		panel.add(label);

		textField_password = new JPasswordField();
		textField_password.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent evt)
			{
				// keyTyped reports the Enter key as the '\n' character, so this submits on Enter.
				if (evt.getKeyChar() == '\n') {
					on_submit();
				}
			}
		});
		panel.add(textField_password);
		textField_password.setColumns(10);

		button = new JButton("Отправить");
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				on_submit();
			}
		});
		panel.add(button);

		textArea = new JTextArea();
		textArea.setTabSize(4);
		textArea.setRows(40);
		textArea.setColumns(60);
		textArea.setBorder(new TitledBorder(new LineBorder(new Color(0, 0, 0)), "Код программы", TitledBorder.LEADING,
			TitledBorder.TOP, null, new Color(51, 51, 51)));
		JScrollPane scrollPane = new JScrollPane(textArea);
		getContentPane().add(scrollPane, BorderLayout.CENTER);

		// Runs both on a real close and on the closing event fired after a successful submit, and
		// leaves the group, student and password in place for the next entry.
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt)
			{
				nameChooserPanel.resetSelectedProblem();
				setText("");
			}
		});

		// Sizes the frame to fit the 40-row by 60-column text area and both panels, then centres
		// it on screen.
		this.pack();
		setLocationRelativeTo(null);
	}
	
	// ---------- Listeners --------------------------------------

	private void on_submit()
	{
		// isAllSelected treats index 0, the blank first entry in each box, as nothing chosen.
		if (!nameChooserPanel.isAllSelected() ||
			textField_password.getPassword().length == 0)
		{
			JOptionPane.showMessageDialog(this,
				"Выберите группу, свою фамилию, задачу и введите пароль.",
				"Не хватает данных!",
				JOptionPane.ERROR_MESSAGE);
			return;
		}

		final String source = textArea.getText();
		if (source.length() == 0) {
			JOptionPane.showMessageDialog(this,
				"Вставьте исходный код программы.",
				"Не хватает данных!",
				JOptionPane.ERROR_MESSAGE);
			return;
		}

		final int group = nameChooserPanel.getSelectedGroup();
		final int student = nameChooserPanel.getSelectedStudent();
		final int problem = nameChooserPanel.getSelectedProblem();
		// All values are read on the event thread before the worker starts, so the background call
		// uses these copies instead of reading Swing components.
		final String password = new String(textField_password.getPassword());

		button.setEnabled(false);
		// Disabling the frame stops a second submit while the first is in flight; done() and
		// fail() both enable it again.
		this.setEnabled(false);

		new _MyRMISwingWorker(4000) {
			@Override
			void start() throws Exception
			{
				server.submit(group, student, problem, password, source);
			}

			@Override
			void done()
			{
				SubmitForm.this.setEnabled(true);
				button.setEnabled(true);
				SubmitForm.this.dispatchEvent(new WindowEvent(SubmitForm.this, WindowEvent.WINDOW_CLOSING));
			}

			@Override
			void fail()
			{
				SubmitForm.this.setEnabled(true);
				button.setEnabled(true);
			}
		}.execute();
	}
}

/*
 * Shows three combo boxes in a row, for choosing a group, a student and a problem. Each box starts
 * with a blank entry, so combo index i maps to server index i-1. When a server is given, the
 * constructor fills the group and problem boxes at once. Choosing a group then clears the student
 * box and loads that group's students on a worker with a 2000 ms limit, with the group box
 * disabled until the call ends. The getters return -1 while the blank entry is chosen.
 */
package ua.lorridor.dimalit.drjava;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class NameChooserPanel extends JPanel
{
	private SubmitServerInterface server;

	private JComboBox<String> comboBox_group;
	private JComboBox<String> comboBox_student;
	private JComboBox<String> comboBox_problem;

	// ---------- Constructors ------------------------------

	public NameChooserPanel() throws RemoteException
	{
		this(null);
	}

	public NameChooserPanel(SubmitServerInterface server_) throws RemoteException
	{
		server = server_;

		this.setBorder(new EmptyBorder(2, 2, 2, 2));
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		JLabel label = new JLabel("Группа");
		this.add(label);

		comboBox_group = new JComboBox<String>();
		this.add(comboBox_group);

		JLabel label_1 = new JLabel("Фамилия");
		this.add(label_1);

		comboBox_student = new JComboBox<String>();
		this.add(comboBox_student);

		JLabel label_2 = new JLabel("Задача");
		this.add(label_2);

		comboBox_problem = new JComboBox<String>();
		this.add(comboBox_problem);

		// automatic initialization if server is known
		if (server == null) {
			return;
		}

		// ----- configure GUI elements -----
		final String[] groups = server.getGroups();
		comboBox_group.addItem("");
		for (String s : groups) {
			comboBox_group.addItem(s);
		}

		final String[] problems = server.getProblems();
		comboBox_problem.addItem("");
		for (String s : problems) {
			comboBox_problem.addItem(s);
		}

		comboBox_group.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent evt)
			{
				// Each selection change fires a DESELECTED event for the old item and a SELECTED
				// event for the new one, and only the latter should reload students.
				if (evt.getStateChange() != ItemEvent.SELECTED) {
					return;
				}

				// Example: the third entry (combo index 2) is server group 1, and the blank entry
				// gives -1.
				final int g = comboBox_group.getSelectedIndex() - 1;

				// load students in the group
				comboBox_student.removeAllItems();
				comboBox_student.addItem("");
				if (g < 0) { // group is not selected
					// Repacks the enclosing frame so it resizes to the new student list;
					// getTopLevelAncestor is null until the panel is placed in a window.
					JFrame pparent = (JFrame) getTopLevelAncestor();
					if (pparent != null) {
						pparent.pack();
					}
					return;
				}

				// Blocks another group change from starting a second load while this one runs;
				// done() and fail() both re-enable the box.
				comboBox_group.setEnabled(false);
				new _MyRMISwingWorker(2000) {
					private String[] students = null;

					@Override
					public void start() throws Exception
					{
						students = server.getStudents(g);
					}

					@Override
					public void done()
					{
						for (String s : students) {
							comboBox_student.addItem(s);
						}
						comboBox_group.setEnabled(true);

						JFrame pparent = (JFrame) getTopLevelAncestor();
						if (pparent != null) {
							pparent.pack();
						}
					}

					@Override
					public void fail()
					{
						comboBox_group.setEnabled(true);
					}
				}.execute();
			}
		});
	}

	public boolean isAllSelected()
	{
		if (comboBox_group.getSelectedIndex() <= 0 ||
			comboBox_student.getSelectedIndex() <= 0 ||
			comboBox_problem.getSelectedIndex() <= 0)
		{
			return false;
		}

		return true;
	}

	public int getSelectedGroup()
	{
		return comboBox_group.getSelectedIndex() - 1;
	}

	public int getSelectedStudent()
	{
		return comboBox_student.getSelectedIndex() - 1;
	}

	public int getSelectedProblem()
	{
		return comboBox_problem.getSelectedIndex() - 1;
	}

	public void resetSelectedProblem()
	{
		// Index 0 is the blank entry; the guard skips an empty box, as happens when no server was
		// given, because setSelectedIndex would reject index 0 there.
		if (comboBox_problem.getItemCount() > 0) {
			comboBox_problem.setSelectedIndex(0);
		}
	}
}

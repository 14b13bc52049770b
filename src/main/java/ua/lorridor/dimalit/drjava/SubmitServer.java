/*
 * Serves submission data over RMI, read from plain text files in the working directory. The
 * constructor reads groups.txt, then students.txt and passwords.txt from one group_NN folder per
 * group, then problems.txt. Students and passwords pair up by line position. submit() checks the
 * indexes and code, compares the password with the stored line, and writes the code to a
 * timestamped .java file under group_NN/student_NN/problem_NN. main exports the object and binds
 * it in a new registry, under the name the client looks up.
 */
package ua.lorridor.dimalit.drjava;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SubmitServer implements SubmitServerInterface
{
	// ---------- Constants -------------------------

	private final static String BASE_PATH = "./";

	// ---------- Data ------------------------------

	private String[] groups;
	private String[][] students;
	private String[][] passwords;
	private String[] problems;

	// ---------- Constructors ----------------------

	public SubmitServer() throws IOException
	{
		groups = loadFile("groups.txt");
		students = new String[groups.length][];
		passwords = new String[groups.length][];

		for (int i = 0; i < groups.length; ++i) {
			// Folder numbers are one-based and zero-padded, so group index 0 reads group_01 and
			// index 11 reads group_12.
			String folder = "group_" + String.format("%02d", i + 1);
			String path = BASE_PATH + folder;
			students[i] = loadFile(path + "/students.txt");
			passwords[i] = loadFile(path + "/passwords.txt");
		}

		problems = loadFile("problems.txt");
	}

	// ---------- Methods ---------------------------

	@Override
	public String[] getGroups()
	{
		return groups;
	}

	@Override
	public String[] getStudents(int group) throws ParamsException
	{
		assert (students.length == groups.length);

		if (group < 0 || group >= groups.length) {
			throw new ParamsException();
		}

		return students[group];
	}

	@Override
	public String[] getProblems()
	{
		return problems;
	}

	@Override
	public void submit(int group, int student, int problem, String password, String code)
		throws SubmitServerException, AccessException
	{
		// The group test must come before students[group] is read; short-circuit evaluation keeps
		// that order, so an out-of-range group throws ParamsException instead of an array error.
		if (group < 0 || group >= groups.length ||
			student < 0 || student >= students[group].length ||
			problem < 0 || problem >= problems.length ||
			code == null || code.length() == 0)
		{
			throw new ParamsException();
		}

		// passwords[group][student] needs passwords.txt to have at least as many lines as
		// students.txt for that group.
		if (!password.equals(passwords[group][student])) {
			throw new AccessException();
		}

		String folder = BASE_PATH +
			"group_" + String.format("%02d", group + 1) + "/" +
			"student_" + String.format("%02d", student + 1) + "/" +
			"problem_" + String.format("%02d", problem + 1);

		File f = new File(folder);
		if (!f.isDirectory()) {
			if (!f.mkdirs()) {
				throw new InternalException();
			}
		}

		// Names each file by its submission time to the second, so later submissions sort after
		// earlier ones.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");

		FileWriter fw = null;
		try {
			fw = new FileWriter(folder + "/" + df.format(new Date()) + ".java");
			fw.write(code);
			fw.close();
		} catch (IOException e) {
			throw new InternalException();
		}
	}

	// ---------- Static functions --------------------

	private static String[] loadFile(String path) throws IOException
	{
		path = BASE_PATH + path;

		ArrayList<String> list = new ArrayList<String>();

		BufferedReader r = new BufferedReader(new FileReader(path));
		String line;
		while ((line = r.readLine()) != null) {
			// Any blank line, including a trailing empty one, ends the whole process with status 1
			// instead of throwing.
			if (line.isEmpty()) {
				System.err.println("ERROR! Empty line in " + path);
				System.exit(1);
			}
			list.add(line);
		}
		r.close();

		return list.toArray(new String[0]);
	}

	static SubmitServerInterface server;
	static SubmitServerInterface stub;
	static Registry registry;
	
	public static void main(String[] args) throws IOException
	{
		server = new SubmitServer();
		try {
			// Port 0 lets RMI pick the object's own port; only the registry uses the fixed port
			// the client connects to.
			stub = (SubmitServerInterface) UnicastRemoteObject.exportObject(server, 0);
			registry = LocateRegistry.createRegistry(28401);
			registry.bind("SubmitServer", stub);
		}
		catch (Exception e) {
			System.out.println("Error occured: " + e.getMessage());
			System.exit(1);
		}
	}
}

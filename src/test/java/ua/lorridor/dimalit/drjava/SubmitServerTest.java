/*
 * Calls the server's remote methods directly through one stub shared by all tests, against a
 * server process running in its own copy of the data. The answers are checked against the list
 * files and against the files saved on disk. Expected counts come from that data: two groups, two
 * students in the first group and two problems.
 */
package ua.lorridor.dimalit.drjava;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SubmitServerTest
{
	private static File dir;
	private static Process process;
	private static SubmitServerInterface server;

	@BeforeClass
	public static void startServer() throws Exception
	{
		dir = TestServer.copyData("server");
		process = TestServer.start(dir);
		server = TestServer.connect();
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		TestServer.stop(process);
	}

	private static String[] lines(String name) throws Exception
	{
		// Gives the lines of a data file in the copy, in file order, as the server is expected to
		// return them.
		return Files.readAllLines(new File(dir, name).toPath()).toArray(new String[0]);
	}

	// ---------- Start and lists ----------

	@Test
	public void listsAreTheFilesLinesInOrder() throws Exception
	{
		assertArrayEquals(lines("groups.txt"), server.getGroups());
		assertArrayEquals(lines("problems.txt"), server.getProblems());
		// Group index 1 reads group_02, so group folders are numbered from one.
		assertArrayEquals(lines("group_02/students.txt"), server.getStudents(1));
	}

	@Test
	public void studentsOfGroupOutOfRangeAreRefused()
	{
		// With two groups, the only valid indexes are 0 and 1.
		assertThrows(ParamsException.class, () -> server.getStudents(2));
		assertThrows(ParamsException.class, () -> server.getStudents(-1));
	}

	@Test
	public void emptyLineInListStopsServer() throws Exception
	{
		// Uses a separate copy and process so the broken file does not disturb the shared server.
		File bad = TestServer.copyData("empty-line");
		// Puts a blank line between the two passwords of the second group.
		Files.write(new File(bad, "group_02/passwords.txt").toPath(), "sidorova-pass\n\nsmirnov-pass\n".getBytes());

		Process p = TestServer.start(bad);
		// The server must exit by itself within 20 seconds, with status 1 and the error written to
		// its log.
		assertTrue(p.waitFor(20, TimeUnit.SECONDS));
		assertEquals(1, p.exitValue());
		assertTrue(new String(Files.readAllBytes(new File(bad, "server.log").toPath())).contains("ERROR! Empty line in"));
	}

	// ---------- Submit ----------

	@Test
	public void rightPasswordSavesCode() throws Exception
	{
		String code = "public class Main\n{\n}\n";
		// Group 0, student 1 and problem 1 map to group_01/student_02/problem_02.
		server.submit(0, 1, 1, "petrov-pass", code);

		File[] saved = new File(dir, "group_01/student_02/problem_02").listFiles();
		assertEquals(1, saved.length);
		// The submission is saved as one file named by fourteen digits with a .java suffix.
		assertTrue(saved[0].getName().matches("\\d{14}\\.java"));
		assertEquals(code, new String(Files.readAllBytes(saved[0].toPath())));
	}

	@Test
	public void wrongPasswordSavesNothing()
	{
		// petrov-pass belongs to the second student, so the first student is refused.
		assertThrows(AccessException.class, () -> server.submit(0, 0, 0, "petrov-pass", "class A {}"));
		assertFalse(new File(dir, "group_01/student_01").exists());
	}

	@Test
	public void studentOrProblemOutOfRangeOrEmptyCodeAreRefused()
	{
		// Index 2 is one past the last student, and in the next line one past the last problem;
		// empty code is refused as well.
		assertThrows(ParamsException.class, () -> server.submit(0, 2, 0, "ivanov-pass", "class A {}"));
		assertThrows(ParamsException.class, () -> server.submit(0, 0, 2, "ivanov-pass", "class A {}"));
		assertThrows(ParamsException.class, () -> server.submit(0, 0, 0, "ivanov-pass", ""));
	}
}

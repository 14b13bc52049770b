/*
 * Declares the remote calls a client makes over RMI: it fetches the group, student and problem
 * name lists, then submits code with a password, using indexes into those lists.
 */
package ua.lorridor.dimalit.drjava;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface SubmitServerInterface extends Remote
{
	public String[] getGroups() throws RemoteException;
	
	public String[] getStudents(int group) throws RemoteException, ParamsException;
	
	public String[] getProblems() throws RemoteException;
	
	public void submit(int group, int student, int problem, String password, String code)
		throws RemoteException, SubmitServerException;
}

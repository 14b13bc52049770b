/*
 * Signals a server failure to create a folder or write code.
 */
package ua.lorridor.dimalit.drjava;

public class InternalException extends SubmitServerException
{
	
}

/*
 * Signals a submission rejected because its password did not match.
 */
package ua.lorridor.dimalit.drjava;

public class AccessException extends SubmitServerException
{
	
}

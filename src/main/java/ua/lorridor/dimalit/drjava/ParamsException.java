/*
 * Signals out-of-range indexes or empty code passed to the server.
 */
package ua.lorridor.dimalit.drjava;

public class ParamsException extends SubmitServerException
{
	
}

/*
 * Common checked base for the server's access, parameter and internal errors.
 */
package ua.lorridor.dimalit.drjava;

public class SubmitServerException extends Exception
{

}

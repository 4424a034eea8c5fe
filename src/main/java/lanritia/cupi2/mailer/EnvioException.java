package lanritia.cupi2.mailer;

/**
 * Basic exception class for throwing errors to the caller class. It is used only
 * in case of delivery failure
 **/
public class EnvioException extends Exception
{
    /**
     * Constructs a new exception with the specified detail message. 
     * @param mensaje El error message. Este mensaje es guardado para la recuperación posterior por el Throwable.getMessage( ) method.
     **/
    public EnvioException( String mensaje )
    {
        super( mensaje );
    }
    
    /**
     * Constructs a new exception with the specified detail message. 
     * @param mensaje El error message. Este mensaje es guardado para la recuperación posterior por el Throwable.getMessage( ) method.
     * @param inner La excepción interna producida por el error.
     **/
    public EnvioException( String mensaje, Exception inner )
    {
        // The original exception is kept as the cause, so the JavaMail detail stays reachable
        // through getCause even when its message is null.
        super( mensaje, inner );
    }
}

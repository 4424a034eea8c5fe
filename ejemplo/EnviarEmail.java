/*
 * Builds an Email from the command-line arguments and sends it through the SMTP server named in
 * the first argument. The result is printed to standard output.
 */
import java.io.File;

import lanritia.cupi2.mailer.ArchivoAdjunto;
import lanritia.cupi2.mailer.Email;
import lanritia.cupi2.mailer.EnvioException;

/**
 * Ejemplo de uso de la librería: envía un email armado con los argumentos
 * servidor remitente destinatarios(separados por comas) titulo mensaje [archivos...]
 **/
public class EnviarEmail
{
    /**
     * Arma el email con los argumentos recibidos y lo envía por el servidor SMTP indicado
     * @param args servidor, remitente, destinatarios, título, mensaje y los archivos a adjuntar
     **/
    public static void main( String[] args )
    {
        Email email = new Email( );
        email.cambiarRemitente( args[ 1 ] );
        for( String destinatario : args[ 2 ].split( "," ) )
            email.agregarDestinatario( destinatario );
        email.cambiarTitulo( args[ 3 ] );
        email.cambiarMensaje( args[ 4 ] );
        // Every argument from the sixth on is a file to attach. With exactly five arguments
        // nothing is attached.
        for( int i = 5; i < args.length; i++ )
            email.agregarAdjunto( new ArchivoAdjunto( new File( args[ i ] ) ) );
        try
        {
            // Sending comes last, after every field and attachment is set. A failure is printed,
            // not rethrown.
            email.enviar( args[ 0 ] );
            System.out.println( "Email enviado" );
        }
        catch( EnvioException e )
        {
            System.out.println( "No se pudo enviar: " + e.getMessage( ) );
        }
    }
}

package lanritia.cupi2.mailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.AddressException;
import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Pruebas de envío de la clase Email contra un servidor SMTP local en el puerto 25
 **/
public class EmailTest
{
    /**
     * Un envío sin login llega a cada destinatario con el remitente, el título y el mensaje
     **/
    @Test
    public void testEnviarADosDestinatarios( ) throws Exception
    {
        Email email = crearEmail( "ana@uno.com", "luis@dos.com" );
        email.enviar( "localhost" );

        // Each recipient's inbox is counted separately, so a message that reaches only one of them
        // fails here.
        assertEquals( 1, contarRecibidos( "ana@uno.com" ) );
        assertEquals( 1, contarRecibidos( "luis@dos.com" ) );
        // The loop checks every stored copy, so the sender, subject and body must match for both
        // recipients.
        for( MimeMessage recibido : servidor.getReceivedMessages( ) )
        {
            assertEquals( "pepe@cupi2.com", recibido.getFrom( )[ 0 ].toString( ) );
            assertEquals( "Saludo", recibido.getSubject( ) );
            // A plain-text body comes back from getContent as a String, so this checks that the
            // accented text survives encoding.
            assertEquals( MENSAJE, recibido.getContent( ) );
        }
    }

    /**
     * Cada envío usa el login que recibe: sin login y con el login correcto llegan, con una clave
     * errada falla
     **/
    @Test
    public void testEnviarConLogin( ) throws Exception
    {
        // Gives the user the login ana and the password secreta. The anonymous send on the next
        // lines still has to be delivered.
        servidor.setUser( "ana@uno.com", "ana", "secreta" );
        Email email = crearEmail( "ana@uno.com" );
        email.enviar( "localhost" );
        // The same Email is sent a second time with a login. The count of 2 shows that both the
        // anonymous and the authenticated sends arrived.
        email.enviar( "localhost", "ana", "secreta" );
        assertEquals( 2, servidor.getReceivedMessages( ).length );

        // A wrong password must surface as AuthenticationFailedException, and the unchanged count
        // of 2 shows nothing more was delivered.
        Throwable causa = darCausaDelFallo( email, "ana", "errada" );
        assertTrue( causa instanceof AuthenticationFailedException );
        assertEquals( 2, servidor.getReceivedMessages( ).length );
    }

    /**
     * Los adjuntos van después del mensaje, en orden, cada uno con su nombre y su contenido
     **/
    @Test
    public void testEnviarConAdjuntos( ) throws Exception
    {
        Email email = crearEmail( "ana@uno.com" );
        email.agregarAdjunto( new ArchivoAdjunto( crearArchivo( "uno.txt", "primero" ) ) );
        email.agregarAdjunto( new ArchivoAdjunto( crearArchivo( "dos.txt", "segundo" ) ) );
        email.enviar( "localhost" );

        // With attachments the content is a Multipart, not a String. Part 0 is the text, and the
        // attachments follow in the order they were added.
        Multipart partes = ( Multipart )servidor.getReceivedMessages( )[ 0 ].getContent( );
        // One text part plus one part per attachment: 1 + 2 = 3.
        assertEquals( 3, partes.getCount( ) );
        assertEquals( MENSAJE, partes.getBodyPart( 0 ).getContent( ) );
        assertParte( "uno.txt", "primero", partes.getBodyPart( 1 ) );
        assertParte( "dos.txt", "segundo", partes.getBodyPart( 2 ) );
    }

    /**
     * Un destinatario y un adjunto eliminados antes del envío no se envían
     **/
    @Test
    public void testEliminarAntesDeEnviar( ) throws Exception
    {
        Email email = crearEmail( "ana@uno.com", "luis@dos.com" );
        ArchivoAdjunto quitado = new ArchivoAdjunto( crearArchivo( "uno.txt", "primero" ) );
        email.agregarAdjunto( quitado );
        email.agregarAdjunto( new ArchivoAdjunto( crearArchivo( "dos.txt", "segundo" ) ) );
        // A recipient is removed by its address string. The attachment is removed by passing the
        // same instance that was added.
        email.eliminarDestinatario( "ana@uno.com" );
        email.eliminarAdjunto( quitado );
        email.enviar( "localhost" );

        MimeMessage[] recibidos = servidor.getReceivedMessages( );
        // Only one message arrives, and it goes to luis, so the removed recipient was dropped.
        assertEquals( 1, recibidos.length );
        assertEquals( 1, contarRecibidos( "luis@dos.com" ) );
        Multipart partes = ( Multipart )recibidos[ 0 ].getContent( );
        // Two parts remain: the text and one attachment. Part 1 must be dos.txt, not the removed
        // uno.txt.
        assertEquals( 2, partes.getCount( ) );
        assertParte( "dos.txt", "segundo", partes.getBodyPart( 1 ) );
    }

    /**
     * Cada fallo de envío llega como EnvioException que conserva la causa, y nada se envía
     **/
    @Test
    public void testFallosDeEnvio( ) throws Exception
    {
        Email email = crearEmail( "ana@uno.com" );
        try
        {
            // A null server is rejected with its own message instead of a wrapped cause.
            email.enviar( null );
            fail( "Debió fallar sin servidor" );
        }
        catch( EnvioException e )
        {
            assertEquals( "Debe especificar el servidor SMTP que va a utilizar", e.getMessage( ) );
        }

        // An address with a space where the @ should be fails parsing, and the AddressException is
        // kept as the cause.
        assertTrue( darCausaDelFallo( crearEmail( "ana uno.com" ), null, null ) instanceof AddressException );
        // An email with no recipients fails with a MessagingException cause.
        assertTrue( darCausaDelFallo( crearEmail( ), null, null ) instanceof MessagingException );

        // The attachment points to a file that was never created in the temporary folder, so this
        // send must fail too.
        email.agregarAdjunto( new ArchivoAdjunto( new File( carpeta.getRoot( ), "no-existe.txt" ) ) );
        assertTrue( darCausaDelFallo( email, null, null ) instanceof MessagingException );
        // None of the failed sends reached the server, so the total stays zero.
        assertEquals( 0, servidor.getReceivedMessages( ).length );
    }

    /**
     * Crea un email de prueba con el remitente, el título y el mensaje fijos
     **/
    private Email crearEmail( String... destinatarios )
    {
        Email email = new Email( );
        email.cambiarRemitente( "pepe@cupi2.com" );
        email.cambiarTitulo( "Saludo" );
        email.cambiarMensaje( MENSAJE );
        // Called with no arguments, this leaves the email without recipients, and
        // testFallosDeEnvio relies on that.
        for( String destinatario : destinatarios )
            email.agregarDestinatario( destinatario );
        return email;
    }

    /**
     * Crea un archivo con el nombre y el texto dados en la carpeta temporal
     **/
    private File crearArchivo( String nombre, String texto ) throws Exception
    {
        File archivo = carpeta.newFile( nombre );
        // The text is written as UTF-8 bytes, and the contents used here are plain ASCII.
        Files.write( archivo.toPath( ), texto.getBytes( "UTF-8" ) );
        return archivo;
    }

    /**
     * Envía el email con el login dado, espera una EnvioException y devuelve su causa
     **/
    private Throwable darCausaDelFallo( Email email, String login, String password )
    {
        try
        {
            // Always sends to localhost. The login and password may be null for an unauthenticated
            // send, as in the failure checks.
            email.enviar( "localhost", login, password );
        }
        catch( EnvioException e )
        {
            return e.getCause( );
        }
        // Reached only when enviar returned normally. fail throws an AssertionError, so the return
        // below it never runs.
        fail( "Debió producir una EnvioException" );
        return null;
    }

    /**
     * Cuenta los mensajes que llegaron al buzón del destinatario dado
     **/
    private int contarRecibidos( String destinatario ) throws Exception
    {
        // Looks up the GreenMail user by address and counts the messages in that user's IMAP
        // inbox, which holds what SMTP delivered.
        GreenMailUser usuario = servidor.getUserManager( ).getUserByEmail( destinatario );
        return servidor.getManagers( ).getImapHostManager( ).getInbox( usuario ).getMessageCount( );
    }

    /**
     * Verifica que la parte sea un adjunto con el nombre y el contenido dados
     **/
    private void assertParte( String nombre, String contenido, Part parte ) throws Exception
    {
        // getFileName reads the part's file name, and getContent of a text attachment returns its
        // text as a String.
        assertEquals( nombre, parte.getFileName( ) );
        assertEquals( contenido, parte.getContent( ) );
    }

    /**
     * Mensaje de prueba con letras acentuadas
     **/
    private static final String MENSAJE = "Mensaje con acentos: canción";

    /**
     * El servidor SMTP local en el puerto 25 que recibe los envíos
     **/
    @Rule
    public GreenMailRule servidor = new GreenMailRule( new ServerSetup( 25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP ) );

    /**
     * La carpeta temporal para los archivos adjuntos
     **/
    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder( );
}

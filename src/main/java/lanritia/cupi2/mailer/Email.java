package lanritia.cupi2.mailer;

import java.util.ArrayList;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * La clase Email encapsula el concepto de email para su envío directo al servidor SMTP
 * especificado
 **/
public class Email
{
    /**
     * Devuelve la dirección del email desde donde se efectuará el envío
     * @return La dirección del email desde donde se efectuará el envío
     **/
    public String darRemitente( )
    {
        return emailRemitente;
    }
    
    /**
     * Cambia la dirección del email desde donde se efectuará el envío
     * @param pEmailRemitente La dirección del email desde donde se efectuará el envío
     **/
    public void cambiarRemitente( String pEmailRemitente )
    {
        emailRemitente = pEmailRemitente;
    }
    
    /**
     * Devuelve el conjunto de direcciones de correo a la que se envía el correo
     * @return  El conjunto de direcciones de correo a la que se envía el correo
     **/
    public ArrayList<String> darDestinatarios( )
    {
        // This returns the live list, so changes made by the caller alter the recipients of the
        // next send.
        return emailsDestinatarios;
    }
    
    /**
     * Elimina una de las direcciones de envío del correo
     * @param email La dirección de correo que se va a eliminar
     **/
    public void eliminarDestinatario( String email )
    {
        // This removes only the first entry equal to the given address. Duplicates added earlier
        // stay in the list.
        emailsDestinatarios.remove( email );
    }
    
    /**
     * Agrega una dirección de envío al correo
     * @param email La dirección de correo que se va a agregar
     **/
    public void agregarDestinatario( String email )
    {
        emailsDestinatarios.add( email );
    }
    
    /**
     * Devuelve el título del mensaje que se va a enviar
     * @return El título del mensaje que se va a enviar
     **/
    public String darTitulo( )
    {
        return titulo;
    }
    
    /**
     * Cambia el título del mensaje que se va a enviar
     * @param pTitulo El título del mensaje que se va a enviar
     **/
    public void cambiarTitulo( String pTitulo )
    {
        titulo = pTitulo;
    }
    
    /**
     * Devuelve el mensaje que se va a enviar
     * @return El mensaje que se va a enviar
     **/
    public String darMensaje( )
    {
        return mensaje;
    }
    
    /**
     * Cambia el mensaje que se va a enviar
     * @param pMensaje  El mensaje que se va a enviar
     **/
    public void cambiarMensaje( String pMensaje )
    {
        mensaje = pMensaje;
    }
    
    /**
     * Devuelve los adjuntos del mensaje que se va a enviar
     * @return Los adjuntos del mensaje que se va a enviar
     **/
    public ArrayList<IAdjunto> darAdjuntos( )
    {
        // This returns the live list. Whether it is empty decides between a plain body and a
        // multipart one.
        return adjuntos;
    }
    
    /**
     * Elimina un adjunto del mensaje que se va a enviar
     * @param adjunto EL adjunto que se va a eliminar
     **/
    public void eliminarAdjunto( IAdjunto adjunto )
    {
        adjuntos.remove( adjunto );
    }
    
    /**
     * Añade un adjunto al mensaje que se va a enviar
     * @param adjunto EL adjunto que se va a añadir
     **/
    public void agregarAdjunto( IAdjunto adjunto )
    {
        adjuntos.add( adjunto );
    }
    
    /**
     * Método que envía el correo, proceso que puede demorar un tiempo debido a la
     * conexión que se hace con el servidor SMTP. Si tiene algún problema produce
     * una EnvioException que contiene el detalle del problema. Este método sólo
     * funciona cuando el servidor SMTP se encuentra abierto para el servidor local.
     * @param servidorSmtp El servidor de SMTP ya sea directamente una IP o el hostname del servidor
     **/
    public void enviar( String servidorSmtp )
                    throws EnvioException
    {
        // Passing no login makes the other overload skip SMTP authentication.
        enviar( servidorSmtp, null, null );
    }
    
    /**
     * Método que envía el correo, proceso que puede demorar un tiempo debido a la
     * conexión que se hace con el servidor SMTP. Si tiene algún problema produce
     * una EnvioException que contiene el detalle del problema. Este método se puede
     * utilizar cuando se requiere autenticación para acceder al servidor SMTP.
     * @param servidorSmtp El servidor de SMTP ya sea directamente una IP o el hostname del servidor
     * @param login El login de usuario que accede al servidor SMTP
     * @param password El password de usuario que accede al servidor SMTP
     **/
    public void enviar( String servidorSmtp, String login, String password )
                    throws EnvioException
    {
        // Only the server is checked here. The sender and recipients are validated later when
        // their addresses are built.
        if( servidorSmtp == null )
            throw new EnvioException( "Debe especificar el servidor SMTP que va a utilizar" );
        
        try
        {
            Properties props = new Properties( );
            props.put( "mail.smtp.host", servidorSmtp );
            Session session = null;
            // A null or empty login means no authentication is used, and the password is then
            // ignored.
            if( login == null || login.length() == 0 )
                session = Session.getInstance( props, null );
            else
            {
                // This makes the SMTP transport log in. Autenticacion supplies the credentials
                // when the transport asks for them.
                props.put( "mail.smtp.auth", "true" );
                Authenticator auth = new Autenticacion( login, password );
                // Each send makes its own session, so it uses the host and login it was given.
                session = Session.getInstance( props, auth );
            }
            
            Message msg = new MimeMessage( session );        
            msg.setFrom(new InternetAddress( emailRemitente ));
            
            // There is one address per recipient, in list order. A malformed entry throws
            // AddressException before anything is sent.
            InternetAddress[] addressTo = new InternetAddress[ emailsDestinatarios.size( ) ];
            for (int i = 0; i < emailsDestinatarios.size(); i++) 
                addressTo[i] = new InternetAddress( emailsDestinatarios.get( i ) );
            msg.setRecipients(Message.RecipientType.TO, addressTo);
            
            msg.setSubject( titulo );
            
            // Without attachments the body is a single text/plain part. With at least one
            // attachment it becomes a multipart message.
            if( adjuntos.size( ) == 0 )
                msg.setText( mensaje );
            else
            {
                Multipart multipart = new MimeMultipart( );
                MimeBodyPart messageBodyPart = new MimeBodyPart( );
                // The text part goes first, followed by one part per attachment in list order.
                messageBodyPart.setText( mensaje );
                multipart.addBodyPart( messageBodyPart );
            
                for( IAdjunto adjunto : adjuntos )
                {
                    MimeBodyPart attachPart = new MimeBodyPart( );
                    // FileDataSource reads the file only when the message is written out during
                    // send, so the file must still exist at that point.
                    DataSource source = new FileDataSource( adjunto.darContenido() );
                    attachPart.setDataHandler( new DataHandler( source ) );
                    // The name shown to the recipient comes from darNombre, not from the path of
                    // the file.
                    attachPart.setFileName( adjunto.darNombre() );
                    multipart.addBodyPart( attachPart );
                }
            
                msg.setContent( multipart );
            }                  
            // This is the slow step that talks to the server. Any rejection by the server surfaces
            // here as a MessagingException.
            Transport.send( msg );
        }
        catch( AddressException e )
        {
           // AddressException is a subclass of MessagingException, so this clause has to stay
           // before the general one. Both clauses keep the original exception as the cause.
           throw new EnvioException( e.getMessage(), e );  
        }
        catch( MessagingException e )
        {
           throw new EnvioException( e.getMessage(), e );
        }
    }

    /**
     * La clase Autenticación permite autenticar un usuario a través de
     * la clase Transport de JAVA para poder conectarse con el servidor
     * SMTP. Esta clase está disponible cuando el servidor SMTP requiere
     * autenticación
     **/
    private class Autenticacion extends Authenticator
    {
        /**
         * Constructor de la clase
         * @param loginP Usuario de acceso al servidor SMTP
         * @param passwordP Password de acceso al servidor SMTP
         **/
        public Autenticacion( String loginP, String passwordP )
        {
            login = loginP;
            password = passwordP;
        }
        
        /**
         * Devuelve la instancia de acceso al servidor SMTP en forma de una instancia de PasswordAuthentication
         * @return La instancia de acceso al servidor SMTP en forma de una instancia de PasswordAuthentication
         **/
        protected PasswordAuthentication getPasswordAuthentication( )
        {
            // JavaMail calls this when the transport authenticates. It returns the login and
            // password given at construction.
            return new PasswordAuthentication( login, password );
        }
        
        /**
         * Usuario de acceso al servidor SMTP
         **/
        private String login;
        
        /**
         * Password de acceso al servidor SMTP
         **/
        private String password;
    }
    
    /**
     * La dirección del email desde donde se efectuará el envío
     **/
    private String emailRemitente;
    
    /**
     * El conjunto de direcciones de correo a la que se envía el correo
     **/
    private ArrayList<String> emailsDestinatarios = new ArrayList<String>( );
    
    /**
     * El título del mensaje que se va a enviar
     **/
    private String titulo;
    
    /**
     * El mensaje que se va a enviar
     **/
    private String mensaje;
    
    /**
     * Los adjuntos del mensaje que se va a enviar
     **/
    private ArrayList<IAdjunto> adjuntos = new ArrayList<IAdjunto>( );
}

package lanritia.cupi2.mailer;

import java.io.File;

/**
 * Interfaz que define los comportamientos generales de un adjunto
 * en un mensaje de correo. El adjunto iria asociado a la clase de mensaje
 * que se quiere enviar por correo. Esta interfaz permite a cada clase particular
 * de adjunto definir como darles un contenido de cara al envio en un correo. Es la 
 * parte en el patrón de diseño Bridge que implementa el estilo de los adjuntos.
 **/
public interface IAdjunto
{
    /**
     * Devuelve el archivo local que provee el contenido del adjunto
     * @return El archivo local que provee el contenido del adjunto
     **/
    public File darContenido( );
    
    /**
     * Devuelve el nombre del adjunto en el email
     * @return El nombre del adjunto en el email
     **/
    public String darNombre(  );
}

package lanritia.cupi2.mailer;

import java.io.File;

/**
 * Clase que especializa el concepto de adjunto creando un adjunto a partir de un
 * archivo existente en el sistema de archivos del SO. Para la creación de la clase
 * es necesario tener un archivo creado con anterioridad
 **/
public class ArchivoAdjunto
    implements IAdjunto
{
    /**
     * Constructor de la clase
     * @param pArchivo El archivo local que se va a adjuntar al email
     **/
    public ArchivoAdjunto( File pArchivo )
    {
        // The file is stored as given. It is not checked for existence here, so a missing file
        // shows up when sending.
        archivo = pArchivo;
    }

    /**
     * Devuelve el archivo local que provee el contenido del adjunto
     * @return El archivo local que provee el contenido del adjunto
     **/
    public File darContenido( )
    {
        return archivo;
    }

    /**
     * Devuelve el nombre del adjunto en el email
     * @return El nombre del adjunto en el email
     **/
    public String darNombre(  )
    {
        // The name is the last path segment. A null file makes this throw.
        return archivo.getName(  );
    }

    /**
     * El archivo que se va a adjuntar al email
     **/
    private File archivo;
}
